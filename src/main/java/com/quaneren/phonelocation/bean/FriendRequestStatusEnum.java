/*
 * Three friend-request states, each with a display label. setDesc changes the label on the shared
 * constant, so every use of that state sees the new text.
 */
package com.quaneren.phonelocation.bean;

public enum  FriendRequestStatusEnum {

    PENDING("待处理"),
    ACCEPT("已接受"),
    DENIED("已拒绝");

    private String desc;

    FriendRequestStatusEnum(String desc) {
        this.desc = desc;
    }

    public String getDesc() {
        return desc;
    }

    public FriendRequestStatusEnum setDesc(String desc) {
        this.desc = desc;
        return this;
    }
}
