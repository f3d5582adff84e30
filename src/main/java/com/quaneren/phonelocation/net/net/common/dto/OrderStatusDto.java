/*
 * Request body of orderStatus: the orderNo that createOrder's OrderVO returned.
 */
package com.quaneren.phonelocation.net.net.common.dto;

import com.quaneren.phonelocation.net.net.BaseDto;

/**
 * 查询订单状态
 */
public class OrderStatusDto extends BaseDto {

    private String orderNo;

    public OrderStatusDto(String orderNo) {
        this.orderNo = orderNo;
    }
}
