/*
 * Request body of deleteUserBySelf; its one field is the account password, set once.
 */
package com.quaneren.phonelocation.net.net.common.dto;

import com.quaneren.phonelocation.net.net.BaseDto;

/**
 * 注销本账号，服务器先核对密码
 */
public class DeleteUserBySelfDto extends BaseDto {

    private String password;

    public DeleteUserBySelfDto(String password) {
        this.password = password;
    }
}
