/*
 * Converts dp to whole pixels with the system display density, rounding to nearest: 3 dp at
 * density 1.5 gives 4.5, which rounds to 5.
 */
package util;

import android.content.res.Resources;
import android.util.TypedValue;

/**
 * Dimension conversion with the display's metrics.
 */
public class DimenUtils {

    public static int dpToPx(float dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                Resources.getSystem().getDisplayMetrics()));
    }
}
