/*
 * Delivery subtype carrying an optional name that stays null until set. The constructor marks both
 * drop and pickup as ChangeType.NEW.
 */
package com.galdavik.model;

public class NamedItem extends Delivery {

    private String name = null;


    public NamedItem() {
        setDrop(com.galdavik.enums.ChangeType.NEW);
        setPickup(com.galdavik.enums.ChangeType.NEW);
    }


    public void setName(String name) {
        this.name = name;
    }


    public String getName() {
        return this.name;
    }
}
