/*
 * Holds a postal address as four independent text fields (name, street, city and country), each
 * read and written through a plain getter and setter with no validation or formatting.
 */
package com.galdavik.model;

public class Address {

    private String name;
    private String street;
    private String city;
    private String country;

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }
}
