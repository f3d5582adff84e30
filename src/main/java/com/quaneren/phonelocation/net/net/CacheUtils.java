package com.quaneren.phonelocation.net.net;

import android.content.Context;
import android.content.SharedPreferences;

import com.quaneren.phonelocation.net.net.common.vo.LoginVO;

/**
 * Keeps the saved user name and password and the last login data (user name, session token,
 * server config, user features) in SharedPreferences as JSON, so they survive restarts.
 */
public class CacheUtils {

    private static final String PREFERENCES_NAME = "net_cache";
    private static final String KEY_USER_PASSWORD = "user_password";
    private static final String KEY_LOGIN_DATA = "login_data";

    private static SharedPreferences preferences;

    public static void init(Context context) {
        preferences = context.getApplicationContext()
                .getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Never null; both fields are null when nothing has been saved.
     */
    public static UserPassword getUserPassword() {
        UserPassword userPassword = read(KEY_USER_PASSWORD, UserPassword.class);
        return userPassword == null ? new UserPassword() : userPassword;
    }

    public static void setUserNamePassword(String userName, String password) {
        UserPassword userPassword = new UserPassword();
        userPassword.userName = userName;
        userPassword.password = password;
        write(KEY_USER_PASSWORD, userPassword);
        if (userName == null || userName.isEmpty()) {
            // A cleared account takes its login data, and so its session, with it.
            preferences.edit().remove(KEY_LOGIN_DATA).apply();
        }
    }

    /**
     * Never null; an empty LoginVO when no login has been saved.
     */
    public static LoginVO getLoginData() {
        LoginVO loginVO = read(KEY_LOGIN_DATA, LoginVO.class);
        return loginVO == null ? new LoginVO() : loginVO;
    }

    public static void setLoginData(LoginVO loginData) {
        write(KEY_LOGIN_DATA, loginData);
    }

    private static <T> T read(String key, Class<T> type) {
        String json = preferences.getString(key, null);
        return json == null ? null : HttpUtils.GSON.fromJson(json, type);
    }

    private static void write(String key, Object value) {
        preferences.edit().putString(key, HttpUtils.GSON.toJson(value)).apply();
    }

    public static class UserPassword {

        private String userName;
        private String password;

        public String getUserName() {
            return userName;
        }

        public String getPassword() {
            return password;
        }
    }
}
