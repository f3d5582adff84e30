/*
 * Request body of addLocation, holding one fix's latitude, longitude, address and network name.
 * PhoneLocationService.onReceiveLocation builds it with the chained setters, each of which returns
 * this.
 */
package com.quaneren.phonelocation.net.net.common.dto;

import com.quaneren.phonelocation.net.net.BaseDto;

/**
 * 上报当前位置
 */
public class AddLocationDto extends BaseDto {

    private double latituide;
    private double logituide;
    private String address;
    /**
     * Filled from NetworkUtils.getNetworkName.
     */
    private String netName;

    public AddLocationDto setLatituide(double latituide) {
        this.latituide = latituide;
        return this;
    }

    public AddLocationDto setLogituide(double logituide) {
        this.logituide = logituide;
        return this;
    }

    public AddLocationDto setAddress(String address) {
        this.address = address;
        return this;
    }

    public AddLocationDto setNetName(String netName) {
        this.netName = netName;
        return this;
    }
}
