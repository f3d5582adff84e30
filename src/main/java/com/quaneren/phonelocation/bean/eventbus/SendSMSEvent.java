package com.quaneren.phonelocation.bean.eventbus;

/**
 * Result of asking the server to send a verification code. The setters return this.
 */
public class SendSMSEvent {
    private boolean success;
    private String msg;

    public boolean isSuccess() {
        return success;
    }

    public String getMsg() {
        return msg;
    }

    public SendSMSEvent setSuccess(boolean success) {
        this.success = success;
        return this;
    }

    public SendSMSEvent setMsg(String msg) {
        this.msg = msg;
        return this;
    }
}
