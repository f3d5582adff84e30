package app.phonelocation.lookup;

import com.quaneren.phonelocation.net.net.CacheUtils;
import com.quaneren.phonelocation.util.SharePreferenceUtils;

/**
 * The one place that reads the config switches from {@link CacheUtils}.
 */
public class AppSwitches {

    /**
     * Whether paying is on: the server flag ischarge is set and the local flag
     * save_is_city_free is not.
     */
    public static boolean isChargeEnabled() {
        // Both flags must hold: a true save_is_city_free overrides the server ischarge flag. A
        // missing server key counts as not charging.
        boolean chargeFromServer = CacheUtils.getLoginData().getConfigBoolean("ischarge", false);
        return chargeFromServer && !(Boolean) SharePreferenceUtils.get("save_is_city_free", Boolean.FALSE);
    }

    /** Whether to show the add-friend tip. */
    public static boolean shouldShowAddFriendTip() {
        // Defaults to true, so the tip is shown unless the server config turns it off.
        return CacheUtils.getLoginData().getConfigBoolean("dw_show_addfriend_tip", true);
    }
}
