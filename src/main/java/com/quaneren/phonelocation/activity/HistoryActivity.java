/*
 * Shows one person's location track for today, yesterday or the day before on a Baidu map.
 * initViews reads the phone number and starting point that start put in the intent, centres the
 * map and asks for today's history. The answer comes back as an EventBus event that is turned into
 * a list of points, drawn as a polyline with start and end markers, and framed by a zoom level
 * chosen from the start-to-end distance. The three day tabs map to day offsets 0, -1 and -2. The
 * MapView's lifecycle calls are forwarded from the Activity.
 */
package com.quaneren.phonelocation.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomControls;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.quaneren.phonelocation.net.net.common.dto.QueryLocationHistoryDto;
import com.quaneren.phonelocation.net.net.common.vo.LocationHistory;
import com.yxxinglin.xzid414301.R;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.ThreadMode;
import de.greenrobot.event.Subscribe;

import java.util.ArrayList;
import java.util.List;

import api.QueryClient;

import location.LocationHelper;

import utils.NetworkUtils;
import utils.TimeUtils;

public class HistoryActivity extends BaseActivity implements BaiduMap.OnMapLoadedCallback, BaiduMap.OnMapStatusChangeListener {
    /**
     * Sent as otherUserName in every history query.
     */
    private String phoneNumber;
    /**
     * Initial map centre; moveToCurrentLocation replaces it with this device's position when it is
     * null or has a zero coordinate.
     */
    private LatLng latLng;
    private MapView mapView = null;
    private BaiduMap baiduMap;
    private TextView dayOneView;
    private TextView dayTwoView;
    private TextView dayThreeView;

    /**
     * Text of the chosen tab, used in the toast shown when a day has no track; it starts as today
     * to match the first query.
     */
    private String selectedDayLabel = "今天";
    /**
     * Day offset now shown. It starts at 0 to match the query in initViews, so tapping the first
     * tab on entry does nothing.
     */
    private int selectedDayOffset = 0;

    /**
     * The LatLng is passed as a Parcelable extra and read back with getParcelableExtra in
     * initViews.
     */
    public static void start(Context context, String phoneNumber, LatLng latLng) {
        Intent intent = new Intent(context, HistoryActivity.class);
        intent.putExtra("phoneNumber", phoneNumber);
        intent.putExtra("latLng", latLng);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_history;
    }

    @Override
    public void initViews() {
        // Registered during onCreate and unregistered in onDestroy, so history results reach only
        // a live screen.
        EventBus.getDefault().register(this);
        showBackButton();
        setTitle("位置轨迹");

        if (getIntent() != null) {
            phoneNumber = getIntent().getStringExtra("phoneNumber");
            latLng = getIntent().getParcelableExtra("latLng");
        }

        mapView = (MapView) findViewById(R.id.bmapView);
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        baiduMap = mapView.getMap();
        baiduMap.setMyLocationEnabled(false);
        baiduMap.setIndoorEnable(false);
        // When the map finishes loading, onMapLoaded hides the zoom controls.
        baiduMap.setOnMapLoadedCallback(this);
        baiduMap.setOnMapStatusChangeListener(this);
        dayOneView = (TextView) findViewById(R.id.tvDay1);
        dayTwoView = (TextView) findViewById(R.id.tvDay2);
        dayThreeView = (TextView) findViewById(R.id.tvDay3);
        dayOneView.setOnClickListener(this);
        dayTwoView.setOnClickListener(this);
        dayThreeView.setOnClickListener(this);
        moveToCurrentLocation();
        // Today's query runs at once, and its result is handled later in historyEvent.
        queryHistory(TimeUtils.getDateByOffset(0));
    }

    /**
     * The map is cleared first, so the previous day's line and markers go away even when the new
     * day is empty; a null or empty list leaves a blank map and a toast.
     */
    private void drawTrack(List<LatLng> points) {
        baiduMap.clear();
        if (points != null && points.size() != 0) {
            // A failure while adding the polyline is printed and skipped, so the markers are still
            // drawn.
            try {
                // 添加线覆盖
                OverlayOptions ooPolyline = new PolylineOptions().width(13).color(getResources().getColor(R.color.colorPrimaryDark)).points(points);
                Polyline polyline = (Polyline) baiduMap.addOverlay(ooPolyline);
                polyline.setZIndex(3);
            } catch (Exception e) {
                e.printStackTrace();
            }

            //起始点
            LatLng startPoint = points.get(0);
            BitmapDescriptor startLocationIcon = BitmapDescriptorFactory.fromResource(R.mipmap.history_start_icon);
            OverlayOptions startLocationOverlay = new MarkerOptions()
                    .position(startPoint)
                    .icon(startLocationIcon)
                    .zIndex(8)
                    .draggable(true);
            //终点
            LatLng endPoint = points.get(points.size() - 1);
            BitmapDescriptor endLocationIcon = BitmapDescriptorFactory.fromResource(R.mipmap.history_end_icon);
            OverlayOptions endLocationOverlay = new MarkerOptions()
                    .position(endPoint)
                    .icon(endLocationIcon)
                    .zIndex(8)
                    .draggable(true);
            //添加起点和终点
            baiduMap.addOverlay(startLocationOverlay);
            baiduMap.addOverlay(endLocationOverlay);

            // The map is centred on the midpoint of the first and last points, not on the middle
            // of all the points.
            double latitude = (startPoint.latitude + endPoint.latitude) / 2;
            double longitude = (startPoint.longitude + endPoint.longitude) / 2;
            LatLng newLatLng = new LatLng(latitude, longitude);
            // The scales run from large to small. zoom counts the entries that are at least the
            // straight-line start-to-end distance.
            int[] range = new int[]{2000000, 1000000, 500000, 200000, 100000, 50000, 25000, 20000, 10000, 5000, 2000, 1000, 500, 100, 50, 20, 0};
            int zoom = 0;
            // The distance is truncated to whole metres before it is compared with the scale
            // table.
            int distance = (int) DistanceUtil.getDistance(startPoint, endPoint);
            for (int i = 0; i < range.length; i++) {
                if (range[i] < distance) {
                    break;
                }
                zoom++;
            }
            // For example, a 3000 m distance matches the ten entries from 2000000 down to 5000,
            // stops at 2000, and gives a zoom of 10 + 3 = 13. A 0 m distance matches all 17
            // entries and gives 20.
            MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newLatLngZoom(newLatLng, zoom + 3);
            baiduMap.animateMapStatus(mapStatusUpdate);
        } else {
            Toast.makeText(currentActivity, "没有找到" + selectedDayLabel + "位置轨迹", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Without a network, the screen shows a toast and closes, even when the query comes from a tab
     * change.
     */
    private void queryHistory(String day) {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            Toast.makeText(currentActivity, "请连接网络", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // The loading dialog stays open until historyEvent dismisses it.
        showLoading();
        QueryLocationHistoryDto queryLocationHistoryDto = new QueryLocationHistoryDto();
        queryLocationHistoryDto.setDay(day);
        queryLocationHistoryDto.setOtherUserName(phoneNumber);
        QueryClient.queryLocationHistory(queryLocationHistoryDto);
    }

    /**
     * Runs on the main thread. A null list only dismisses the dialog and leaves the previous track
     * on the map.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void historyEvent(List<LocationHistory> data) {
        dismissProgressDialog();
        if (data != null) {
            showHistory(data);
        }
    }

    /**
     * The label is read before selectDay, so a no-track toast names the tab that was tapped.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tvDay1:
                selectedDayLabel = dayOneView.getText().toString();
                selectDay(0);
                break;
            case R.id.tvDay2:
                selectedDayLabel = dayTwoView.getText().toString();
                selectDay(-1);
                break;
            case R.id.tvDay3:
                selectedDayLabel = dayThreeView.getText().toString();
                selectDay(-2);
                break;
        }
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

    @Override
    public void onMapLoaded() {
        // Runs after the map finishes loading, when its child views exist.
        hideZoomControls();
    }

    @Override
    protected void onDestroy() {
        // BaseActivity's cleanup runs first, then the MapView is destroyed.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        mapView.onDestroy();
    }

    @Override
    protected void onResume() {
        mapView.onResume();
        super.onResume();
    }

    @Override
    protected void onPause() {
        mapView.onPause();
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    /**
     * Only the MapView child at index 1 is hidden, and only when it is an ImageView or
     * ZoomControls; showZoomControls(false) runs in every case.
     */
    private void hideZoomControls() {
        View zoom = mapView.getChildAt(1);
        if (null != zoom
                && (zoom instanceof ImageView || zoom instanceof ZoomControls)) {
            zoom.setVisibility(View.INVISIBLE);
        }
        mapView.showZoomControls(false);
    }

    /**
     * All three tabs are first reset to the grey, unselected style, then the tab matching the
     * offset is highlighted; any other offset leaves none highlighted.
     */
    private void updateDayTabs(int offset) {
        dayOneView.setTextColor(Color.parseColor("#666666"));
        dayTwoView.setTextColor(Color.parseColor("#666666"));
        dayThreeView.setTextColor(Color.parseColor("#666666"));
        dayOneView.setBackgroundResource(R.drawable.background_click);
        dayTwoView.setBackgroundResource(R.drawable.background_click);
        dayThreeView.setBackgroundResource(R.drawable.background_click);
        if (offset == 0) {
            dayOneView.setTextColor(getResources().getColor(R.color.white));
            dayOneView.setBackgroundResource(R.drawable.oval_theme_selector);
        } else if (offset == -1) {
            dayTwoView.setTextColor(getResources().getColor(R.color.white));
            dayTwoView.setBackgroundResource(R.drawable.oval_theme_selector);
        } else if (offset == -2) {
            dayThreeView.setTextColor(getResources().getColor(R.color.white));
            dayThreeView.setBackgroundResource(R.drawable.oval_theme_selector);
        }
    }

    /**
     * Tapping the tab that is already selected sends no new query.
     */
    private void selectDay(int offset) {
        if (selectedDayOffset == offset) {
            return;
        }
        selectedDayOffset = offset;
        updateDayTabs(selectedDayOffset);
        queryHistory(TimeUtils.getDateByOffset(selectedDayOffset));
    }

    /**
     * The points keep the order of the server list, so its first and last entries become the start
     * and end markers.
     */
    private void showHistory(List<LocationHistory> data) {
        if (data != null) {
            List<LatLng> pointLatlng = new ArrayList<>();
            for (LocationHistory item : data) {
                LatLng currLatLng = new LatLng(item.getLatituide(), item.getLogituide());
                pointLatlng.add(currLatLng);
            }
            drawTrack(pointLatlng);
        }
    }

    /**
     * Falls back to this device's position when no usable point was passed, then animates to it at
     * zoom 18 before any track is drawn.
     */
    private void moveToCurrentLocation() {
        LocationHelper locationHelper = new LocationHelper(this);
        if (latLng == null || latLng.latitude == 0 || latLng.longitude == 0) {
            //当前自己位置
            latLng = new LatLng(locationHelper.getLatitude(), locationHelper.getLongitude());
        }
        MapStatus.Builder builder = new MapStatus.Builder();
        builder.target(latLng).zoom(18.0f);
        baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
    }
}
