/*
 * One feature that a product grants, with an optional limit on its use count and an optional
 * validity period.
 */
package com.quaneren.phonelocation.net.net.common.vo;

/**
 * 商品包含的一项权限：可用次数和/或有效期
 */
public class ProductFeatureVO {

    private boolean limitAmount;
    private int amount;
    private boolean limitExpireTime;
    /**
     * Meaningful when limitExpireTime is true and counted in expireUnit; for example, 3 with MONTH
     * means three months.
     */
    private int expireLength;
    private ExpireUnitEnum expireUnit;

    public boolean isLimitAmount() {
        return limitAmount;
    }

    public String getAmountDesc() {
        // Returns the count as text even when limitAmount is false, so check isLimitAmount first.
        return String.valueOf(amount);
    }

    public boolean isLimitExpireTime() {
        return limitExpireTime;
    }

    public int getExpireLength() {
        return expireLength;
    }

    public ExpireUnitEnum getExpireUnit() {
        return expireUnit;
    }

    /**
     * 有效期单位
     */
    public enum ExpireUnitEnum {

        DAY("天"),
        MONTH("个月"),
        YEAR("年");

        private String desc;

        ExpireUnitEnum(String desc) {
            this.desc = desc;
        }

        public String getDesc() {
            return desc;
        }
    }
}
