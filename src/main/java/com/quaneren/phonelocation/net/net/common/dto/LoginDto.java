/*
 * Request body of login, built by LoginManager.requestLogin from the user name and password it is
 * given.
 */
package com.quaneren.phonelocation.net.net.common.dto;

import com.quaneren.phonelocation.net.net.BaseDto;

/**
 * 登录
 */
public class LoginDto extends BaseDto {

    private String userName;
    private String password;

    public LoginDto(String userName, String password) {
        this.userName = userName;
        this.password = password;
    }
}
