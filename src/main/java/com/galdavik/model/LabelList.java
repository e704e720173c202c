/*
 * A Response built from a ksoap2 SoapObject that also carries a list of label strings, which stays
 * null until setLabels stores one.
 */
package com.galdavik.model;

import java.util.List;

public class LabelList extends Response {

    private List<String> labels;

    public LabelList(org.ksoap2.serialization.SoapObject srcJson) {
        super(srcJson);
    }

    public List<String> getLabels() {
        return labels;
    }

    public void setLabels(List<String> labels) {
        this.labels = labels;
    }
}
