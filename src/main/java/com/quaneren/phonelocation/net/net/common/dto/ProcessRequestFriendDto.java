/*
 * Request body of processRequestFriend: requestId names the pending request, and accept is true to
 * accept or false to decline. isAccept reads the choice back.
 */
package com.quaneren.phonelocation.net.net.common.dto;

import com.quaneren.phonelocation.net.net.BaseDto;

/**
 * 同意或拒绝一条好友请求
 */
public class ProcessRequestFriendDto extends BaseDto {

    private int requestId;
    private boolean accept;

    public void setRequestId(int requestId) {
        this.requestId = requestId;
    }

    public void setAccept(boolean accept) {
        this.accept = accept;
    }

    public boolean isAccept() {
        return accept;
    }
}
