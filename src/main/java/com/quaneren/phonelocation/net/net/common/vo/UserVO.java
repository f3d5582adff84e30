/*
 * One entry of friendList: the friend's user name and the remark the user gave them.
 */
package com.quaneren.phonelocation.net.net.common.vo;

/**
 * 好友
 */
public class UserVO {

    private String userName;
    private String friendRemark;

    public String getUserName() {
        return userName;
    }

    public String getFriendRemark() {
        return friendRemark;
    }
}
