/*
 * Holds a message, a success flag and an order number string. Each setter returns this for
 * chaining, and any field left unset reads as null or false.
 */
package com.quaneren.phonelocation.bean.eventbus;

public class PayEvent {
    private String msg;
    private boolean succeed;
    private String orderNo;

    public String getMsg() {
        return msg;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public boolean isSucceed() {
        return succeed;
    }

    public PayEvent setMsg(String msg) {
        this.msg = msg;
        return this;
    }

    public PayEvent setOrderNo(String orderNo) {
        this.orderNo = orderNo;
        return this;
    }

    public PayEvent setSucceed(boolean succeed) {
        this.succeed = succeed;
        return this;
    }

}
