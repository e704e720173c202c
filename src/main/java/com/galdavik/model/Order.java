/*
 * Groups an order id and name with three lists: TaskStatus scan items, NamedItem retakes and
 * NumberedItem products. The lists are stored and returned as the same references the caller
 * passed, without copying. Orders compare equal when their order ids match, and hashCode is a
 * constant.
 */
package com.galdavik.model;

import java.util.List;

public class Order {
    private String orderId;
    private String orderName;
    private List<TaskStatus> scanItems;
    private List<NamedItem> retakes;
    private List<NumberedItem> products;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setProducts(List<NumberedItem> products) {
        this.products = products;
    }


    public String getOrderName() {
        return orderName;
    }

    public void setOrderName(String orderName) {
        this.orderName = orderName;
    }

    public void setScanItems(List<TaskStatus> scanItems) {
        this.scanItems = scanItems;
    }

    public List<NumberedItem> getProducts() {
        return products;
    }

    public void setRetakes(List<NamedItem> retakes) {
        this.retakes = retakes;
    }


    public List<TaskStatus> getScanItems() {
        return scanItems;
    }

    public List<NamedItem> getRetakes() {
        return retakes;
    }

    /**
     * Compares only orderId, so name and lists are ignored. This order's id must be non-null.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof Order) {
            Order itm = (Order) obj;
            if (this.orderId.equals(itm.getOrderId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * With assertions enabled, any call throws an AssertionError. Otherwise it returns the
     * constant 50, so all orders share one hash.
     */
    @Override
    public int hashCode() {
        assert false : "hashCode not designed to be inserted in HashMaps or Hashtable";
        return 50;
    }
}
