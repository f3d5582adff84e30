/*
 * Request body of lastLocation; the chained setter returns this, so the DTO can be built and
 * passed in one expression.
 */
package com.quaneren.phonelocation.net.net.common.dto;

import com.quaneren.phonelocation.net.net.BaseDto;

/**
 * 最近一次位置；不设otherUserName时查询自己的
 */
public class LastLocationDto extends BaseDto {

    private String otherUserName;

    public LastLocationDto setOtherUserName(String otherUserName) {
        this.otherUserName = otherUserName;
        return this;
    }
}
