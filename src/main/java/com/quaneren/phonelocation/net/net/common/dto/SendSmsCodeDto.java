/*
 * Request body of sendSmsCode: the phone number that receives the registration code.
 */
package com.quaneren.phonelocation.net.net.common.dto;

import com.quaneren.phonelocation.net.net.BaseDto;

/**
 * 发送注册验证码
 */
public class SendSmsCodeDto extends BaseDto {

    private String phone;

    public SendSmsCodeDto(String phone) {
        this.phone = phone;
    }
}
