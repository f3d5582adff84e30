/*
 * Request body of askForFriendLocation: the friend's user name and a requestCode that the friend's
 * reply carries back.
 */
package com.quaneren.phonelocation.net.net.common.dto;

import com.quaneren.phonelocation.net.net.BaseDto;

/**
 * 征求好友同意查看其位置
 */
public class AskForLocationDto extends BaseDto {

    private String otherUserName;
    private int requestCode;

    public AskForLocationDto(String otherUserName, int requestCode) {
        this.otherUserName = otherUserName;
        this.requestCode = requestCode;
    }
}
