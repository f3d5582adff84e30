// Stand-in for the Baidu map SDK's ScaleAnimation (com.baidu.mapapi.animation): the scale steps
// a marker passes through.
package com.baidu.mapapi.animation;

public class ScaleAnimation extends Animation {
    private final float[] scales;

    public ScaleAnimation(float... scales) {
        this.scales = scales;
    }
}
