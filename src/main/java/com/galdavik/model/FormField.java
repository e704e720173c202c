/*
 * Serializable description of one form input: its code, label, hint, type and whether it is
 * required.
 */
package com.galdavik.model;

import java.io.Serializable;

public class FormField implements Serializable {

    private String code;
    private String label;
    private String hint;
    private String type;
    /**
     * A field is optional unless setRequired(true) is called.
     */
    private boolean required = false;

    public void setCode(String code) {
        this.code = code;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    public boolean isRequired() {
        return this.required;
    }

    public String getCode() {
        return code;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public String getType() {
        return this.type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Joins type and code for display, e.g. type "text" and code "A1" give "text(A1)"; a null part
     * appears as the word null.
     */
    public String getDisplayName() {
        return this.type + "(" + this.code + ")";
    }

}
