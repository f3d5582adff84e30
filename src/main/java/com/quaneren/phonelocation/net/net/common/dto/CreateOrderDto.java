/*
 * Request body of createOrder: the id of a ProductVO, the chosen payment type and the phone number
 * entered, all fixed by the constructor.
 */
package com.quaneren.phonelocation.net.net.common.dto;

import com.quaneren.phonelocation.net.net.BaseDto;
import com.quaneren.phonelocation.net.net.constants.PayTypeEnum;

/**
 * 下单：商品、支付方式和填写的手机号
 */
public class CreateOrderDto extends BaseDto {

    private long productId;
    private PayTypeEnum payType;
    private String phone;

    public CreateOrderDto(long productId, PayTypeEnum payType, String phone) {
        this.productId = productId;
        this.payType = payType;
        this.phone = phone;
    }
}
