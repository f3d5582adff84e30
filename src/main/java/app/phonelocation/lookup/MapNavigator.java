/*
 * Checks whether a map app is installed by looking up its package name, and starts driving
 * navigation to a LatLng in one of three map apps. Each navigate method builds a scheme URI and
 * fires it as an Intent. The three installed checks all delegate to isPackageInstalled. The
 * navigate methods do not call those checks themselves. Each catches every exception, so a missing
 * app or a bad URI is printed rather than thrown, and only the qqmap route also shows a toast.
 */
package app.phonelocation.lookup;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.Toast;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

import utils.AppConfig;

/**
 * Intent schemes that start navigation in AMap / BaiduMap / QQ Map.
 */
public class MapNavigator {

    /** Whether Autonavi (Amap) is installed. */
    public static boolean isAutonaviInstalled(Context context) {
        return isPackageInstalled(context, "com.autonavi.minimap");
    }

    /** Whether BaiduMap is installed. */
    public static boolean isBaiduMapInstalled(Context context) {
        return isPackageInstalled(context, "com.baidu.BaiduMap");
    }

    /** Whether QQ Map is installed. */
    public static boolean isTencentMapInstalled(Context context) {
        return isPackageInstalled(context, "com.tencent.map");
    }

    /**
     * Copies every installed package name into a list and then tests membership, so the match is
     * exact and case-sensitive. A null package list gives false. Each call asks the package
     * manager again for the full package list.
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        List<PackageInfo> installedPackages = pm.getInstalledPackages(0);
        List<String> names = new ArrayList<>();
        if (installedPackages != null) {
            for (int i = 0; i < installedPackages.size(); i++) {
                names.add(installedPackages.get(i).packageName);
            }
        }
        return names.contains(packageName);
    }

    /** Starts navigation in Amap (androidamap scheme). */
    public static void navigateWithAmap(Context context, LatLng point) {
        try {
            // Values are appended as they are, and the destination name is the fixed text passed
            // as poiname.
            StringBuilder sb = new StringBuilder("androidamap://navi?");
            sb.append("sourceApplication=").append(AppConfig.getAppName());
            sb.append("&poiname=").append("目的地");
            sb.append("&lat=").append(point.latitude);
            sb.append("&lon=").append(point.longitude);
            sb.append("&dev=0");
            // Intent.getIntent parses the URI string into an Intent. If no activity handles it,
            // startActivity throws, and the catch below only prints that.
            Intent intent = Intent.getIntent(sb.toString());
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Starts navigation in BaiduMap (bdapp scheme). */
    public static void navigateWithBaiduMap(Context context, LatLng point) {
        try {
            StringBuilder sb = new StringBuilder("intent://map/direction?");
            sb.append("destination=latlng:")
              .append(point.latitude).append(",").append(point.longitude)
              .append("|name:").append("目的地");
            // Coordinates are declared as gcj02 and the mode is driving, so the LatLng passed in
            // is read in that system.
            sb.append("&coord_type=gcj02&mode=driving&");
            sb.append("&src=appname");
            sb.append("#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");
            Intent intent = Intent.getIntent(sb.toString());
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Starts navigation in QQ Map (qqmap scheme); a toast says when it cannot be started. */
    public static void navigateWithQqMap(Context context, LatLng latLng, String name) {
        try {
            // tocoord is written as latitude followed by longitude.
            String url = "qqmap://map/routeplan?type=drive&to="
                    + name + "&tocoord=" + latLng.latitude + "," + latLng.longitude;
            // ACTION_VIEW with the default category lets any activity that handles the qqmap
            // scheme open the route.
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setData(Uri.parse(url));
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            // The toast is shown for any exception caught here, whatever its cause.
            Toast.makeText(context, "未安装腾讯地图", Toast.LENGTH_SHORT).show();
        }
    }
}
