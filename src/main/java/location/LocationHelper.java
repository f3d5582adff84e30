package location;

import android.content.Context;

import com.quaneren.phonelocation.util.SharePreferenceUtils;

/**
 * The device's last good location point and address, kept in the app's preferences so it
 * outlives the process; a point never stored reads as 0.
 */
public class LocationHelper {

    private static final String KEY_LATITUDE = "location_latitude";
    private static final String KEY_LONGITUDE = "location_longitude";
    private static final String KEY_ADDRESS = "location_address";

    public LocationHelper(Context context) {
    }

    public double getLatitude() {
        return Double.parseDouble((String) SharePreferenceUtils.get(KEY_LATITUDE, "0"));
    }

    public void setLatitude(double latitude) {
        SharePreferenceUtils.put(KEY_LATITUDE, String.valueOf(latitude));
    }

    public double getLongitude() {
        return Double.parseDouble((String) SharePreferenceUtils.get(KEY_LONGITUDE, "0"));
    }

    public void setLongitude(double longitude) {
        SharePreferenceUtils.put(KEY_LONGITUDE, String.valueOf(longitude));
    }

    public void setAddress(String address) {
        SharePreferenceUtils.put(KEY_ADDRESS, address);
    }
}
