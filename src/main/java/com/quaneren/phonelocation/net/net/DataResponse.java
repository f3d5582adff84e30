package com.quaneren.phonelocation.net.net;

/**
 * Server answer that carries a payload in data.
 */
public class DataResponse<T> extends ApiResponse {

    private T data;

    public T getData() {
        return data;
    }

    public DataResponse<T> setData(T data) {
        this.data = data;
        return this;
    }
}
