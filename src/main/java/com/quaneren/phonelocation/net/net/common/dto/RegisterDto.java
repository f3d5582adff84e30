/*
 * Request body of register, with all fields fixed by the constructor; smsCode is the code that
 * sendSmsCode delivered.
 */
package com.quaneren.phonelocation.net.net.common.dto;

import com.quaneren.phonelocation.net.net.BaseDto;

/**
 * 注册；smsCode只在需要验证码时填写
 */
public class RegisterDto extends BaseDto {

    private String userName;
    private String password;
    private String smsCode;

    public RegisterDto(String userName, String password, String smsCode) {
        this.userName = userName;
        this.password = password;
        this.smsCode = smsCode;
    }
}
