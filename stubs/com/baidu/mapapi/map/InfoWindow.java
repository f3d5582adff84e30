// Stand-in for the Baidu map SDK's InfoWindow (com.baidu.mapapi.map): a view shown on the map at a
// point (the stand-in map draws nothing, so the y offset is not kept).
package com.baidu.mapapi.map;

import android.view.View;

import com.baidu.mapapi.model.LatLng;

public final class InfoWindow {
    private final View view;
    private final LatLng position;

    public InfoWindow(View view, LatLng position, int yOffset) {
        this.view = view;
        this.position = position;
    }

    public View getView() {
        return view;
    }

    public LatLng getPosition() {
        return position;
    }
}
