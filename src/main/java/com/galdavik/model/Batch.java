/*
 * A Response built from a ksoap2 SoapObject that also carries a list of FormField items, which is
 * set after construction and stored by reference.
 */
package com.galdavik.model;

import java.io.Serializable;
import java.util.List;

public class Batch extends Response implements Serializable {

    private List<FormField> items;

    /**
     * Passes the SoapObject straight to the Response constructor; items stays null until setItems
     * is called.
     */
    public Batch(org.ksoap2.serialization.SoapObject srcJson) {
        super(srcJson);
    }

    public List<FormField> getItems() {
        return items;
    }


    public void setItems(List<FormField> items) {
        this.items = items;
    }


}
