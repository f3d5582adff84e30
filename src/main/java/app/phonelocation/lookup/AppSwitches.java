package app.phonelocation.lookup;

import com.quaneren.phonelocation.net.net.CacheUtils;
import com.quaneren.phonelocation.util.SharePreferenceUtils;

/**
 * Центральная точка чтения конфиг-переключателей из {@link CacheUtils}.
 */
public class AppSwitches {

    /**
     * Включена ли платность: серверный флаг ischarge установлен, а локальный
     * флаг save_is_city_free — нет.
     */
    public static boolean isChargeEnabled() {
        // Both flags must hold: a true save_is_city_free overrides the server ischarge flag. A
        // missing server key counts as not charging.
        boolean chargeFromServer = CacheUtils.getLoginData().getConfigBoolean("ischarge", false);
        return chargeFromServer && !(Boolean) SharePreferenceUtils.get("save_is_city_free", Boolean.FALSE);
    }

    /** Показывать ли подсказку «добавь в друзья». */
    public static boolean shouldShowAddFriendTip() {
        // Defaults to true, so the tip is shown unless the server config turns it off.
        return CacheUtils.getLoginData().getConfigBoolean("dw_show_addfriend_tip", true);
    }
}
