/*
 * Request body of replyAskForFriendLocation: the asking friend's name, the requestCode copied from
 * their askForFriendLocation request, and agreement, true to allow viewing or false to refuse.
 */
package com.quaneren.phonelocation.net.net.common.dto;

import com.quaneren.phonelocation.net.net.BaseDto;

/**
 * 答复好友查看位置的请求
 */
public class ReplyAskForFriendLocationDto extends BaseDto {

    private String friendUserName;
    private int requestCode;
    private boolean agreement;

    public ReplyAskForFriendLocationDto(String friendUserName, int requestCode, boolean agreement) {
        this.friendUserName = friendUserName;
        this.requestCode = requestCode;
        this.agreement = agreement;
    }
}
