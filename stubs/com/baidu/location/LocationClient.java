// Stand-in for the Baidu location SDK's LocationClient (com.baidu.location): the device's fix from
// Android's LocationManager. After start() it hands its listeners, on the main thread, the newest
// last-known fix of the GPS and network providers, and then each update those providers report
// (at most one per scan span); stop() ends the updates, and nothing is delivered while stopped.
// Coordinates are passed on as the device gives them.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    private final Context context;
    private final LocationManager locationManager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    private final LocationListener updateListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            deliver(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public LocationClient(Context context) {
        this.context = context;
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void unregisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public void start() {
        if (started || locationManager == null) {
            return;
        }
        started = true;
        List<String> available = locationManager.getAllProviders();
        Location last = null;
        try {
            for (String provider : PROVIDERS) {
                if (!available.contains(provider)) {
                    continue;
                }
                Location known = locationManager.getLastKnownLocation(provider);
                if (known != null && (last == null || known.getTime() > last.getTime())) {
                    last = known;
                }
                // The scan span is passed on as the minimum time between updates, so with the
                // default span of 0 the updates keep coming as often as the provider reports them.
                // Baidu's SDK instead locates only once when the span is below 1000 ms.
                locationManager.requestLocationUpdates(provider, option.getScanSpan(), 0, updateListener, Looper.getMainLooper());
            }
        } catch (SecurityException e) {
            // Without the location permission the device gives no fix.
            e.printStackTrace();
        }
        if (last != null) {
            final Location first = last;
            handler.post(() -> deliver(first));
        }
    }

    public void stop() {
        if (!started) {
            return;
        }
        started = false;
        handler.removeCallbacksAndMessages(null);
        locationManager.removeUpdates(updateListener);
    }

    private void deliver(Location location) {
        if (!started) {
            return;
        }
        BDLocation bdLocation = new BDLocation();
        bdLocation.setLatitude(location.getLatitude());
        bdLocation.setLongitude(location.getLongitude());
        if (option.isNeedAddress()) {
            fillAddress(bdLocation);
        }
        for (BDLocationListener listener : new ArrayList<>(listeners)) {
            listener.onReceiveLocation(bdLocation);
        }
    }

    private void fillAddress(BDLocation bdLocation) {
        if (!Geocoder.isPresent()) {
            return;
        }
        try {
            List<Address> addresses = new Geocoder(context).getFromLocation(bdLocation.getLatitude(), bdLocation.getLongitude(), 1);
            if (addresses != null && !addresses.isEmpty()) {
                Address address = addresses.get(0);
                bdLocation.setProvince(address.getAdminArea());
                bdLocation.setCity(address.getLocality());
                bdLocation.setAddrStr(address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : null);
            }
        } catch (IOException e) {
            // No geocoding service answered: the fix goes out without an address.
            e.printStackTrace();
        }
    }
}
