/*
 * A Response subtype describing one delivery: its order code, label, integer priority, pickup and
 * drop ChangeType values and a list of SendItemType items. Equality is decided by order code
 * alone, so two deliveries with different labels, priorities or items still compare equal when
 * their codes match.
 */
package com.galdavik.model;

import com.galdavik.enums.ChangeType;
import com.galdavik.enums.SendItemType;

import java.io.Serializable;
import java.util.List;

public class Delivery extends Response implements Serializable {

    private String orderCode;
    private String label;
    private int priority;
    private ChangeType pickup;
    private ChangeType drop;
    private List<SendItemType> items;

    public List<SendItemType> getItems() {
        return items;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setPickup(ChangeType pickup) {
        this.pickup = pickup;
    }

    public void setOrderCode(String orderCode) {
        this.orderCode = orderCode;
    }

    public void setItems(List<SendItemType> items) {
        this.items = items;
    }

    public ChangeType getPickup() {
        return pickup;
    }

    public void setDrop(ChangeType drop) {
        this.drop = drop;
    }

    public ChangeType getDrop() {
        return drop;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getPriority() {
        return priority;
    }

    public String getOrderCode() {
        return orderCode;
    }

    /**
     * Compares order codes with String.equals; this.orderCode must be non-null, and any argument
     * that is not a Delivery gives false.
     */
    public boolean equals(Object obj) {
        if (obj instanceof Delivery) {
            Delivery that = (Delivery) obj;
            if (orderCode.equals(that.getOrderCode())) {
                return true;
            }
        }
        return false;
    }

    public String getLabel() {
        return label;
    }

    public int hashCode() {
        assert false : "hashCode not designed";
        return 42;
    }
}
