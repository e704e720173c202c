package com.galdavik.model;

/**
 * A response without additional data.
 */
public class Task extends Response {

    /**
     * The root is passed unchanged to Response; this type adds no fields.
     */
    public Task(org.ksoap2.serialization.SoapObject root) {
        super(root);
    }
}
