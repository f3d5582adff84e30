/*
 * Pairs a list of JPushBean items with a total page count. Both setters return this so they can be
 * chained, and totalPage stays 0 until it is set.
 */
package com.quaneren.phonelocation.bean.eventbus;

import com.quaneren.phonelocation.bean.JPushBean;

import java.util.List;

public class RequestListEvent {
    private List<JPushBean> jPushBeanList;
    private int totalPage;

    public int getTotalPage() {
        return totalPage;
    }
    public RequestListEvent setTotalPage(int totalPage) {
        this.totalPage = totalPage;
        return this;
    }
    public List<JPushBean> getjPushBeanList() {
        return jPushBeanList;
    }

    public RequestListEvent setjPushBeanList(List<JPushBean> jPushBeanList) {
        this.jPushBeanList = jPushBeanList;
        return this;
    }
}
