/*
 * Holds a message string and a flag for whether a verification code is needed. Each setter returns
 * the same instance, so both values can be set in one chained expression.
 */
package com.quaneren.phonelocation.bean.eventbus;

public class ConfigEvent {
    private String msg;
    private boolean isNeedVerificationCode;

    public String getMsg() {
        return msg;
    }

    public boolean isNeedVerificationCode() {
        return isNeedVerificationCode;
    }

    public ConfigEvent setMsg(String msg) {
        this.msg = msg;
        return this;
    }

    public ConfigEvent setNeedVerificationCode(boolean needVerificationCode) {
        isNeedVerificationCode = needVerificationCode;
        return this;
    }
}
