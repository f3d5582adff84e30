/*
 * Tests phone-number attribution, first through AddressActivity's query form and then through
 * AddressFragment given a number in its arguments. Both run against the local BackendServer that
 * AppTest starts. Before each test, JVM proxy properties send plain HTTP to that server's port, so
 * the screens' attribution lookups reach it. Both tests expect the same region, area code, carrier
 * and marker coordinates for 15812340000, and the two screens differ only in the marker icon.
 */
package com.quaneren.phonelocation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.quaneren.phonelocation.activity.AddressActivity;
import com.quaneren.phonelocation.fragment.AddressFragment;
import com.yxxinglin.xzid414301.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class AddressJobsTest extends AppTest {

    @Before
    public void proxyToStandIn() {
        // These are the standard JVM proxy properties, read by HTTP clients that use the default
        // proxy selector, so lookups aimed at any host land on the local server.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
    }

    @After
    public void noProxy() {
        // Cleared so the proxy does not carry over to tests in other classes that share this JVM.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    /** The marker of the attributed number, at the geocoded city. */
    private static void assertMarker(BaiduMap map, int icon) {
        // Takes the first overlay as the marker, so get(0) throws if the marker has not been added
        // yet; the fragment test waits for a non-empty overlay list first.
        Marker marker = (Marker) map.getOverlays().get(0);
        // A tolerance of 1e-6 degrees allows only rounding in the stored coordinates.
        assertEquals(30.280059, marker.getPosition().latitude, 1e-6);
        assertEquals(120.161693, marker.getPosition().longitude, 1e-6);
        assertEquals(icon, marker.getIcon().getResourceId());
    }

    @Test
    public void numberAttributionShowsRegionAndCarrierOnTheMap() {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), AddressActivity.class).putExtra("show_details", true);
        AddressActivity activity = Robolectric.buildActivity(AddressActivity.class, open).setup().get();
        View root = activity.getWindow().getDecorView();
        TextView phone = activity.findViewById(R.id.etPhone);

        // A seven-digit number is rejected before any request, so the toast is checked right after
        // the click without waiting.
        phone.setText("1581234");
        activity.findViewById(R.id.tvQuery).performClick();
        assertEquals("请输入正确手机号码", ShadowToast.getTextOfLatestToast());

        phone.setText("15812340000");
        activity.findViewById(R.id.tvQuery).performClick();
        // The query answers in the background, and tvPhone only shows the number once the answer
        // has been delivered on the main looper.
        waitFor(() -> text(root, R.id.tvPhone).equals("15812340000"));
        assertEquals("浙江 杭州", text(root, R.id.tvAddressText));
        assertEquals("0571", text(root, R.id.tvAreaText));
        assertEquals("中国移动", text(root, R.id.tvSIMTypeText));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.addressData).getVisibility());
        assertMarker(((MapView) activity.findViewById(R.id.bmapView)).getMap(), R.mipmap.location_icon);

        // The server has no attribution for this number, so the failure toast comes asynchronously
        // and is waited for.
        phone.setText("13700000000");
        activity.findViewById(R.id.tvQuery).performClick();
        waitForToast("无法找到该号码归属地！");
    }

    @Test
    public void addressFragmentAttributesTheNumberItIsGiven() {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        AddressFragment fragment = new AddressFragment();
        Bundle args = new Bundle();
        args.putString("phoneNumber", "15812340000");
        fragment.setArguments(args);
        // commitNow runs the fragment's lifecycle synchronously, so getView is non-null on the
        // next line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        View root = fragment.getView();

        // The texts are expected to be filled when commitNow returns, with no waiting, while the
        // map marker comes later.
        assertEquals("15812340000", text(root, R.id.tvPhone));
        assertEquals("浙江 杭州", text(root, R.id.tvAddressText));
        assertEquals("0571", text(root, R.id.tvAreaText));
        assertEquals("中国移动", text(root, R.id.tvSIMTypeText));
        assertEquals(View.VISIBLE, root.findViewById(R.id.cvContainer).getVisibility());
        BaiduMap map = ((MapView) root.findViewById(R.id.bmapView)).getMap();
        waitFor(() -> !map.getOverlays().isEmpty());
        assertMarker(map, R.mipmap.round);
        // No toast at all is expected, which rules out the failure toast.
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
