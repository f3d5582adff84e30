// Stand-in for the Baidu panorama SDK's ScreenUtils (com.baidu.panosdk.plugin.indoor.util):
// sizes from the display metrics.
package com.baidu.panosdk.plugin.indoor.util;

import android.content.Context;

public class ScreenUtils {

    public static int dip2px(float dp, Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
