// Stand-in for the Baidu map SDK's AnimationSet (com.baidu.mapapi.animation): animations that a
// marker plays together.
package com.baidu.mapapi.animation;

import java.util.ArrayList;
import java.util.List;

public class AnimationSet extends Animation {
    private final List<Animation> animations = new ArrayList<>();

    public void addAnimation(Animation animation) {
        animations.add(animation);
    }
}
