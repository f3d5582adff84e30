/*
 * Shows the user's own position on a map, uploads it to the server, and lets the user look up
 * another person by phone number. onCreateView wires the views, starts and binds the location
 * services, and asks for permission and GPS, which leads to startLocationClient. Each fix reaches
 * handleLocation, which centres the map, draws an animated marker, saves the position and
 * schedules a 3-minute poll, then stops the client. Orientation changes and the GPS settings
 * screen restart the client, and handleLocation accepts those fixes through isLocateRequested. A
 * friend lookup runs through permission, privacy, validation and payment checks, and its answer
 * comes back as an EventBus event handled by requestFriend.
 */
package com.quaneren.phonelocation.fragment;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomControls;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.NetworkUtil;
import com.baidu.mapapi.animation.AlphaAnimation;
import com.baidu.mapapi.animation.Animation;
import com.baidu.mapapi.animation.AnimationSet;
import com.baidu.mapapi.animation.RotateAnimation;
import com.baidu.mapapi.animation.ScaleAnimation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.model.LatLng;
import com.quaneren.phonelocation.ILocationService;
import com.quaneren.phonelocation.activity.AddFriendActivity;
import com.quaneren.phonelocation.activity.AddressActivity;
import com.quaneren.phonelocation.activity.PanoramaActivity;
import com.quaneren.phonelocation.activity.PayActivity;
import com.quaneren.phonelocation.net.net.ApiHomeQueryIsFriendResponse;
import com.quaneren.phonelocation.net.net.AppExecutors;
import com.quaneren.phonelocation.net.net.CacheUtils;
import com.quaneren.phonelocation.net.net.DataResponse;
import com.quaneren.phonelocation.net.net.HttpUtils;
import com.quaneren.phonelocation.net.net.common.CommonApiService;
import com.quaneren.phonelocation.net.net.common.dto.AddLocationDto;
import com.quaneren.phonelocation.net.net.common.dto.IsCityFreeDto;
import com.quaneren.phonelocation.net.net.common.dto.LastLocationDto;
import com.quaneren.phonelocation.net.net.common.dto.RequestFriendDto;
import com.quaneren.phonelocation.service.DaemonService;
import com.quaneren.phonelocation.service.PhoneLocationService;
import com.quaneren.phonelocation.util.SharePreferenceUtils;
import com.quaneren.phonelocation.wiget.XEditText;
import com.yxxinglin.xzid414301.R;

import app.dialog.AddHintDialog;
import app.dialog.DialogUtils;
import dialog.ShareDialog;

import app.phonelocation.lookup.AppSwitches;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import api.FriendApi;
import api.LocationApi;

import location.LocationHelper;

import sensor.OrientationSensor;

import utils.AppConfig;
import utils.ClipboardUtils;
import utils.NetworkUtils;
import utils.PermissionUtils;
import utils.ToastUtils;
import utils.ValidateUtils;

import java.util.Objects;

/**
 * Listens to four sources: map load and map status changes, location fixes, and orientation
 * changes. Only the location and orientation callbacks contain logic.
 */
public class HomeFragment extends BaseFragment implements BaiduMap.OnMapLoadedCallback, BDLocationListener, OrientationSensor.OrientationListener, BaiduMap.OnMapStatusChangeListener {


    /**
     * Polls the last known location every 3 minutes by re-posting message 0 to itself. The loop
     * only begins once handleLocation queues the first message, and it ends in onDestroy.
     */
    private Handler locationHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                LastLocationDto dto = new LastLocationDto();
                LocationApi.requestLastLocation(dto);
                // Re-posting from inside the handler keeps the loop running.
                locationHandler.sendEmptyMessageDelayed(0,3*60*1000);
            }

        }
    };
    /**
     * Stays null until startLocationClient runs. Each call to startLocationClient replaces it with
     * a new client.
     */
    private LocationClient mLocationClient;
    private BaiduMap mBaiduMap;
    private LocationClientOption mOption;
    /**
     * Stays true until the first fix is accepted, so the first fix is always handled. It also
     * makes the city check run only once.
     */
    private boolean isFirstLocate = true;
    private OrientationSensor orientationSensor;
    /**
     * Stays null until a fix is handled, so zoomToLocation does nothing before then and
     * panoramaClick can pass null.
     */
    private LatLng currentLatLng;  // 当前地位置
    /**
     * Written by handleLocation and onOrientationChanged, and compared against a 3-minute window
     * to decide when to locate again.
     */
    private long lastLocateTime=0;  // 上次定位时间
    /**
     * Set when a new fix is wanted after the first one, from an orientation restart or a return
     * from GPS settings. handleLocation clears it once the fix is used.
     */
    private boolean isLocateRequested=false;  //是否请求了定位
    /**
     * Requested with code 100, which onRequestPermissionsResult matches.
     */
    private static final String[] locationPermissions = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
    /**
     * Set from the input field in queryPhoneLocation and read later by requestAddFriend.
     */
    private String phoneNumber;
    /**
     * Replaced on every handled fix because the map is cleared first. The animation methods act on
     * whichever marker is current.
     */
    private Marker mMarker;
    private XEditText phoneInput;
    private MapView mapView = null;
    /**
     * Holds the last good coordinates and address, and serves as the fallback when a fix comes
     * back with zero coordinates.
     */
    private LocationHelper locationCache;
    private TextView locationText;
    /**
     * Non-null only while the service is bound. onResume and onStop skip their calls when it is
     * null.
     */
    private ILocationService locationService;
    private ServiceConnection locationConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder is cast directly, so the service's onBind must return an object
            // implementing ILocationService, or this throws ClassCastException.
            locationService = (ILocationService) service;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            locationService = null;
        }
    };
    /**
     * Limits the notice dialog in showPrivacyDialog to one showing per fragment instance.
     */
    private boolean isNoticeDue = true;


    /**
     * When the switch says no tip is needed, the callback runs at once. Otherwise it runs only
     * when the user confirms the dialog.
     */
    private void withPrivacyAgreed(PrivacyCallback callback) {
        if (!AppSwitches.shouldShowAddFriendTip()) {
            callback.onAgreed();
            return;
        }
        //隐私政策
        new DialogUtils.DialogBuilder(context, "温馨提示", "1、本软件适用于分享位置和守护家人朋友安全\n 2、本软件获取好友位置需先添加为好友，对方同意后您才能获取对方的位置、轨迹信息，若一方关闭软件后将无法获取位置 \n3、用户不得使用该软件非法获取他人隐私", "确定")
                .setCancelText("取消")
                .setCallback(new DialogUtils.DialogCallback() {
                    @Override
                    public void onConfirm() {
                        super.onConfirm();
                        callback.onAgreed();
                    }
                }).show(false);
    }

    interface PrivacyCallback {
        void onAgreed();
    }

    /**
     * Does nothing before the first fix. Afterwards it animates the map back to the last position
     * at zoom 18.
     */
    private void zoomToLocation() {
        if (currentLatLng != null && mBaiduMap != null) {
            MapStatus.Builder builder = new MapStatus.Builder();
            builder.target(currentLatLng).zoom(18.0f);
            mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
        }
    }

    /**
     * Checks the input in order: not empty, a valid phone number, not the logged-in user's own
     * name. The first failure shows an error and stops before any request is sent.
     */
    private void queryPhoneLocation() {
        phoneNumber = phoneInput.getText().toString();
        if (TextUtils.isEmpty(phoneNumber)) {
            phoneInput.setError("输入号码");
            return;
        }
        if (!ValidateUtils.isPhoneNumber(phoneNumber)) {
            phoneInput.setError("请输入正确手机号码");
            return;
        }
        if (phoneNumber.equals(CacheUtils.getLoginData().getUserName())) {
            ToastUtils.show(context, "请勿定位本用户号码");
            return;
        }
        requestAddFriend();
    }

    /**
     * Returns an empty string when the manager or connection info is missing. Any surrounding
     * quotes in the SSID are removed later, in handleLocation.
     */
    private String getWifiSsid() {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = null;
        if (wifiManager != null) {
            wifiInfo = wifiManager.getConnectionInfo();
        }
        String wifiSsid = "";
        if (wifiInfo != null) {
            wifiSsid = wifiInfo.getSSID();
        }
        return wifiSsid;
    }

    /**
     * Uses request code 2001, and onActivityResult rechecks permissions on return. If no activity
     * can open the screen, the exception is only printed.
     */
    private void openAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri packageURI = Uri.fromParts("package", context.getPackageName(), null);
        intent.setData(packageURI);
        try {
            startActivityForResult(intent, 2001);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runtime permission checks exist only from API 23 (M). On older releases the permissions are
     * granted at install, so the client starts directly.
     */
    private void setupLocation() {
        hideZoomControls();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestLocationPermission();
        } else {
            startLocationClient();
        }
    }

    /**
     * Both coarse and fine location must be granted. Having only one of them counts as missing.
     */
    private boolean hasLocationPermissions() {
        return ContextCompat.checkSelfPermission(context,
                Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(context,
                        Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Starts the chain: privacy consent, then queryPhoneLocation's validation, then
     * requestAddFriend.
     */
    private void checkAndAddFriend() {
        withPrivacyAgreed(() -> queryPhoneLocation());
    }

    /**
     * Unpaid users are sent to PayActivity and no query is made. The query result arrives
     * asynchronously as an ApiHomeQueryIsFriendResponse event.
     */
    private void requestAddFriend() {
        if (!ValidateUtils.isPaid()) {
            startActivity(new Intent(context, PayActivity.class));
            return;
        }
        RequestFriendDto requestFriendDto = new RequestFriendDto().setOtherUserName(phoneNumber);
        FriendApi.queryIsFriend(requestFriendDto);
    }

    /**
     * Hides the map view's child at index 1, but only if it is an ImageView or ZoomControls.
     * onResume calls this again so the control stays hidden.
     */
    private void hideZoomControls() {
        View child = mapView.getChildAt(1);
        if (child != null && (child instanceof ImageView || child instanceof ZoomControls)) {
            child.setVisibility(View.INVISIBLE);
        }
        mapView.showZoomControls(false);
    }

    /**
     * Runs only on API 23 and above. The dialog has no cancel button, and confirming opens
     * location settings with code 2002. onActivityResult calls this again until GPS is on.
     */
    private void checkGpsEnabled() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !ClipboardUtils.isGpsEnabled(context)) {
            new DialogUtils.DialogBuilder(context, "提示", "您的GPS未打开，不能使用功能，请您打开GPS", "我知道了")
                    .hideCancel()
                    .setCallback(new DialogUtils.DialogCallback() {
                        @Override
                        public void onCancel() { }

                        @Override
                        public void onConfirm() {
                            startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 2002);
                        }
                    }).show(false);
        }
    }

    /**
     * Example: with save_time 120000 ms before now, the difference is under 180000, so nothing is
     * sent unless IS_FIRST_SAVE is true.
     */
    private void saveLocation(double latitude, double longitude, String wifiSsid, String phone, String addressStr) {
        // Uploads are throttled to one per 3 minutes. IS_FIRST_SAVE set to true forces a single
        // upload regardless of the timer.
        boolean isTimeExceed = (long) SharePreferenceUtils.get("save_time", 0L) < System.currentTimeMillis() - 180000;
        boolean isFirstSave = (boolean) SharePreferenceUtils.get("IS_FIRST_SAVE", false);
        if (isTimeExceed || isFirstSave) {
            // This exact coordinate pair is dropped before save_time is updated, so the next fix
            // can still upload.
            if (longitude == 116.403963 && latitude == 39.915119) {
                return;
            }
            AddLocationDto dto = new AddLocationDto()
                    .setAddress(addressStr)
                    .setLatituide(latitude)
                    .setLogituide(longitude)
                    .setNetName(wifiSsid);
            LocationApi.addLocation(dto);
            // The timestamp is written only after the upload call, which restarts the 3-minute
            // window.
            SharePreferenceUtils.put("save_time", System.currentTimeMillis());
            SharePreferenceUtils.put("IS_FIRST_SAVE", false);
        }
    }

    /**
     * The HTTP call is synchronous, so it runs on the network executor. The answer is stored under
     * save_is_city_free for other code to read.
     */
    private void checkCityFree(String cityName) {
        if (TextUtils.isEmpty(cityName)) {
            return;
        }

        IsCityFreeDto dto = new IsCityFreeDto(cityName);

        AppExecutors.runNetworkIO(new Runnable() {
            @Override
            public void run() {
                DataResponse<Boolean> result = HttpUtils.getInstance().getService(CommonApiService.class)
                        .isCityFree(dto);
                // A null response leaves the stored flag unchanged. The notice dialog is still
                // requested either way.
                if (result != null) {
                    SharePreferenceUtils.put("save_is_city_free", result.getData());
                }
                // Called from the background thread; showPrivacyDialog moves itself onto the UI
                // thread.
                showPrivacyDialog();
            }
        });
    }

    private void showShareDialog() {
        ShareDialog dialog = new ShareDialog(context);
        dialog.show();
    }

    /**
     * Confirming opens AddFriendActivity with the input field read again and trimmed, rather than
     * the stored phoneNumber.
     */
    private void showAddFriendDialog() {

        // 请先添加对方未好友
        new DialogUtils.DialogBuilder(context, "提示", "请先添加对方未好友", "添加").setCancelText("取消").setCallback(new DialogUtils.DialogCallback() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onConfirm() {
                AddFriendActivity.start(context, phoneInput.getText().toString().trim());
            }
        }).show(false);
    }

    /**
     * Only the first fix, or one asked for through isLocateRequested, is processed. Every other
     * fix just falls through to stopping the client.
     */
    private void handleLocation(BDLocation location) {
        if (isFirstLocate || isLocateRequested) {
            currentLatLng = new LatLng(location.getLatitude(), location.getLongitude());
            lastLocateTime = System.currentTimeMillis();
            // Zero or Double.MIN_VALUE coordinates count as no fix, and the cached coordinates are
            // used instead. If the cache is also zero, returning here skips the stop below, so the
            // client keeps reporting and the next fix is tried with the flags unchanged.
            if (currentLatLng == null || currentLatLng.latitude == 0 || currentLatLng.longitude == 0 || currentLatLng.latitude == Double.MIN_VALUE || currentLatLng.longitude == Double.MIN_VALUE) {
                if (locationCache.getLatitude() == 0 || locationCache.getLongitude() == 0)
                    return;
                // Taking the cached fallback also triggers the one-time notice dialog.
                showPrivacyDialog();
                currentLatLng = new LatLng(locationCache.getLatitude(), locationCache.getLongitude());
            }

            MapStatus.Builder builder = new MapStatus.Builder();
            builder.target(currentLatLng).zoom(18.0f);
            mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));

            // Caching every accepted position means a later bad fix falls back to the latest good
            // one.
            locationCache.setLatitude(currentLatLng.latitude);
            locationCache.setLongitude(currentLatLng.longitude);

            // Only a non-empty address replaces the cached one, so a fix without an address keeps
            // the previous one.
            if (location.getAddrStr() != null && !location.getAddrStr().equals("")) {
                locationCache.setAddress(location.getAddrStr());
            }

            String wifiName;
            // On Wi-Fi the network name is the SSID; otherwise NetworkUtils supplies a name for
            // the current connection.
            if (NetworkUtil.isWifiConnected(context)) {
                wifiName = getWifiSsid();
            } else {
                wifiName = NetworkUtils.getNetworkName(context);
            }
            Log.e("networkName", wifiName);
            // Removes quote characters, so "\"Home\"" becomes Home.
            wifiName = wifiName.replaceAll("\"", "");
            String phone = CacheUtils.getUserPassword().getUserName();

            //构建Marker图标
            BitmapDescriptor bitmap = BitmapDescriptorFactory
                    .fromResource(R.mipmap.location_icon);
            //构建MarkerOption，用于在地图上添加Marker
            MarkerOptions markerOption = new MarkerOptions()
                    .position(currentLatLng)
                    .icon(bitmap);
            //在地图上添加Marker，并显示
            mBaiduMap.clear();
            // The map was just cleared, so this marker is the only overlay left.
            mMarker = (Marker) mBaiduMap.addOverlay(markerOption);
            // Builds a pulse in which the marker scales from 0.5 to 1 and fades in over 500 ms,
            // restarting repeatedly.
            AnimationSet animationSet = new AnimationSet();
            ScaleAnimation scaleAnimation = new ScaleAnimation(0.5f, 1);
            AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
            scaleAnimation.setRepeatMode(Animation.RepeatMode.RESTART);
            scaleAnimation.setDuration(500);
            scaleAnimation.setRepeatCount(Integer.MAX_VALUE);
            alphaAnimation.setRepeatMode(Animation.RepeatMode.RESTART);
            alphaAnimation.setDuration(500);
            alphaAnimation.setRepeatCount(Integer.MAX_VALUE);
            animationSet.addAnimation(scaleAnimation);
            animationSet.addAnimation(alphaAnimation);
            mMarker.setAnimation(animationSet);
            mMarker.startAnimation();
            // The city check runs once per fragment instance, keyed on province + city. A missing
            // part counts as empty, so a fix without address data sends no check.
            if (isFirstLocate) {
                isFirstLocate = false;
                checkCityFree(Objects.toString(location.getProvince(), "") + Objects.toString(location.getCity(), ""));
            }
            // Receives the possibly cached coordinates. The address comes from this fix and may be
            // null.
            saveLocation(currentLatLng.latitude, currentLatLng.longitude, wifiName, phone, location.getAddrStr());
            isLocateRequested = false;
            // Removing pending messages first leaves a single pending poll, so each handled fix
            // restarts the 3-minute countdown.
            locationHandler.removeMessages(0);
            locationHandler.sendEmptyMessageDelayed(0,3*60*1000);
            // Gives the same marker a rotation animation right after the pulse is started.
            startMarkerRotation();
        }

        // Runs for ignored fixes too, so with the 1000 ms scan span only one delivery is acted on
        // per start.
        mLocationClient.stop();
    }

    /**
     * Can be reached from the network executor, so the work is posted to the UI thread. It does
     * nothing when the fragment is detached, when charging is enabled, or after the first showing.
     */
    private void showPrivacyDialog() {
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (AppSwitches.isChargeEnabled()) {
                    return;
                }
                if (isNoticeDue) {
                    isNoticeDue = false;
                    // Neither button does anything; the dialog only informs.
                    new AddHintDialog(getContext())
                            .setOkText("确定")
                            .setCancelText("取消")
                            .setMessageText("1、本软件适用于分享位置和守护家人朋友安全\n 2、本软件获取好友位置需先添加为好友，对方同意后您才能获取对方的位置、轨迹信息，若一方关闭软件后将无法获取位置\n 3、用户不得使用该软件非法获取他人隐私")
                            .setListener(new AddHintDialog.HintDialogListener() {
                                @Override
                                public void onCancel() {

                                }

                                @Override
                                public void onOk() {
                                }
                            }).show();
                }
            }
        });
    }

    /**
     * Spins the marker through a full turn every 2000 ms, repeating. It does nothing when no
     * marker has been placed yet.
     */
    private void startMarkerRotation() {
        //创建旋转动画
        RotateAnimation rotateAnima = new RotateAnimation(0, 360);
        rotateAnima.setDuration(2000);
        rotateAnima.setRepeatMode(Animation.RepeatMode.RESTART);
        rotateAnima.setRepeatCount(Integer.MAX_VALUE);
        if (mMarker != null) {
            mMarker.setAnimation(rotateAnima);
            mMarker.startAnimation();
        }

    }
    /**
     * 开启定位功能
     */
    public void startLocationClient() {
        // Called from setupLocation, the permission result and the app-settings return, and each
        // call builds and registers a new client. mBaiduMap must already exist, so initViews has
        // to run first.
        mLocationClient = new LocationClient(context.getApplicationContext());     //声明LocationClient类
        mOption = new LocationClientOption();
        mOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 可选，设置定位模式，默认高精度，LocationMode.Hight_Accuracy：高精度；LocationMode. Battery_Saving：低功耗；LocationMode. Device_Sensors：仅使用设备；
        mOption.setCoorType("bd09ll");//可选，默认gcj02，设置返回的定位结果坐标系，如果配合百度地图使用，建议设置为bd09ll;
        mOption.setOpenGps(true);
        // Asks for a fix every 1000 ms; handleLocation stops the client after one delivery, and
        // later starts resume it.
        mOption.setScanSpan(1000);
        mOption.setIsNeedAltitude(true);
        mOption.setIsNeedAddress(true);//可选，设置是否需要地址信息，默认不需要
        mLocationClient.setLocOption(mOption);
        mLocationClient.registerLocationListener(this);
        // NORMAL mode with direction enabled and a null marker, which leaves the map's default
        // my-location icon.
        MyLocationConfiguration config = new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL, true, null);
        mBaiduMap.setMyLocationConfiguration(config);
        mLocationClient.start();
    }

    /**
     * Must run before setupLocation and startLocationClient, which use mapView and mBaiduMap. The
     * three buttons send their clicks to onClick.
     */
    public void initViews(View view) {
        TextView header=view.findViewById(R.id.toolbar_title);
        header.setText("位置");
        LinearLayout llBottom = view.findViewById(R.id.llBottom);
        phoneInput = view.findViewById(R.id.etPhone);
        locationText = (TextView) view.findViewById(R.id.tvLocation);
        locationText.setOnClickListener(this);
        view.findViewById(R.id.againLocation).setOnClickListener(this);
        view.findViewById(R.id.share).setOnClickListener(this);
        view.findViewById(R.id.addressQuery).setOnClickListener(this);
        mapView = (MapView) view.findViewById(R.id.bmapView);  // 地图控件
        mBaiduMap = mapView.getMap();
        mBaiduMap.setMyLocationEnabled(true);
        mBaiduMap.setIndoorEnable(false);
        mBaiduMap.setOnMapLoadedCallback(this);
        mBaiduMap.setOnMapStatusChangeListener(this);
        orientationSensor = new OrientationSensor(context);
        orientationSensor.setOnOrientationListener(this);
        locationCache = new LocationHelper(context);
    }

    @Override
    public void onMapLoaded() {
    }

    /**
     * If permission is missing, only the dialog is shown and the callback is dropped, so the user
     * has to tap again after granting.
     */
    public void withLocationPermission(PermissionCallback callback) {
        if (hasLocationPermissions()) {
            callback.onGranted();
        } else {
            showPermissionDialog();
        }
    }

    public interface PermissionCallback {
        void onGranted();
    }

    /**
     * Confirming requests both location permissions with code 100, which
     * onRequestPermissionsResult handles.
     */
    public void showPermissionDialog() {
        new DialogUtils.DialogBuilder(context, "温馨提示",
                "您未授予定位权限，功能无法使用，请您授予权限", "授权")
                .setCancelText("取消")
                .setCallback(new DialogUtils.DialogCallback() {
                    @Override
                    public void onConfirm() {
                        requestPermissions(locationPermissions, 100);
                    }
                }).show(false);
    }

    /**
     * Without both permissions the user sees the explanation dialog; with them, the client starts.
     */
    public void requestLocationPermission() {
        // 检查是否已经拥有定位权限
        boolean hasLocationPermission = hasLocationPermissions();

        if (!hasLocationPermission) {
            // 如果未授权，则弹出提示框
            boolean isUserReject = (boolean) SharePreferenceUtils.get("isUserReject", false);
            if (isUserReject) {
                showPermissionDialog();
            } else {
                showPermissionDialog();
            }
        } else {
            // 如果已授权，执行相应操作
            startLocationClient();
        }
    }

    /**
     * Sensor events serve as a timer. Example: after a fix at t, a change at t+181 s restarts the
     * client and marks the fix as requested, while a change at t+179 s does nothing.
     */
    @Override
    public void onOrientationChanged(float angle) {
        if (mLocationClient != null && System.currentTimeMillis() - lastLocateTime > 3 * 60 * 1000) {
            lastLocateTime = System.currentTimeMillis();
            mLocationClient.start();
            isLocateRequested = true; // 标记为已请求定位
        }
    }

    /**
     * Code 2002 returns from location settings and code 2001 from the app details screen.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2002) {
            if (ClipboardUtils.isGpsEnabled(context)) {
                // Marks the next fix as wanted, because the first-fix flag may already be spent.
                isLocateRequested = true;
                if (mLocationClient != null) {
                    mLocationClient.start();
                }
            } else {
                checkGpsEnabled();
            }
        } else if (requestCode == 2001) {
            if (hasLocationPermissions()) {
                startLocationClient();
            }
        }
    }

    /**
     * Location, re-centre and share run only with location permission; the address query opens
     * without any check.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvLocation:
                withLocationPermission(() -> checkAndAddFriend());
                break;
            case R.id.againLocation:
                withLocationPermission(() -> zoomToLocation());
                break;
            case R.id.share:
                withLocationPermission(() -> showShareDialog());
                break;
            case R.id.addressQuery:
                AddressActivity.start(context, true, "");
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        // Registration here pairs with unregistration in onDestroyView. The requestFriend
        // subscriber only receives events in between.
        EventBus.getDefault().register(this);
        initViews(view);
        // Both services are started so they keep running on their own, and PhoneLocationService is
        // also bound through the application context to obtain locationService.
        context.startService(new Intent(context, DaemonService.class));
        context.startService(new Intent(context, PhoneLocationService.class));
        context.getApplicationContext().bindService(new Intent(context, PhoneLocationService.class), locationConnection, Context.BIND_AUTO_CREATE);
        AppConfig.init(context);
        setupLocation();
        checkGpsEnabled();
        return view;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    /**
     * The handler is emptied and then nulled.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        // The client is stopped and lets go of this fragment, so no late fix reaches it.
        if (mLocationClient != null) {
            mLocationClient.stop();
            mLocationClient.unregisterLocationListener(this);
        }
        if (locationHandler != null) {
            locationHandler.removeCallbacksAndMessages(null);
        }
        // Nulling the handler here means a fix that still reached handleLocation after this would
        // hit a null handler.
        locationHandler = null;
    }

    /**
     * Stopping the sensor also stops the orientation-driven restarts while paused.
     */
    @Override
    public void onPause() {
        mapView.onPause();
        orientationSensor.stop();
        super.onPause();
    }

    /**
     * Ignores null fixes and fixes that arrive after the map view is gone.
     */
    @Override
    public void onReceiveLocation(BDLocation bdLocation) {
        if (bdLocation == null || mapView == null) {
            return;
        }

         handleLocation(bdLocation);
    }

    /**
     * A denial stores isUserReject and offers a button to the app details screen, whose return is
     * handled under code 2001.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == 100) {
            if (PermissionUtils.isAllGranted(grantResults)) {
                startLocationClient();
            } else {
                // 授权失败，记录用户拒绝，下次进来弹框提示
                SharePreferenceUtils.put("isUserReject", true);
                new DialogUtils.DialogBuilder(context, "权限提示", "授权失败，请开启定位权限，否则无法使用该功能", "去设置")
                        .setCancelText("取消")
                        .setCallback(new DialogUtils.DialogCallback() {
                            @Override
                            public void onConfirm() {
                                openAppSettings();
                            }
                        }).show(true);
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * While the fragment is visible, the bound service is told to stop its requests; onStop tells
     * it to start them again.
     */
    @Override
    public void onResume() {
        mapView.onResume();
        if (locationService!=null) {
            try {
                locationService.stopRequest();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        orientationSensor.start();
        hideZoomControls();
        super.onResume();
    }


    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        mapView.onSaveInstanceState(bundle);
    }




    @Override
    public void onStop() {
        super.onStop();
        if (locationService!=null) {
            try {
                locationService.startRequest();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Passes currentLatLng, which is null until the first fix is handled.
     */
    public void panoramaClick(View view) {
        PanoramaActivity.start(context, currentLatLng);
    }

    /**
     * Handles the reply to FriendApi.queryIsFriend on the main thread, and only while registered
     * between onCreateView and onDestroyView.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void requestFriend(ApiHomeQueryIsFriendResponse event) {
        // A successful reply leads to the add-friend dialog.
        if (event.success()) {
            showAddFriendDialog();
        } else {
            // Code 101 means the other person has not installed or registered, and a per-user
            // firstFree flag is stored. Its cancel button, labelled share, runs
            // AppConfig.shareApp.
            if (event.getCode() == 101) {
                SharePreferenceUtils.put("firstFree" + CacheUtils.getLoginData().getUserName(), true);
                new DialogUtils.DialogBuilder(context, "温馨提示", "对方未安装注册本软件，守护家人和好友，请先给对方安装。", "知道了").setCancelText("分享软件").setCallback(new DialogUtils.DialogCallback() {
                    @Override
                    public void onCancel() {
                        AppConfig.shareApp(getActivity());
                    }

                    @Override
                    public void onConfirm() {

                    }
                }).show(false);
            } else if (event.getCode() == 102) {
                // Code 102 means the person is already a friend. Any other code shows the server's
                // message.
                ToastUtils.show(getActivity(), "对方已在好友列表，请去朋友界面查看");
            } else {
                Toast.makeText(context, event.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }


    /**
     * The map status callbacks are required by the listener interface and are left empty.
     */
    @Override
    public void onMapStatusChangeStart(MapStatus mapStatus) {

    }

    @Override
    public void onMapStatusChangeStart(MapStatus mapStatus, int reason) {

    }

    @Override
    public void onMapStatusChange(MapStatus mapStatus) {

    }

    @Override
    public void onMapStatusChangeFinish(MapStatus mapStatus) {

    }
}
