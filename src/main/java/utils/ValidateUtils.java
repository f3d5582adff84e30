package utils;

import android.content.Context;
import android.text.TextUtils;

import com.quaneren.phonelocation.net.net.CacheUtils;
import com.quaneren.phonelocation.net.net.common.vo.LoginVO;
import com.quaneren.phonelocation.net.net.common.vo.UserFeatureVO;

import java.util.regex.Pattern;

/**
 * Input checks (phone numbers, passwords) and the purchase check.
 */
public class ValidateUtils {

    /**
     * A mainland mobile number: 11 digits starting with 13 to 19.
     */
    private static final Pattern PHONE_NUMBER = Pattern.compile("^1[3-9]\\d{9}$");

    /**
     * Passwords may hold letters and digits only.
     */
    private static final Pattern PASSWORD = Pattern.compile("^[A-Za-z0-9]+$");

    public static boolean isPhoneNumber(String phone) {
        return phone != null && PHONE_NUMBER.matcher(phone).matches();
    }

    /**
     * Like isPhoneNumber, and tells the user when the number is empty or not valid.
     */
    public static boolean isValidPhone(Context context, String phone) {
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.show(context, "请输入手机号码");
            return false;
        }
        if (!isPhoneNumber(phone)) {
            ToastUtils.show(context, "请输入正确手机号码");
            return false;
        }
        return true;
    }

    public static boolean isIllegalPassword(String password) {
        return password == null || !PASSWORD.matcher(password).matches();
    }

    /**
     * The purchase check: true only while the logged-in user's data from the server holds a
     * feature it granted that has not expired (a feature without an expiry limit never expires).
     */
    public static boolean isPaid() {
        LoginVO loginData = CacheUtils.getLoginData();
        if (loginData.getUserFeatures() == null) {
            return false;
        }
        long now = System.currentTimeMillis();
        for (UserFeatureVO feature : loginData.getUserFeatures()) {
            if (!feature.isLimitExpireTime()
                    || (feature.getExpireTime() != null && feature.getExpireTime().getTime() > now)) {
                return true;
            }
        }
        return false;
    }
}
