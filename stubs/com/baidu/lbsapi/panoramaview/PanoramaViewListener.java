// Stand-in for the Baidu panorama SDK's PanoramaViewListener (com.baidu.lbsapi.panoramaview): the
// callbacks of a PanoramaView.
package com.baidu.lbsapi.panoramaview;

public interface PanoramaViewListener {
    void onCustomMarkerClick(String key);

    void onDescriptionLoadEnd(String description);

    void onLoadPanoramaBegin();

    void onLoadPanoramaEnd(String json);

    void onLoadPanoramaError(String error);

    void onMessage(String msgName, int msgType);

    void onMoveStart();

    void onMoveEnd();
}
