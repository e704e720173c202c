/*
 * A serializable tally with a code, a message and boxed total, done and failed counts. Because the
 * counts are Integer, each is null until it is set, and nothing here relates done or failed to
 * total, so callers that unbox them must handle null.
 */
package com.galdavik.model;

import java.io.Serializable;

public class Statistics implements Serializable {

    private String code;
    private String message;
    private Integer total;
    private Integer done;
    private Integer failed;

    public Integer getTotal() {
        return total;
    }

    public void setTotal(Integer total) {
        this.total = total;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public Integer getDone() {
        return done;
    }

    public void setDone(Integer done) {
        this.done = done;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Integer getFailed() {
        return failed;
    }

    public void setFailed(Integer failed) {
        this.failed = failed;
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
