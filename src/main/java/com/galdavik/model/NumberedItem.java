/*
 * Delivery subtype carrying an optional Integer index that stays null until set. The constructor
 * marks both drop and pickup as ChangeType.NEW.
 */
package com.galdavik.model;

public class NumberedItem extends Delivery {

    private Integer index = null;


    public NumberedItem() {
        setDrop(com.galdavik.enums.ChangeType.NEW);
        setPickup(com.galdavik.enums.ChangeType.NEW);
    }


    public void setIndex(Integer index) {
        this.index = index;
    }

    public Integer getIndex() {
        return this.index;
    }
}
