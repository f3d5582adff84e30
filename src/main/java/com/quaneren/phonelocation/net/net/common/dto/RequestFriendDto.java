/*
 * Request body of requestFriend and homeQueryIsFriend: the other user's name (their number) and
 * the remark to show for them. Both are set by chained setters that return this.
 */
package com.quaneren.phonelocation.net.net.common.dto;

import com.quaneren.phonelocation.net.net.BaseDto;

/**
 * 好友请求：对方号码及备注
 */
public class RequestFriendDto extends BaseDto {

    private String otherUserName;
    private String friendRemark;

    public RequestFriendDto setOtherUserName(String otherUserName) {
        this.otherUserName = otherUserName;
        return this;
    }

    public RequestFriendDto setFriendRemark(String friendRemark) {
        this.friendRemark = friendRemark;
        return this;
    }
}
