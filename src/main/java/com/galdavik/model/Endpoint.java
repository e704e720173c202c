/*
 * Each of the four error parts is filled through its own setter and stays null until then; nothing
 * ties the parts together, so a caller may set any subset.
 */
package com.galdavik.model;

/**
 * The error a SOAP reply carries: its ErrorCode, ErrorCodeExplanation, Field and Value, each as
 * text.
 */
public class Endpoint {

    /**
     * The code is kept as text rather than a number, so checks against it must be string
     * comparisons.
     */
    private String errorCode;
    private String errorExplanation;
    private String errorField;
    private String errorValue;

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorExplanation() {
        return errorExplanation;
    }

    public void setErrorExplanation(String errorExplanation) {
        this.errorExplanation = errorExplanation;
    }

    public String getErrorField() {
        return errorField;
    }

    public void setErrorField(String errorField) {
        this.errorField = errorField;
    }

    public String getErrorValue() {
        return errorValue;
    }

    public void setErrorValue(String errorValue) {
        this.errorValue = errorValue;
    }
}
