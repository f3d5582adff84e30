// Stand-in for the Baidu panorama SDK's PanoramaView (com.baidu.lbsapi.panoramaview): a plain
// view with no street-view imagery. Asked for the panorama at a point, it tells its listener that
// loading began and then that it failed (onLoadPanoramaError), as the real view does where a point
// has no street view. The callbacks come on the main thread after setPanorama returns.
package com.baidu.lbsapi.panoramaview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class PanoramaView extends FrameLayout {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private PanoramaViewListener listener;

    public PanoramaView(Context context) {
        super(context);
    }

    public PanoramaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPanoramaViewListener(PanoramaViewListener listener) {
        this.listener = listener;
    }

    public void setPanorama(double longitude, double latitude) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onLoadPanoramaBegin();
                    listener.onLoadPanoramaError("no panorama at " + latitude + "," + longitude);
                }
            }
        });
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void destroy() {
        handler.removeCallbacksAndMessages(null);
        listener = null;
    }
}
