/*
 * Response subtype that hands its SoapObject to the Response constructor and also holds a list of
 * ItemDetail entries that callers set afterwards.
 */
package com.galdavik.model;

import java.util.List;

public class ItemDetailList extends Response {

    private List<ItemDetail> details;

    public ItemDetailList(org.ksoap2.serialization.SoapObject jsonElement) {
        super(jsonElement);
    }

    public void setDetails(List<ItemDetail> details) {
        this.details = details;
    }


}
