/*
 * Generic response envelope holding a head with result code and message, a typed data payload, the
 * request's JSON and a duration, exposed through getters, setters and toString.
 */
package com.quaneren.phonelocation.net;

import java.io.Serializable;

import org.json.JSONObject;

public class ResponseBaseBean<T> implements Serializable {
    private ResponseHeadBean head;
    /**
     * Defaults to 0 until setUseTime is called.
     */
    private long useTime = 0;
    private T data;
    private JSONObject requestData;

    public T getData() {
        return data;
    }

    public ResponseHeadBean getHead() {
        return head;
    }

    public JSONObject getRequestData() {
        return requestData;
    }

    public long getUseTime() {
        return useTime;
    }

    public void setData(T data) {
        this.data = data;
    }

    /**
     * Only setHead returns this, and it returns the raw type, so chaining from it loses the data
     * type parameter.
     */
    public ResponseBaseBean setHead(ResponseHeadBean head) {
        this.head = head;
        return this;
    }

    public void setRequestData(JSONObject requestData) {
        this.requestData = requestData;
    }

    public void setUseTime(long useTime) {
        this.useTime = useTime;
    }

    @Override
    public String toString() {
        return "ResponseBaseBean{" +
                "head=" + head +
                ", useTime=" + useTime +
                ", data=" + data +
                ", requestData='" + requestData + '\'' +
                '}';
    }
}
