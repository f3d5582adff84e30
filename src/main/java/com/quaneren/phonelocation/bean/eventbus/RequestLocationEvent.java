package com.quaneren.phonelocation.bean.eventbus;

/**
 * Result of asking a friend for their location: code 0 means the request was sent.
 */
public class RequestLocationEvent {
    private int code;
    private String message;

    public RequestLocationEvent(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public boolean success() {
        return code == 0;
    }
}
