package com.quaneren.phonelocation.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomControls;

import com.baidu.lbsapi.panoramaview.PanoramaViewListener;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.panosdk.plugin.indoor.util.ScreenUtils;
import com.quaneren.phonelocation.net.net.common.dto.LastLocationDto;
import com.quaneren.phonelocation.net.net.common.vo.LocationHistory;
import com.yxxinglin.xzid414301.R;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import app.dialog.NaviDialog;

import java.lang.ref.WeakReference;
import java.sql.Timestamp;

import api.LocationApi;

import location.LocationHelper;

import utils.NetworkUtils;
import utils.TimeUtils;
import utils.ToastUtils;

public class LocationActivity extends BaseActivity implements
        BaiduMap.OnMapLoadedCallback, BaiduMap.OnMapStatusChangeListener, PanoramaViewListener {

    private MapView mapView = null;
    private BaiduMap baiduMap;

    private String phoneNumber;
    private LatLng latLng;
    private LocationHistory locationHistory;
    private LocationHandler handler;

    /**
     * Handler that drives the loading dialog and toasts on the main looper; holds the activity
     * only weakly so queued messages do not keep a destroyed activity alive.
     */
    private static class LocationHandler extends Handler {
        WeakReference<LocationActivity> activityRef;

        private LocationHandler(LocationActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            BaseActivity baseActivity = activityRef.get();
            // The activity may already be collected when a delayed message arrives; drop the
            // message then.
            if (baseActivity == null) {
                return;
            }
            // Message codes: 3 shows the loading dialog, 4 dismisses it, 8 shows the "number not
            // found" toast. Other codes are ignored.
            switch (msg.what) {
                case 3:
                    baseActivity.showLoading();
                    break;
                case 4:
                    baseActivity.dismissProgressDialog();
                    break;
                case 8:
                    ToastUtils.show(baseActivity, "无法找到该号码归属地！");
                    break;
            }
        }
    }

    /**
     * Launches this screen for one number; the number travels under the "extra_bean" key that
     * initViews reads back.
     */
    public static void start(Context context, String phoneNumber) {
        Intent intent = new Intent(context, LocationActivity.class);
        intent.putExtra("extra_bean", phoneNumber);
        context.startActivity(intent);
    }

    @Override
    public void initViews() {
        handler = new LocationHandler(this);

        // Registers for the LocationHistory reply posted by LocationApi; must happen before
        // requestLastLocation so the reply is not missed.
        EventBus.getDefault().register(this);
        if (getIntent() != null) {
            phoneNumber = getIntent().getStringExtra("extra_bean");
        }
        showBackButton();
        setTitle(phoneNumber);

        //获取地图控件引用
        mapView = (MapView) this.findViewById(R.id.bmapView);
        baiduMap = mapView.getMap();
        baiduMap.setMyLocationEnabled(false);
        //关闭室内图
        baiduMap.setIndoorEnable(false);
        baiduMap.setOnMapLoadedCallback(this);
        baiduMap.setOnMapStatusChangeListener(this);
        // Runs after handler is created, since requestLastLocation sends message 3 through it.
        requestLastLocation();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters from the event bus so a late reply does not reach a destroyed activity.
        EventBus.getDefault().unregister(this);
        mapView.onDestroy();
        if (handler != null) {
            // Clears pending loading messages; handler is then nulled, which updateMapStatus
            // checks to skip work after destruction.
            handler.removeCallbacksAndMessages(null);
        }
        handler = null;
    }

    /**
     * 获取最近一次位置
     *
     * @see #lastLocation(LocationHistory)
     */
    private void requestLastLocation() {
        // Without a network the screen cannot show anything, so it closes at once; the loading
        // dialog is never shown in that case.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            Toast.makeText(currentActivity, "请连接网络", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        handler.sendEmptyMessage(3);
        LastLocationDto dto = new LastLocationDto().setOtherUserName(phoneNumber);
        LocationApi.getLastLocation(dto);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_location;
    }

    /**
     * 显示位置在地图中央
     */
    private void updateMapStatus() {
        // handler is null only after onDestroy, so this stops map work on a destroyed activity.
        if (handler == null) {
            return;
        }
        LocationHelper locationHelper = new LocationHelper(this);
        // A zero latitude or longitude is treated as no position, and the map falls back to the
        // device's own location from LocationHelper.
        if (latLng == null || latLng.latitude == 0 || latLng.longitude == 0) {
            latLng = new LatLng(locationHelper.getLatitude(), locationHelper.getLongitude());
        }
        // 设置当前位置为地图中心。
        MapStatus mapStatus = new MapStatus.Builder()
                .target(latLng)
                .zoom(18)
                .build();
        MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mapStatus);
        baiduMap.animateMapStatus(mapStatusUpdate);

        // The map is still centred even without history; marker and info window need the history
        // record.
        if (locationHistory == null) {
            return;
        }
        Timestamp locationTime = locationHistory.getLocationTime();
        String timeText = "";
        // A null or zero timestamp leaves the time text empty rather than formatting the epoch.
        if (locationTime != null && locationTime.getTime() != 0) {
            timeText = TimeUtils.format(locationTime.getTime(), "yyyy-MM-dd HH:mm");
        }
        // 构建Marker图标
        BitmapDescriptor bitmap = BitmapDescriptorFactory
                .fromResource(R.mipmap.location_icon);
        // 构建MarkerOption，用于在地图上添加Marker
        OverlayOptions option = new MarkerOptions()
                .position(latLng).icon(bitmap);
        baiduMap.addOverlay(option);
        // 显示信息窗口
        if (locationHistory.getAddress() != null) {
            showInfoWindow(timeText);
        }

    }

    /**
     * 显示信息窗口
     */
    private void showInfoWindow(String time) {
        View markerView = LayoutInflater.from(currentActivity)
                .inflate(R.layout.infowindow_location, null, false);
        TextView addressView = (TextView) markerView.findViewById(R.id.tvAddress);
        TextView timeView = (TextView) markerView.findViewById(R.id.tvLocationTime);
        addressView.setText(locationHistory.getAddress());
        timeView.setText(time);
        //创建InfoWindow
        InfoWindow infoWindow = new InfoWindow(markerView, latLng,
                ScreenUtils.dip2px(-45, currentActivity));
        //显示InfoWindow
        baiduMap.showInfoWindow(infoWindow);
    }


    @Override
    public void onClick(View v) {
    }

    public void historyClick(View view) {
        HistoryActivity.start(this, phoneNumber, latLng);
    }

    public void naviClick(View view) {
        new NaviDialog(this)
                .setDestination(latLng)
                .show();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onResume() {
        // MapView must follow the activity lifecycle; it resumes before and pauses before the
        // superclass calls.
        mapView.onResume();
        super.onResume();
    }

    @Override
    protected void onPause() {
        mapView.onPause();
        super.onPause();
    }

    /**
     * Receives the last location reply on the main thread; the dialog is dismissed whether or not
     * a position was found.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void lastLocation(LocationHistory responseBean) {
        showLocation(responseBean);
        handler.sendEmptyMessage(4);
    }


    @Override
    public void onMapLoaded() {
        hideZoomControls();
    }

    @SuppressWarnings("ConstantConditions")
    private void hideZoomControls() {
        // 隐藏缩放按钮
        View zoom = mapView.getChildAt(1);
        if (zoom != null && (zoom instanceof ImageView || zoom instanceof ZoomControls)) {
            zoom.setVisibility(View.INVISIBLE); //隐藏缩放控件
        }
        mapView.showZoomControls(false); //将地图的缩放控件隐藏
    }

    private void showLocation(LocationHistory locationHistory) {
        // The negated comparisons also reject NaN; only strictly positive coordinates count as a
        // position, so zero or negative values show the no-location toast.
        if (locationHistory == null || !(locationHistory.getLatituide() > 0)
                || !(locationHistory.getLogituide() > 0)) {
            Toast.makeText(currentActivity, "抱歉，没有该号码位置信息！", Toast.LENGTH_SHORT)
                    .show();
            return;
        }
        this.locationHistory = locationHistory;
        // latLng is set before updateMapStatus so the map centres on the reported point rather
        // than the device position.
        this.latLng = new LatLng(this.locationHistory.getLatituide(), this.locationHistory.getLogituide());
        updateMapStatus();
    }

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

    public void panoramaClick(View view) {
        PanoramaActivity.start(this, latLng);
    }

    @Override
    public void onCustomMarkerClick(String key) {

    }

    @Override
    public void onDescriptionLoadEnd(String description) {

    }

    @Override
    public void onLoadPanoramaBegin() {

    }

    @Override
    public void onLoadPanoramaEnd(String json) {
        runOnUiThread(new Runnable() {
            public void run() {
            }
        });
    }

    @Override
    public void onLoadPanoramaError(String error) {
        // Panorama callbacks may arrive off the main thread, so the toast is posted to the UI
        // thread.
        runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(LocationActivity.this, "加载错误，该位置没有街景图", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onMessage(String msgName, int msgType) {

    }

    @Override
    public void onMoveStart() {

    }

    @Override
    public void onMoveEnd() {

    }

}
