package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.Window;

import com.baidu.mapapi.model.LatLng;
import com.yxxinglin.xzid414301.R;

import app.phonelocation.lookup.MapNavigator;

/**
 * Lets the user pick one of the installed map apps (Amap, Baidu Map, Tencent Map) and starts
 * navigation to the destination in it through MapNavigator. Apps that are not installed are not
 * listed; with none installed only the title and the cancel row show.
 */
public class NaviDialog extends Dialog implements View.OnClickListener {

    private LatLng destination;

    public NaviDialog(@NonNull Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.navi_dialog);

        boolean amap = MapNavigator.isAutonaviInstalled(context);
        boolean baidu = MapNavigator.isBaiduMapInstalled(context);
        boolean tencent = MapNavigator.isTencentMapInstalled(context);
        findViewById(R.id.navi_amap).setVisibility(amap ? View.VISIBLE : View.GONE);
        findViewById(R.id.navi_baidu).setVisibility(baidu ? View.VISIBLE : View.GONE);
        findViewById(R.id.navi_tencent).setVisibility(tencent ? View.VISIBLE : View.GONE);

        findViewById(R.id.navi_amap).setOnClickListener(this);
        findViewById(R.id.navi_baidu).setOnClickListener(this);
        findViewById(R.id.navi_tencent).setOnClickListener(this);
        findViewById(R.id.navi_cancel).setOnClickListener(this);
    }

    public NaviDialog setDestination(LatLng destination) {
        this.destination = destination;
        return this;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.navi_amap:
                MapNavigator.navigateWithAmap(getContext(), destination);
                break;
            case R.id.navi_baidu:
                MapNavigator.navigateWithBaiduMap(getContext(), destination);
                break;
            case R.id.navi_tencent:
                MapNavigator.navigateWithQqMap(getContext(), destination, "目的地");
                break;
        }
        dismiss();
    }
}
