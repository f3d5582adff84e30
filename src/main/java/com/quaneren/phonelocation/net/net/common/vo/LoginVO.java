/*
 * Login payload holding the user name, the session token, the server's string config and the
 * user's features; getConfigBoolean adds boolean parsing on top of getConfig.
 */
package com.quaneren.phonelocation.net.net.common.vo;

import java.util.List;
import java.util.Map;

/**
 * 登录数据：用户名、会话令牌、服务器配置和用户已开通的权限
 */
public class LoginVO {

    private String userName;
    private String token;
    private Map<String, String> config;
    private List<UserFeatureVO> userFeatures;

    public String getUserName() {
        return userName;
    }

    public String getToken() {
        return token;
    }

    /**
     * 配置项的值，没有该项时返回默认值
     */
    public String getConfig(String key, String defaultValue) {
        // A missing map and a missing key both yield defaultValue; for example, getConfig(k, "x")
        // with no config returns "x".
        if (config == null || config.get(key) == null) {
            return defaultValue;
        }
        return config.get(key);
    }

    public boolean getConfigBoolean(String key, boolean defaultValue) {
        String value = getConfig(key, null);
        if (value == null) {
            return defaultValue;
        }
        // Any text other than "true" (case ignored) reads as false, so a key set to "yes" gives
        // false, not defaultValue.
        return Boolean.parseBoolean(value);
    }

    public List<UserFeatureVO> getUserFeatures() {
        return userFeatures;
    }

    public void setUserFeatures(List<UserFeatureVO> userFeatures) {
        this.userFeatures = userFeatures;
    }
}
