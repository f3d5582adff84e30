/*
 * A feature the user holds, as listed by userFeatures and in LoginVO; only the expiry flag and the
 * expiry time have getters.
 */
package com.quaneren.phonelocation.net.net.common.vo;

import java.sql.Timestamp;

/**
 * 用户已开通的一项权限（购买商品后由服务器授予）
 */
public class UserFeatureVO {

    private String featureCode;
    private String featureName;
    /**
     * 是否限制次数；限制时amount为剩余次数
     */
    private boolean limitAmount;
    private int amount;
    /**
     * 是否限制有效期；限制时expireTime为到期时间
     */
    private boolean limitExpireTime;
    /**
     * Read only when limitExpireTime is true.
     */
    private Timestamp expireTime;

    public boolean isLimitExpireTime() {
        return limitExpireTime;
    }

    public Timestamp getExpireTime() {
        return expireTime;
    }
}
