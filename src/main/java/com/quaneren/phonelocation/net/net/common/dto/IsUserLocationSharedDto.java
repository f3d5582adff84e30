/*
 * Request body of isUserLocationShared: the user whose sharing setting is asked for.
 */
package com.quaneren.phonelocation.net.net.common.dto;

import com.quaneren.phonelocation.net.net.BaseDto;

/**
 * 查询用户是否共享位置
 */
public class IsUserLocationSharedDto extends BaseDto {

    private String userName;

    public IsUserLocationSharedDto(String userName) {
        this.userName = userName;
    }
}
