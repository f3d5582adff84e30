// Stand-in for the Baidu map SDK's RotateAnimation (com.baidu.mapapi.animation): a marker's turn
// from one angle to another, in degrees.
package com.baidu.mapapi.animation;

public class RotateAnimation extends Animation {
    private final float fromDegrees;
    private final float toDegrees;

    public RotateAnimation(float fromDegrees, float toDegrees) {
        this.fromDegrees = fromDegrees;
        this.toDegrees = toDegrees;
    }
}
