// Stand-in for the Baidu map SDK's marker Animation (com.baidu.mapapi.animation): keeps its
// timing settings; the stand-in map does not play it.
package com.baidu.mapapi.animation;

public abstract class Animation {
    private long duration;
    private RepeatMode repeatMode = RepeatMode.RESTART;
    private int repeatCount;

    public enum RepeatMode {
        RESTART
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setRepeatMode(RepeatMode repeatMode) {
        this.repeatMode = repeatMode;
    }

    public void setRepeatCount(int repeatCount) {
        this.repeatCount = repeatCount;
    }
}
