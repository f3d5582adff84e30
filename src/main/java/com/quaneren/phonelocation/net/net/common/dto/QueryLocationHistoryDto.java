/*
 * Request body of queryLocationHistory; both fields are set by plain setters, stay null when
 * unset, and are sent as given.
 */
package com.quaneren.phonelocation.net.net.common.dto;

import com.quaneren.phonelocation.net.net.BaseDto;

/**
 * 查询某人某一天的位置轨迹
 */
public class QueryLocationHistoryDto extends BaseDto {

    private String otherUserName;
    private String day;

    public void setOtherUserName(String otherUserName) {
        this.otherUserName = otherUserName;
    }

    public void setDay(String day) {
        this.day = day;
    }
}
