package utils;

import android.content.pm.PackageManager;

/**
 * Reading the answers of a runtime permission request.
 */
public class PermissionUtils {

    /**
     * True when every requested permission was granted; an empty answer (a cancelled request)
     * counts as not granted.
     */
    public static boolean isAllGranted(int[] grantResults) {
        if (grantResults == null || grantResults.length == 0) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
