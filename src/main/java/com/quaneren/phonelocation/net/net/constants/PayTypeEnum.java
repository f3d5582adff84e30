/*
 * Payment channel sent in CreateOrderDto; desc is the label for each channel.
 */
package com.quaneren.phonelocation.net.net.constants;

/**
 * 支付方式
 */
public enum PayTypeEnum {

    ALIPAY_APP("支付宝"),
    WXPAY_APP("微信支付");

    private String desc;

    PayTypeEnum(String desc) {
        this.desc = desc;
    }

    public String getDesc() {
        return desc;
    }
}
