/*
 * Mutable holder for the title, subtitle, note and code of one detail entry; it has only setters,
 * so values are written here but not read back.
 */
package com.galdavik.model;

public class ItemDetail {

    private String title;
    private String subtitle;
    private String note;
    private String code;

    public void setCode(String code) {
        this.code = code;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setNote(String note) {
        this.note = note;
    }
}
