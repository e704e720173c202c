/*
 * Describes a product by name, category, code and unit, with a list of Notice components stored by
 * reference as passed to setComponents.
 */
package com.galdavik.model;

import java.io.Serializable;
import java.util.List;

/**
 * A product with its components.
 */
public class Product implements Serializable {

    /** Value for product name. */
    private String name;

    /** Value for category. */
    private String category;

    /** Value for code. */
    private String code;

    /** Value for unit. */
    private String unit;

    private List<Notice> components;


    public String getName() {
        return name;
    }

    public void setComponents(List<Notice> components) {
        this.components = components;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String value) {
        this.code = value;
    }

    public List<Notice> getComponents() {
        return components;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String value) {
        this.category = value;
    }

    /**
     * Equality rests on name alone, so products with the same name but different codes or
     * categories compare equal. name must be set on the receiver before this is called.
     */
    @Override

    public boolean equals(Object obj) {

        if (obj instanceof Product) {
            Product pd = (Product) obj;
            if (name.equals(pd.getName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * One constant for every instance keeps the hash consistent with name-based equality. With
     * Java assertions enabled, the call throws AssertionError first.
     */
    @Override
    public int hashCode() {
        assert false : "hashCode not designed";
        return 42;
        // any arbitrary constant will do
    }
}
