/*
 * One location record as lastLocation and queryLocationHistory return it: the owner's user name,
 * latitude, longitude, address and the time of the fix. Getters read every field, and chained
 * setters returning this fill all of them except locationTime, which has no setter and stays null
 * on an object built that way.
 */
package com.quaneren.phonelocation.net.net.common.vo;

import java.sql.Timestamp;

/**
 * 一条位置记录
 */
public class LocationHistory {

    private String userName;
    /**
     * Same spelling as AddLocationDto's coordinate fields.
     */
    private double latituide;
    private double logituide;
    private String address;
    private Timestamp locationTime;

    public String getUserName() {
        return userName;
    }

    public double getLatituide() {
        return latituide;
    }

    public double getLogituide() {
        return logituide;
    }

    public String getAddress() {
        return address;
    }

    public Timestamp getLocationTime() {
        return locationTime;
    }

    public LocationHistory setUserName(String userName) {
        this.userName = userName;
        return this;
    }

    public LocationHistory setLatituide(double latituide) {
        this.latituide = latituide;
        return this;
    }

    public LocationHistory setLogituide(double logituide) {
        this.logituide = logituide;
        return this;
    }

    public LocationHistory setAddress(String address) {
        this.address = address;
        return this;
    }
}
