/*
 * Shows text toasts; the two-argument form uses the short duration.
 */
package utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Short text toasts.
 */
public class ToastUtils {

    public static void show(Context context, CharSequence text) {
        show(context, text, Toast.LENGTH_SHORT);
    }

    /**
     * duration takes Toast.LENGTH_SHORT or Toast.LENGTH_LONG.
     */
    public static void show(Context context, CharSequence text, int duration) {
        Toast.makeText(context, text, duration).show();
    }
}
