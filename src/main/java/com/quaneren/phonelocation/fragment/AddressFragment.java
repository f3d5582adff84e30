/*
 * Validates a phone number that is typed in or passed as the phoneNumber argument, looks up its
 * province, city, area and type with NumberAddressQuery, and fills a result card. It then geocodes
 * the city on a background thread with an HTTP request and parses the JSON reply with Gson. The
 * worker reports back through MessageHandler using message codes: 3 shows the progress dialog, 4
 * hides it, 5 carries a LocationHistory to draw, and 8 shows a not-found toast. showLocation
 * stores the point in the location and latLng fields, and updateMapMarker animates the map there
 * and adds a marker.
 */
package com.quaneren.phonelocation.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatAutoCompleteTextView;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomControls;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.TextureMapView;
import com.baidu.mapapi.model.LatLng;
import com.google.gson.Gson;
import com.quaneren.phonelocation.bean.NumberAddressBean;
import com.quaneren.phonelocation.bean.PhoneAddressBean;
import com.quaneren.phonelocation.net.net.common.vo.LocationHistory;
import com.yxxinglin.xzid414301.R;

import app.phonelocation.lookup.HttpFetcher;
import app.phonelocation.lookup.NumberAddressQuery;
import utils.NetworkUtils;
import utils.ToastUtils;
import utils.ValidateUtils;

import java.lang.ref.WeakReference;

/**
 * 类简述：查询手机归属地
 * Looks up the region of a phone number, geocodes its city and marks it on the map.
 */
public class AddressFragment extends BaseFragment {
    private TextureMapView mapView;
    private BaiduMap baiduMap;
    /**
     * Written both by the geocoding worker thread and by showLocation on the UI thread.
     * updateMapMarker reads it together with latLng.
     */
    private LocationHistory location;
    private TextView queryText;
    private CardView cardContainer;
    private TextView phoneText;
    private TextView addressText;
    private TextView areaText;
    private TextView simTypeText;
    private AppCompatAutoCompleteTextView phoneInput;
    private NumberAddressBean numberAddress;
    private LatLng latLng;
    /**
     * Created in initViews on the UI thread, so its messages are handled there. The worker checks
     * it for null before posting.
     */
    private MessageHandler handler;
    private String phoneNumber;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_address, container, false);
        initViews(view);

        return view;
    }

    @Override
    public void onResume() {
        mapView.onResume();
        super.onResume();
    }

    @Override
    public void onPause() {
        // The map view is paused before the fragment and resumed before it, and freed with it.
        mapView.onPause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    private void initViews(View parent) {

        mapView = findViewOf(parent, R.id.bmapView);
        queryText = findViewOf(parent, R.id.tvLocationQuery);
        cardContainer = findViewOf(parent, R.id.cvContainer);
        phoneText = findViewOf(parent, R.id.tvPhone);
        addressText = findViewOf(parent, R.id.tvAddressText);
        areaText = findViewOf(parent, R.id.tvAreaText);
        simTypeText = findViewOf(parent, R.id.tvSIMTypeText);
        phoneInput = findViewOf(parent, R.id.etPhone);

        baiduMap = mapView.getMap();
        //去掉百度标，版权声明
        View child = mapView.getChildAt(1);
        if (child != null && (child instanceof ImageView || child instanceof ZoomControls)) {
            child.setVisibility(View.INVISIBLE);
        }

        handler = new MessageHandler(this);
        // The fragment is its own click listener, and onClick routes a tap on the query view to
        // queryPhoneNumber.
        queryText.setOnClickListener(this);

        if (getArguments() != null) {
            phoneNumber = getArguments().getString("phoneNumber");
        }

        // A number passed in the arguments is put into the input and queried at once, just as if
        // the user had tapped query.
        if (!TextUtils.isEmpty(phoneNumber)) {
            phoneInput.setText(phoneNumber);
            queryPhoneNumber();
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (view.getId() == R.id.tvLocationQuery) {
            queryPhoneNumber();
        }
    }

    /**
     * 查询手机的运营商（所在省份）
     */
    public void queryPhoneNumber() {
        // Checks run in this order: network, then non-empty input, then format. Empty input
        // returns silently, while a bad format puts an error on the input field.
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            Toast.makeText(context, "请连接网络", Toast.LENGTH_SHORT).show();
            return;
        }
        phoneNumber = phoneInput.getText().toString().trim();
        if (TextUtils.isEmpty(phoneNumber)) {
            return;
        }
        if (!ValidateUtils.isPhoneNumber(phoneNumber)) {
            phoneInput.setError("请输入正确手机号码");
            return;
        }
        showProgressDialog();
        // Called synchronously on the calling thread with the number and the package name. A null
        // result means no region was found, which hides the card and closes the dialog.
        numberAddress = NumberAddressQuery.queryNumberAddress(phoneNumber, context.getPackageName());
        if (numberAddress != null) {
            phoneText.setText(phoneNumber);
            addressText.setText(numberAddress.getProvince() + " " + numberAddress.getCity());
            areaText.setText(numberAddress.getArea());
            simTypeText.setText("中国" + numberAddress.getType());
            cardContainer.setVisibility(View.VISIBLE);
            InputMethodManager imm = (InputMethodManager)
                    getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            // The keyboard is hidden only when a result was found.
            imm.hideSoftInputFromWindow(phoneInput.getWindowToken(), 0);
        } else {
            cardContainer.setVisibility(View.INVISIBLE);
            dismissProgressDialog();
            return;
        }

        // Only the city is geocoded, so the map marker shows the city returned for the number.
        geocodeAddress(numberAddress.getCity(), phoneNumber);
    }

    // 地址解析
    private void geocodeAddress(final String address, final String phone) {
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            Toast.makeText(getActivity(), "请连接网络", Toast.LENGTH_SHORT).show();
            return;
        }
        if (handler == null) {
            return;
        }
        // Message 3 is handled on the UI thread and shows the progress dialog before the worker
        // starts.
        handler.sendEmptyMessage(3);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (handler == null) {
                        return;
                    }
                    // The city string is appended to the query as given, and the response text
                    // goes straight to Gson.
                    String jsonStr = HttpFetcher.fetchPage("http://api.map.baidu.com/geocoder?address=" + address +
                            "&output=json&key=YOUR_BAIDU_MAP_KEY&city=%E5%8C%97%E4%BA%AC%E5%B8%82");
                    PhoneAddressBean addressBean = new Gson().fromJson(jsonStr, PhoneAddressBean.class);
                    // Sent before the status check, so every parsed response, OK or not, closes
                    // the dialog.
                    handler.sendEmptyMessage(4);
                    // Only a non-null result whose status equals OK, ignoring case, goes on to
                    // build a location. Any other status ends quietly without a toast.
                    if (addressBean == null || addressBean.getResult() == null || !"OK".equalsIgnoreCase(addressBean.getStatus())) {
                        return;
                    }
                    addressBean.getResult().setPhoneNumber(phone);
                    PhoneAddressBean.ResultBean.LocationBean locationBean = addressBean.getResult().getLocation();
                    // The record keeps the phone as its user name and the city as its address.
                    location = new LocationHistory().setLatituide(locationBean.getLat())
                            .setLogituide(locationBean.getLng()).setUserName(phone).setAddress(address);
                    latLng = new LatLng(location.getLatituide(), location.getLogituide());
                    // The record travels as the message object to case 5, where showLocation sets
                    // latLng again on the UI thread and draws it.
                    handler.sendMessage(handler.obtainMessage(5, location));

                } catch (Exception e) {
                    // Any failure in fetching or parsing hides the dialog (4) and then shows the
                    // not-found toast (8).
                    e.printStackTrace();
                    if (handler != null) {
                        handler.sendEmptyMessage(4);
                        handler.sendEmptyMessage(8);
                    }
                }
            }
        }).start();
    }

    //根据位置更新地图
    private void updateMapMarker() {
        if (latLng == null || location == null) {
            return;
        }
        MapStatus.Builder builder = new MapStatus.Builder();
        // Centres the map on latLng at zoom 18 with an animated move.
        builder.target(latLng).zoom(18.0f);
        baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));

        if (location == null) {
            return;
        }
        BitmapDescriptor aimBitmap = BitmapDescriptorFactory.fromResource(R.mipmap.round);
        OverlayOptions aimOp = new MarkerOptions().position(latLng).icon(aimBitmap);
        // Each call adds a new marker and leaves earlier ones in place, so repeated queries show
        // several markers.
        baiduMap.addOverlay(aimOp);
    }

    private void showLocation(LocationHistory location) {
        // A point with any coordinate at or below 0 is ignored. For example, lat 39.9 and lng
        // 116.4 passes, while lat 0 does not.
        if (location == null || location.getLatituide() <= 0 || location.getLogituide() <= 0) {
            return;
        }
        this.location = location;
        latLng = new LatLng(this.location.getLatituide(), this.location.getLogituide());
        updateMapMarker();
    }

    private static class MessageHandler extends Handler {

        /**
         * A weak reference, so a queued message does not keep a destroyed fragment alive. Once the
         * reference is cleared, messages are dropped.
         */
        WeakReference<AddressFragment> fragmentRef;

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            AddressFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }
            switch (msg.what) {
                case 5:
                    // Case 5 messages are sent only from geocodeAddress, always with a
                    // LocationHistory as the object.
                    LocationHistory history = (LocationHistory) msg.obj;
                    fragment.showLocation(history);
                    break;
                case 8:
                    ToastUtils.show(fragment.getActivity(), "无法找到该号码归属地定位！");
                    break;
                case 4:
                    fragment.dismissProgressDialog();
                    break;
                case 3:
                    fragment.showProgressDialog();
                    break;
            }

        }

        private MessageHandler(AddressFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }
    }
}
