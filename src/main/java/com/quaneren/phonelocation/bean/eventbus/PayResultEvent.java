/*
 * Holds a success flag and a result string, set through chained setters that return this. An unset
 * flag reads false and an unset result reads null.
 */
package com.quaneren.phonelocation.bean.eventbus;

public class PayResultEvent {
    private boolean success;
    private String result;

    public String getResult() {
        return result;
    }

    public boolean isSuccess() {
        return success;
    }
    public PayResultEvent setResult(String result) {
        this.result = result;
        return this;
    }

    public PayResultEvent setSuccess(boolean success) {
        this.success = success;
        return this;
    }
}
