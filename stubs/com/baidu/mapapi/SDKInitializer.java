// Stand-in for the Baidu map SDK's SDKInitializer (com.baidu.mapapi): there is no map engine to
// load, so it only keeps the coordinate type the app chose.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    private static CoordType coordType = CoordType.BD09LL;

    public static void initialize(Context context) {
        // Nothing to load: the stand-in map draws no tiles.
    }

    public static void setCoordType(CoordType type) {
        coordType = type;
    }

    public static CoordType getCoordType() {
        return coordType;
    }
}
