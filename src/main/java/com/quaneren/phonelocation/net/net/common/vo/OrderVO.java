/*
 * Order returned by createOrder and orderStatus: its number, its payment state and the parameters
 * for the payment SDK.
 */
package com.quaneren.phonelocation.net.net.common.vo;

import java.util.Map;

/**
 * 订单；payParams是交给支付SDK的下单参数
 */
public class OrderVO {

    private String orderNo;
    private PayStatusEnum payStatus;
    private Map<String, String> payParams;

    public String getOrderNo() {
        return orderNo;
    }

    public PayStatusEnum getPayStatus() {
        return payStatus;
    }

    public String getPayParam(String key) {
        // Null both when the server sent no parameters and when the key is absent.
        return payParams == null ? null : payParams.get(key);
    }

    /**
     * 支付状态
     */
    public enum PayStatusEnum {

        PENDING("待支付"),
        PAID("已支付"),
        CLOSED("已关闭"),
        REFUNDED("已退款");

        /**
         * Chinese label for the state.
         */
        private String desc;

        PayStatusEnum(String desc) {
            this.desc = desc;
        }

        public String getDesc() {
            return desc;
        }
    }
}
