/*
 * Robolectric tests of the home tab: locating the device, then marking, caching and uploading the
 * fix and checking the city for charging; the GPS and permission prompts; the number query with
 * its pay and friendship gates; the recentre, share and address buttons; and background reporting
 * through PhoneLocationService. fix feeds fixes into the shadow LocationManager, and home rebuilds
 * MainActivity and keeps its controller in main so later steps can pause, stop, restart or destroy
 * it. lastUploaded reads back the server's last stored point through the API, and
 * ShadowHangzhouGeocoder fixes reverse geocoding for the city check.
 */
package com.quaneren.phonelocation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.quaneren.phonelocation.activity.AddFriendActivity;
import com.quaneren.phonelocation.activity.AddressActivity;
import com.quaneren.phonelocation.activity.PayActivity;
import com.quaneren.phonelocation.fragment.HomeFragment;
import com.quaneren.phonelocation.net.net.DataResponse;
import com.quaneren.phonelocation.net.net.common.dto.LastLocationDto;
import com.quaneren.phonelocation.net.net.common.dto.ProcessRequestFriendDto;
import com.quaneren.phonelocation.net.net.common.dto.RequestFriendDto;
import com.quaneren.phonelocation.net.net.common.vo.LocationHistory;
import com.quaneren.phonelocation.service.DaemonService;
import com.quaneren.phonelocation.service.PhoneLocationService;
import com.quaneren.phonelocation.util.SharePreferenceUtils;
import com.yxxinglin.xzid414301.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import app.dialog.AddHintDialog;
import dialog.ShareDialog;
import location.LocationHelper;
import login.LoginManager;

public class HomeJobsTest extends AppTest {

    /**
     * Own number, used among other things to check that querying oneself is refused.
     */
    private static final String ME = "13900000001";
    private final Application app = RuntimeEnvironment.getApplication();
    private final LocationManager lm = app.getSystemService(LocationManager.class);
    /**
     * Controller of the MainActivity most recently built by home; null until the first call and
     * replaced by each later one.
     */
    private ActivityController<MainActivity> main;

    /** The device's geocoder names 浙江省 杭州市 for every point. */
    @Implements(Geocoder.class)
    public static class ShadowHangzhouGeocoder {
        /**
         * Reporting a geocoder backend as present lets code that checks isPresent go on to
         * getFromLocation.
         */
        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double lat, double lng, int max) {
            // One address whatever lat, lng and max are; admin area and locality joined give the
            // same string that setFreeCities is given in the first test.
            Address a = new Address(Locale.CHINA);
            a.setAdminArea("浙江省");
            a.setLocality("杭州市");
            a.setAddressLine(0, "浙江省杭州市西湖区");
            return Collections.singletonList(a);
        }
    }

    /**
     * Feeds one GPS fix stamped now to the shadow LocationManager, which hands it to GPS listeners
     * and keeps it as the last known location.
     */
    private void fix(double lat, double lng) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(l);
    }

    /**
     * Location permissions are granted only when located is true, otherwise the app finds them
     * missing; the main looper is idled so posted startup work runs before the view is returned.
     */
    private View home(boolean located) {
        if (located) {
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        }
        main = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return homeFragment().getView();
    }

    /**
     * Finds the tab by type among the support fragments; throws AssertionError when there is none.
     */
    private HomeFragment homeFragment() {
        for (Fragment f : main.get().getSupportFragmentManager().getFragments()) {
            if (f instanceof HomeFragment) return (HomeFragment) f;
        }
        throw new AssertionError("no home tab");
    }

    private static BaiduMap map(View v) {
        return ((MapView) v.findViewById(R.id.bmapView)).getMap();
    }

    private static LocationHistory lastUploaded() {
        DataResponse<LocationHistory> r = api().lastLocation(new LastLocationDto());
        // Null when the API gives no response at all.
        return r == null ? null : r.getData();
    }

    private Intent nextStarted() {
        // Each call consumes one started intent from the current main activity.
        return shadowOf(main.get()).getNextStartedActivity();
    }

    @Test
    @Config(shadows = ShadowHangzhouGeocoder.class)
    public void locateMeCentresMarksCachesUploadsAndChecksTheCity() {
        // Charging switched on and the geocoded city listed as free.
        server.setConfig("ischarge", "true");
        server.setFreeCities("浙江省杭州市");
        registerAndLogin(ME, "abc123");
        // a home screen closed before the device has a fix takes no later one
        home(true);
        // This screen is destroyed before any fix exists, so the fix below must reach only the
        // second screen.
        main.pause().stop().destroy();
        fix(30.25, 120.16);
        View v = home(true);

        BaiduMap map = map(v);
        // Centred on the fix at zoom 18, compared through LatLng strings.
        assertEquals(new LatLng(30.25, 120.16).toString(), map.getMapStatus().target.toString());
        assertEquals(18f, map.getMapStatus().zoom, 0);
        Marker marker = (Marker) map.getOverlays().get(0);
        assertEquals(30.25, marker.getPosition().latitude, 0);
        assertEquals(R.mipmap.location_icon, marker.getIcon().getResourceId());
        // A new LocationHelper reads the point back, so the fix was kept outside the home screen's
        // own helper.
        LocationHelper cache = new LocationHelper(app);
        assertEquals(30.25, cache.getLatitude(), 0);
        assertEquals(120.16, cache.getLongitude(), 0);
        waitFor(() -> lastUploaded() != null);
        // The uploaded point matches the fix, read through getLatituide and getLogituide as named.
        assertEquals(30.25, lastUploaded().getLatituide(), 0);
        assertEquals(120.16, lastUploaded().getLogituide(), 0);
        // the city is free, so charging is off and the notice shows
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AddHintDialog);
        // The free-city result is stored under save_is_city_free.
        assertEquals(true, SharePreferenceUtils.get("save_is_city_free", false));

        // a city that is not free: charging stays on, no notice
        main.pause().stop().destroy();
        // Called with no cities, so the geocoded city is not free this time.
        server.setFreeCities();
        // Dropping recorded dialogs keeps the earlier AddHintDialog from meeting the final check.
        ShadowDialog.reset();
        home(true);
        // The default is true here, so the wait only ends once false has been stored.
        waitFor(() -> !(Boolean) SharePreferenceUtils.get("save_is_city_free", true));
        settle();
        assertFalse(ShadowDialog.getLatestDialog() instanceof AddHintDialog);
    }

    @Test
    public void locateMeAsksForPermissionThenSettingsAndForGps() {
        registerAndLogin(ME, "abc123");
        // GPS is off and, with located false, no location permission is granted.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        home(false);

        // The GPS dialog is the latest; its button opens the location source settings.
        AlertDialog gps = alert();
        assertEquals("您的GPS未打开，不能使用功能，请您打开GPS", message(gps));
        press(gps, Dialog.BUTTON_POSITIVE);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, nextStarted().getAction());

        // The permission dialog was shown just before the GPS one, so it is second-to-last in the
        // shown list.
        AlertDialog ask = (AlertDialog) ShadowDialog.getShownDialogs().get(ShadowDialog.getShownDialogs().size() - 2);
        assertEquals("您未授予定位权限，功能无法使用，请您授予权限", message(ask));
        press(ask, Dialog.BUTTON_POSITIVE);
        ShadowActivity.PermissionsRequest req = shadowOf(main.get()).getLastRequestedPermission();
        // Fine and coarse are asked together; denying both brings the refusal dialog, whose button
        // opens the app's details settings.
        assertEquals(2, req.requestedPermissions.length);
        main.get().onRequestPermissionsResult(req.requestCode, req.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        AlertDialog refused = alert();
        assertEquals("授权失败，请开启定位权限，否则无法使用该功能", message(refused));
        press(refused, Dialog.BUTTON_POSITIVE);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, nextStarted().getAction());
    }

    /** Types the number, taps the query and agrees to the notice. */
    private void query(View v, String number) {
        ((EditText) v.findViewById(R.id.etPhone)).setText(number);
        v.findViewById(R.id.tvLocation).performClick();
        press(Dialog.BUTTON_POSITIVE);
    }

    @Test
    public void queryNumberChecksItThenPayGateThenFriendAnswers() {
        // Two other accounts exist; ME sends a friend request to 13900000003 only.
        register("13900000002", "abc123");
        register("13900000003", "abc123");
        registerAndLogin(ME, "abc123");
        api().requestFriend(new RequestFriendDto().setOtherUserName("13900000003"));
        View v = home(true);
        EditText phone = v.findViewById(R.id.etPhone);

        // Checks run in order: empty input, a malformed number, ME's own number, then an unpaid
        // query of a valid number opens PayActivity.
        query(v, "");
        assertEquals("输入号码", phone.getError().toString());
        query(v, "12345");
        assertEquals("请输入正确手机号码", phone.getError().toString());
        query(v, ME);
        assertEquals("请勿定位本用户号码", ShadowToast.getTextOfLatestToast());
        query(v, "13900000002");
        assertEquals(PayActivity.class.getName(), started(main.get()));

        // paid; the friend of 13900000003 accepted; log in again so the features are stored
        pay(ME, "abc123");
        // 13900000003 logs in and accepts request 1 before ME logs back in.
        LoginManager.requestLogin("13900000003", "abc123");
        ProcessRequestFriendDto accept = new ProcessRequestFriendDto();
        accept.setRequestId(1);
        accept.setAccept(true);
        assertTrue(api().processRequestFriend(accept).success());
        LoginManager.requestLogin(ME, "abc123");

        // Paid but not friends: the dialog asks to add the number, and its positive button opens
        // AddFriendActivity with the number in the phone extra.
        query(v, "13900000002");
        waitFor(() -> message(alert()).equals("请先添加对方未好友"));
        press(Dialog.BUTTON_POSITIVE);
        Intent add = nextStarted();
        assertEquals(AddFriendActivity.class.getName(), add.getComponent().getClassName());
        assertEquals("13900000002", add.getStringExtra("phone"));

        // A number no one registered gets a dialog whose negative button offers sharing the app.
        query(v, "13900000009");
        waitFor(() -> message(alert()).startsWith("对方未安装注册本软件"));
        assertEquals("分享软件", alert().getButton(Dialog.BUTTON_NEGATIVE).getText().toString());

        // A number already in the friend list gets a toast pointing to the friends screen.
        query(v, "13900000003");
        waitForToast("对方已在好友列表，请去朋友界面查看");
    }

    @Test
    public void recentreFromCachedPointShareAndNumberAttributionButtons() {
        registerAndLogin(ME, "abc123");
        // The cached point 31.2, 121.4 is where the home screen centres when the fix is zero.
        LocationHelper cache = new LocationHelper(app);
        cache.setLatitude(31.2);
        cache.setLongitude(121.4);
        fix(0, 0); // a zero fix falls back to the cached point
        View v = home(true);
        BaiduMap map = map(v);
        assertEquals(new LatLng(31.2, 121.4).toString(), map.getMapStatus().target.toString());
        // The map is moved to 22.5, 114.0 at zoom 12 so the recentre is visible.
        map.animateMapStatus(MapStatusUpdateFactory.newLatLngZoom(new LatLng(22.5, 114.0), 12));

        v.findViewById(R.id.againLocation).performClick();
        assertEquals(new LatLng(31.2, 121.4).toString(), map.getMapStatus().target.toString());
        assertEquals(18f, map.getMapStatus().zoom, 0);

        // the view is made again, as on a back stack return, and recentres the same
        HomeFragment tab = homeFragment();
        // Detach then attach with commitNow destroys and recreates the fragment's view at once;
        // the new view has its own map, read through tab.getView().
        main.get().getSupportFragmentManager().beginTransaction().detach(tab).commitNow();
        main.get().getSupportFragmentManager().beginTransaction().attach(tab).commitNow();
        tab.getView().findViewById(R.id.againLocation).performClick();
        assertEquals(new LatLng(31.2, 121.4).toString(), map(tab.getView()).getMapStatus().target.toString());

        // ShareDialog's positive button starts a chooser wrapping an ACTION_SEND whose text names
        // the app's feature.
        v.findViewById(R.id.share).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ShareDialog);
        press(Dialog.BUTTON_POSITIVE);
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("好友定位"));

        // The address button opens AddressActivity with show_details set true.
        v.findViewById(R.id.addressQuery).performClick();
        Intent address = nextStarted();
        assertEquals(AddressActivity.class.getName(), address.getComponent().getClassName());
        assertTrue(address.getBooleanExtra("show_details", false));
    }

    @Test
    public void backgroundLocationRunsWhileHomeIsStopped() throws Exception {
        registerAndLogin(ME, "abc123");
        Intent bind = new Intent(app, PhoneLocationService.class);
        // The service is built and its binder registered with the shadow application, so the app's
        // bindService to PhoneLocationService receives that binder.
        IBinder binder = Robolectric.buildService(PhoneLocationService.class, bind).create().get().onBind(bind);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PhoneLocationService.class), binder);
        fix(30.0, 120.0);
        home(true);
        // Home's start launches DaemonService and then PhoneLocationService, in that order, each
        // check consuming one started service.
        assertEquals(DaemonService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(PhoneLocationService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        waitFor(() -> lastUploaded() != null && lastUploaded().getLatituide() == 30.0);

        // a client in another process registers its callback through a transaction; the service asks it too
        boolean[] asked = {false};
        // A transaction built by hand in the AIDL layout, interface token then callback binder,
        // sent with TRANSACTION_registerCallback as a client in another process would.
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken("com.quaneren.phonelocation.ILocationService");
        data.writeStrongBinder(new ILocationServiceCallback.Stub() {
            @Override
            public void requestLocation() {
                asked[0] = true;
            }
        });
        binder.transact(ILocationService.Stub.TRANSACTION_registerCallback, data, Parcel.obtain(), 0);

        // in the background the service reports the device's location, every 3 minutes
        fix(31.0, 121.0);
        // Stopping home hands reporting to the service, which asks the registered callback and
        // uploads the new 31.0 fix.
        main.pause().stop();
        waitFor(() -> lastUploaded().getLatituide() == 31.0);
        assertTrue(asked[0]);
        fix(32.0, 122.0);
        // Three minutes of looper time let the periodic report pick up the 32.0 fix.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
        waitFor(() -> lastUploaded().getLatituide() == 32.0);

        // back in front: the requests stop
        main.restart().resume();
        // After restart and resume a 33.0 fix and four minutes pass, yet the last upload stays at
        // 32.0.
        fix(33.0, 123.0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(4));
        settle();
        assertEquals(32.0, lastUploaded().getLatituide(), 0);
    }
}
