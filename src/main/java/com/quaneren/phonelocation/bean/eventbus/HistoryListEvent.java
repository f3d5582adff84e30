/*
 * Wraps a list of LocationHistory records. The setter stores the given list reference itself, not
 * a copy, and returns this so it can be chained after construction.
 */
package com.quaneren.phonelocation.bean.eventbus;

import com.quaneren.phonelocation.net.net.common.vo.LocationHistory;

import java.util.List;

public class HistoryListEvent {
    private List<LocationHistory> locationHistories;

    public List<LocationHistory> getLocationHistories() {
        return locationHistories;
    }

    public HistoryListEvent setLocationHistories(List<LocationHistory> locationHistories) {
        this.locationHistories = locationHistories;
        return this;
    }
}
