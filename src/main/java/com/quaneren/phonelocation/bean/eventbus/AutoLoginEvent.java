/*
 * EventBus payload carrying whether the automatic login succeeded, along with its message; the
 * setters return this, so an event can be built and posted in one chain.
 */
package com.quaneren.phonelocation.bean.eventbus;

/**
 * Result of the automatic login with the saved credentials.
 */
public class AutoLoginEvent {
    private boolean success;
    private String msg;

    public boolean isSuccess() {
        return success;
    }

    public String getMsg() {
        return msg;
    }

    public AutoLoginEvent setSuccess(boolean success) {
        this.success = success;
        return this;
    }

    public AutoLoginEvent setMsg(String msg) {
        this.msg = msg;
        return this;
    }
}
