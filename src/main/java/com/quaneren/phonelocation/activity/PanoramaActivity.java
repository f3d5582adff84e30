/*
 * Shows the street-view panorama for a point that start() passes through the intent. initViews
 * reads the LatLng extra and hands it to PanoramaView, and a load error from the view's listener
 * becomes a toast on the UI thread. The activity forwards its resume, pause and destroy calls to
 * the view, so the view follows the activity's lifecycle.
 */
package com.quaneren.phonelocation.activity;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.baidu.lbsapi.panoramaview.PanoramaView;
import com.baidu.lbsapi.panoramaview.PanoramaViewListener;
import com.baidu.mapapi.model.LatLng;
import com.yxxinglin.xzid414301.R;

/**
 * Street view (panorama) at one point; a point without a panorama, or no point at all, gives the
 * error toast.
 */
public class PanoramaActivity extends BaseActivity implements PanoramaViewListener {

    private static final String EXTRA_LAT_LNG = "lat_lng";

    private PanoramaView panoramaView;

    /**
     * LatLng is Parcelable, so it can travel as an intent extra and is read back with
     * getParcelableExtra in initViews.
     */
    public static void start(Context context, LatLng latLng) {
        Intent intent = new Intent(context, PanoramaActivity.class);
        intent.putExtra(EXTRA_LAT_LNG, latLng);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_panorama;
    }

    @Override
    protected void initViews() {
        setTitle("全景");
        showBackButton();
        panoramaView = (PanoramaView) findViewById(R.id.panoramaView);
        panoramaView.setPanoramaViewListener(this);
        LatLng latLng = getIntent().getParcelableExtra(EXTRA_LAT_LNG);
        if (latLng == null) {
            // A missing point goes through the same path as a panorama load failure and returns
            // before setPanorama is called.
            onLoadPanoramaError("no location");
            return;
        }
        // setPanorama takes longitude first, then latitude.
        panoramaView.setPanorama(latLng.longitude, latLng.latitude);
    }

    @Override
    protected void onResume() {
        super.onResume();
        panoramaView.onResume();
    }

    @Override
    protected void onPause() {
        // The view is paused before the activity, the reverse of the order in onResume.
        panoramaView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        panoramaView.destroy();
        super.onDestroy();
    }

    @Override
    public void onLoadPanoramaError(String error) {
        // runOnUiThread lets the toast work whichever thread calls back; on the main thread, as
        // when called from initViews, it runs at once. The error text itself is not shown.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(PanoramaActivity.this, "加载错误，该位置没有街景图", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The remaining listener callbacks are left empty.
     */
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
