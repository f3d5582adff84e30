// Stand-in for the Baidu map SDK's SDKInitializer (com.baidu.mapapi): there is no map engine to
// load or to set a coordinate type on.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

    public static void initialize(Context context) {
        // Nothing to load: the stand-in map draws no tiles.
    }

    public static void setCoordType(CoordType type) {
    }
}
