/*
 * Holds a result code and a message as strings, with chaining setters and a toString that quotes
 * both values.
 */
package com.quaneren.phonelocation.net;

public class ResponseHeadBean   {
    private String resultCode;
    private String resultMsg;

    public String getResultCode() {
        return resultCode;
    }

    public String getResultMsg() {
        return resultMsg;
    }

    /**
     * Returns this so a head can be built in one expression, e.g. new
     * ResponseHeadBean().setResultCode(c).setResultMsg(m).
     */
    public ResponseHeadBean setResultCode(String resultCode) {
        this.resultCode = resultCode;
        return this;
    }

    public ResponseHeadBean setResultMsg(String resultMsg) {
        this.resultMsg = resultMsg;
        return this;
    }

    @Override
    public String toString() {
        return "ResponseHeadBean{" +
                "resultCode='" + resultCode + '\'' +
                ", resultMsg='" + resultMsg + '\'' +
                '}';
    }

}
