/*
 * Map screen that finds where a phone number is registered and marks it. NumberAddressQuery
 * resolves the number to province, city, area and type. The city is then geocoded through Baidu's
 * web geocoder on a worker thread, and the result centers the Baidu map with a marker and fills
 * the detail views. The worker reaches the UI only through AddressHandler messages, and onDestroy
 * clears the handler so later posts stop. A query starts on its own when a number is passed to
 * start, or from the query button when the search panel is shown.
 */
package com.quaneren.phonelocation.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomControls;

import com.baidu.lbsapi.panoramaview.PanoramaViewListener;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.google.gson.Gson;
import com.quaneren.phonelocation.bean.NumberAddressBean;
import com.quaneren.phonelocation.bean.PhoneAddressBean;
import com.quaneren.phonelocation.net.net.common.vo.LocationHistory;
import com.yxxinglin.xzid414301.R;

import java.lang.ref.WeakReference;

import app.phonelocation.lookup.HttpFetcher;

import app.phonelocation.lookup.NumberAddressQuery;

import location.LocationHelper;

import utils.AppConfig;
import utils.NetworkUtils;
import utils.ToastUtils;
import utils.ValidateUtils;

/**
 * 展示地图的界面
 */
public class AddressActivity extends BaseActivity implements BaiduMap.OnMapStatusChangeListener, PanoramaViewListener, BaiduMap.OnMapLoadedCallback {

    private MapView mapView = null;
    private BaiduMap baiduMap = null;
    /**
     * Point to center on. The geocoder thread sets it, and displayLocation replaces it with the
     * device's position when it is null or zero.
     */
    private LatLng latLng=null;
    /**
     * Built only from a successful geocode. Without it, displayLocation moves the map but adds no
     * marker or details.
     */
    private LocationHistory locationHistory;
    /**
     * Filled by queryAddress and read by displayLocation for the province, city, area and type
     * texts.
     */
    private NumberAddressBean addressBean;
    /**
     * Null after onDestroy; the worker thread checks it before posting.
     */
    private AddressHandler handler;
    private View rootLayout;
    private EditText phoneInput;
    private TextView queryButton;
    private View dataView;
    private View noDataView;
    private TextView phoneText;
    private TextView addressText;
    private TextView areaText;
    private TextView simTypeText;
    /**
     * Comes from the "show_details" extra. False hides the search panel and clears the title.
     */
    private boolean showDetails;
    private String queryPhone;

    private static class AddressHandler extends Handler {
        /**
         * Held weakly so queued messages do not keep a destroyed activity alive. Messages for a
         * collected activity are dropped.
         */
        WeakReference<AddressActivity> activityRef;

        private AddressHandler(AddressActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            AddressActivity activity = activityRef.get();
            if (activity == null) return;
            // 3 shows the progress dialog, 4 dismisses it, 6 draws the result, 7 asks whether to
            // fall back to the home-area city, and 8 toasts that no home area was found.
            switch (msg.what) {
                case 3:
                    activity.showLoading();
                    break;
                case 4:
                    activity.dismissProgressDialog();
                    break;
                case 6:
                    activity.updateView();
                    break;
                case 7:
                    activity.showConfirmDialog();
                    break;
                case 8:
                    ToastUtils.show(activity, "无法找到该号码归属地！");
                    break;
            }
        }
    }

    /**
     * The number travels under the "extra_bean" key, which initViews reads back.
     */
    public static void start(Context context, boolean showDetails, String queryPhone) {
        Intent intent = new Intent(context, AddressActivity.class);
        intent.putExtra("show_details", showDetails);
        intent.putExtra("extra_bean", queryPhone);
        context.startActivity(intent);
    }

    /**
     * Not cancelable, so the user must choose: locate the number's home-area city, or close the
     * screen.
     */
    private void showConfirmDialog() {
        new AlertDialog
                .Builder(this)
                .setTitle("提示")
                .setMessage("该号码未使用过本软件，无法精确定位，是否定位到该号码归属地？")
                .setPositiveButton("定位归属地", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Looks up the city on the UI thread and geocodes it.
                        NumberAddressBean bean = NumberAddressQuery.queryNumberAddress(queryPhone, currentActivity.getPackageName());
                        geocodeOnline(bean.getCity(), queryPhone);
                        dialog.dismiss();
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        }).setCancelable(false)
                .create()
                .show();
    }

    /**
     * Without a network the screen closes. Otherwise it shows loading and fetches on a new thread,
     * and the worker returns early if the activity was destroyed in between.
     */
    private void geocodeOnline(final String address, final String phone) {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            Toast.makeText(this, "请连接网络", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        if (handler == null) return;
        handler.sendEmptyMessage(3);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (handler == null) return;
                    // The query is built from the city name, the BAIDUKEY metadata value and a
                    // fixed city parameter.
                    String url = "http://api.map.baidu.com/geocoder?address=" + address + "&output=json&key=" + AppConfig.getMetaString("BAIDUKEY") + "&city=%E5%8C%97%E4%BA%AC%E5%B8%82";
                    String json = HttpFetcher.fetchPage(url);
                    PhoneAddressBean phoneAddressBean = new Gson().fromJson(json, PhoneAddressBean.class);
                    // Loading is dismissed as soon as a reply parses. If the status is not "OK" or
                    // the result is null, nothing else is sent, so the map stays as it was and no
                    // toast shows.
                    handler.sendEmptyMessage(4);
                    if (phoneAddressBean != null && phoneAddressBean.getResult() != null && "OK".equalsIgnoreCase(phoneAddressBean.getStatus())) {
                        phoneAddressBean.getResult().setPhoneNumber(phone);
                        PhoneAddressBean.ResultBean.LocationBean location = phoneAddressBean.getResult().getLocation();
                        // The coordinates are written on the worker thread and read on the UI
                        // thread once message 6 arrives.
                        locationHistory = new LocationHistory().setLatituide(location.getLat()).setLogituide(location.getLng()).setUserName(phone).setAddress(address);
                        latLng = new LatLng(locationHistory.getLatituide(), locationHistory.getLogituide());
                        handler.sendMessage(handler.obtainMessage(6, address));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (handler != null) {
                        handler.sendEmptyMessage(4);
                        handler.sendEmptyMessage(8);
                    }
                }
            }
        }).start();
    }

    /**
     * Runs the local home-area lookup on the UI thread and geocodes its city. handler must already
     * exist, which is why initViews creates it first.
     */
    private void queryAddress() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            Toast.makeText(currentActivity, "请连接网络", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        handler.sendEmptyMessage(3);
        addressBean = NumberAddressQuery.queryNumberAddress(queryPhone, currentActivity.getPackageName());
        geocodeOnline(addressBean.getCity(), queryPhone);
    }

    /**
     * Treats the map view's second child as its zoom widget and hides it only if it is an
     * ImageView or ZoomControls. It then turns the built-in zoom controls off.
     */
    private void hideZoomControls() {
        View zoomView = mapView.getChildAt(1);
        if (zoomView != null
                && (zoomView instanceof ImageView || zoomView instanceof ZoomControls)) {
            zoomView.setVisibility(View.INVISIBLE);
        }
        mapView.showZoomControls(false);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_address;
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
            @Override
            public void run() {
            }
        });
    }

    @Override
    public void onLoadPanoramaError(String error) {
        // Posted to the UI thread, so the toast shows there whatever thread the panorama callback
        // runs on.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(AddressActivity.this, "加载错误，该位置没有街景图", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onMapLoaded() {
        // Called once the map has loaded, when its child views exist.
        hideZoomControls();
    }

    @Override
    public void onMapStatusChange(MapStatus mapStatus) {
    }

    @Override
    public void onMapStatusChangeFinish(MapStatus mapStatus) {
    }

    @Override
    public void onMapStatusChangeStart(MapStatus mapStatus) {
    }

    @Override
    public void onMapStatusChangeStart(MapStatus mapStatus, int reason) {
    }

    @Override
    public void onMessage(String msgName, int msgType) {
    }

    @Override
    public void onMoveEnd() {
    }

    @Override
    public void onMoveStart() {
    }

    @Override
    protected void onPause() {
        // MapView is paused before the activity and resumed before it, which keeps it in step with
        // the activity lifecycle.
        mapView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        mapView.onResume();
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void initViews() {
        // Created first because queryAddress, called at the end of this method, posts to it.
        handler = new AddressHandler(this);
        showBackButton();
        rootLayout = findViewById(R.id.relativeLayout);
        phoneText = findViewById(R.id.tvPhone);
        addressText = findViewById(R.id.tvAddressText);
        areaText = findViewById(R.id.tvAreaText);
        simTypeText = findViewById(R.id.tvSIMTypeText);
        phoneInput = findViewById(R.id.etPhone);
        queryButton = findViewById(R.id.tvQuery);
        dataView = findViewById(R.id.addressData);
        noDataView = findViewById(R.id.notDataHint);
        queryButton.setOnClickListener(this);
        if (getIntent() != null) {
            showDetails = getIntent().getBooleanExtra("show_details", false);
            queryPhone = getIntent().getStringExtra("extra_bean");
        }
        rootLayout.setVisibility(showDetails ? View.VISIBLE : View.GONE);
        setTitle(showDetails ? "归属地查询" : "");
        mapView = (MapView) findViewById(R.id.bmapView);
        baiduMap = mapView.getMap();
        // The my-location layer and indoor maps are off, and load and status callbacks go to this
        // activity.
        baiduMap.setMyLocationEnabled(false);
        baiduMap.setIndoorEnable(false);
        baiduMap.setOnMapLoadedCallback(this);
        baiduMap.setOnMapStatusChangeListener(this);
        if (!TextUtils.isEmpty(queryPhone)) {
            queryAddress();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tvQuery:
                String phone = phoneInput.getText().toString();
                // queryPhone changes only when the input passes isValidPhone.
                if (ValidateUtils.isValidPhone(currentActivity, phone)) {
                    queryPhone = phone;
                    showBackButton();
                    queryAddress();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        // Drops queued messages and nulls the handler, so the worker's later checks see null and
        // post nothing more.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        handler = null;
    }

    private void updateView() {
        displayLocation();
    }

    private void displayLocation() {
        if (handler == null) return;
        LocationHelper locationHelper = new LocationHelper(this);
        // A zero in either coordinate counts as missing, so the map falls back to LocationHelper's
        // device position.
        if (latLng == null || latLng.latitude == 0 || latLng.longitude == 0) {
            latLng = new LatLng(locationHelper.getLatitude(), locationHelper.getLongitude());
        }
        MapStatus.Builder builder = new MapStatus.Builder();
        // The map animates to this close-up zoom even when there is no locationHistory.
        builder.target(latLng).zoom(17.8f);
        baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));

        if (locationHistory == null) return;
        String name = locationHistory.getUserName();

        BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.mipmap.location_icon);
        MarkerOptions option = new MarkerOptions().position(latLng).icon(bitmap);
        // The previous query's marker is cleared first, so only this number is marked.
        baiduMap.clear();
        baiduMap.addOverlay(option);
        // The first result swaps the placeholder for the detail panel; later results leave it
        // visible.
        if(dataView.getVisibility()==View.GONE) {
            dataView.setVisibility(View.VISIBLE);
            noDataView.setVisibility(View.GONE);
        }
        phoneText.setText(name);
        addressText.setText(addressBean.getProvince()+" "+addressBean.getCity());
        areaText.setText(addressBean.getArea());
        // The carrier type is shown with a "中国" prefix.
        simTypeText.setText("中国"+addressBean.getType());
        hideKeyboard();
    }

    /**
     * Opens PanoramaActivity at the point last shown on the map.
     */
    public void panoramaClick(View view) {
        PanoramaActivity.start(this, latLng);
    }

}
