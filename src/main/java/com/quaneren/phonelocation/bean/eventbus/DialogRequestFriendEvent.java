/*
 * Holds an int code, a message and a success flag, filled through setters that return this so one
 * chain can build the whole event. Fields left unset keep the Java defaults of 0, null and false.
 */
package com.quaneren.phonelocation.bean.eventbus;

public class DialogRequestFriendEvent {
    private int code;
    private String msg;
    private boolean succes;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public boolean isSucces() {
        return succes;
    }

    public DialogRequestFriendEvent setCode(int code) {
        this.code = code;
        return this;
    }

    public DialogRequestFriendEvent setMsg(String msg) {
        this.msg = msg;
        return this;
    }

    public DialogRequestFriendEvent setSucces(boolean succes) {
        this.succes = succes;
        return this;
    }
}
