/*
 * Page request shared by friendList and friendRequestList; an unset pageIndex stays 0, the first
 * page.
 */
package com.quaneren.phonelocation.net.net.common.dto;

import com.quaneren.phonelocation.net.net.BaseDto;

/**
 * 分页请求，页码从0开始
 */
public class FriendListDto extends BaseDto {

    private int pageIndex;

    public FriendListDto setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
        return this;
    }
}
