package com.quaneren.phonelocation.net.net;

/**
 * Envelope of every server answer: code 0 means success, any other code is an error whose text
 * is in msg.
 */
public class ApiResponse {

    /**
     * 成功
     */
    public static final int CODE_SUCCESS = 0;
    /**
     * 登录失效
     */
    public static final int CODE_TOKEN_INVALID = 401;

    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public ApiResponse setCode(int code) {
        this.code = code;
        return this;
    }

    public String getMessage() {
        return msg;
    }

    public ApiResponse setMessage(String msg) {
        this.msg = msg;
        return this;
    }

    public boolean success() {
        return code == CODE_SUCCESS;
    }
}
