/*
 * Clients bind through the ILocationService binder, register callbacks, and start or stop the
 * periodic request. startRequest and stopRequest post their work to the main-thread handler, so
 * requesting and the requestTask schedule change on one thread even when binder calls arrive on
 * other threads. Each tick starts the Baidu LocationClient, whose result arrives in
 * onReceiveLocation, and then reschedules itself.
 */
package com.quaneren.phonelocation.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.quaneren.phonelocation.ILocationService;
import com.quaneren.phonelocation.ILocationServiceCallback;
import com.quaneren.phonelocation.net.net.common.dto.AddLocationDto;

import api.LocationApi;

import utils.NetworkUtils;

/**
 * Reports the device's location while the app is in the background: between startRequest and
 * stopRequest it takes a fix every 3 minutes, uploads it with LocationApi.addLocation and asks
 * the registered callbacks to request a location too. The home screen binds it and stops the
 * requests while it is visible, as it locates by itself then.
 */
public class PhoneLocationService extends Service implements BDLocationListener {

    /**
     * 3 * 60 * 1000 = 180000 ms between ticks.
     */
    private static final long REQUEST_INTERVAL = 3 * 60 * 1000;

    /**
     * RemoteCallbackList drops callbacks whose process dies and allows register and broadcast from
     * different threads.
     */
    private final RemoteCallbackList<ILocationServiceCallback> callbacks = new RemoteCallbackList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private LocationClient locationClient;
    /**
     * Written only inside runnables on the main handler; it stops a second startRequest from
     * starting a second loop.
     */
    private boolean requesting;

    private final Runnable requestTask = new Runnable() {
        @Override
        public void run() {
            // Starting the client triggers a fix; onReceiveLocation stops it again, so each tick
            // is one request.
            locationClient.start();
            notifyCallbacks();
            // Reschedules itself; the loop ends only when stopRequest or onDestroy removes the
            // pending post.
            handler.postDelayed(this, REQUEST_INTERVAL);
        }
    };

    private final ILocationService.Stub binder = new ILocationService.Stub() {
        @Override
        public void registerCallback(ILocationServiceCallback callback) {
            callbacks.register(callback);
        }

        @Override
        public void unregisterCallback(ILocationServiceCallback callback) {
            callbacks.unregister(callback);
        }

        @Override
        public void startRequest() {
            handler.post(() -> {
                // Without this check, a second startRequest would post another requestTask, and
                // two self-rescheduling copies would each fire every 3 minutes.
                if (!requesting) {
                    requesting = true;
                    // The first tick runs at once, not after 3 minutes.
                    handler.post(requestTask);
                }
            });
        }

        @Override
        public void stopRequest() {
            handler.post(() -> {
                // Cleared first, so a fix still in flight is dropped by onReceiveLocation's
                // requesting check.
                requesting = false;
                handler.removeCallbacks(requestTask);
                // Stops a fix that may still be in progress.
                locationClient.stop();
            });
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        locationClient = new LocationClient(getApplicationContext());
        LocationClientOption option = new LocationClientOption();
        // GPS plus network positioning, Baidu's bd09ll coordinates, and an address, so that
        // getAddrStr is filled.
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setCoorType("bd09ll");
        option.setOpenGps(true);
        option.setIsNeedAddress(true);
        locationClient.setLocOption(option);
        locationClient.registerLocationListener(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Sticky, so the system recreates the service after killing it; the new instance starts
        // with requesting false, so a client must call startRequest again.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        // Cancels the pending tick before stopping the client, so no tick restarts it afterwards.
        handler.removeCallbacks(requestTask);
        locationClient.stop();
        // Unregisters every callback, so later broadcasts find none.
        callbacks.kill();
        super.onDestroy();
    }

    /**
     * One fix per request: the client is stopped after each one, and a fix without a position is
     * not uploaded.
     */
    @Override
    public void onReceiveLocation(BDLocation location) {
        // Stopped on every fix, whether it is uploaded or not.
        locationClient.stop();
        // A zero latitude or longitude counts as no fix, and a fix arriving after stopRequest is
        // dropped.
        if (!requesting || location == null || location.getLatitude() == 0 || location.getLongitude() == 0) {
            return;
        }
        AddLocationDto dto = new AddLocationDto()
                .setAddress(location.getAddrStr())
                .setLatituide(location.getLatitude())
                .setLogituide(location.getLongitude())
                .setNetName(NetworkUtils.getNetworkName(this));
        LocationApi.addLocation(dto);
    }

    private void notifyCallbacks() {
        // beginBroadcast must be paired with finishBroadcast; count is the number of callbacks
        // registered at this moment.
        int count = callbacks.beginBroadcast();
        for (int i = 0; i < count; i++) {
            try {
                callbacks.getBroadcastItem(i).requestLocation();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        callbacks.finishBroadcast();
    }
}
