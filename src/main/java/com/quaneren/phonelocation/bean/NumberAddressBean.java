/*
 * Holds a phone number's lookup result as four strings: area, city, province and type. Each setter
 * returns the same instance, so a result can be built in one chain such as new
 * NumberAddressBean().setProvince(p).setCity(c).
 */
package com.quaneren.phonelocation.bean;

public class NumberAddressBean {

    private String area; // 地区
    private String city; // 城市
    private String province; // 省份
    private String type; // 类型

    public String getArea() {
        return area;
    }

    public String getCity() {
        return city;
    }

    public String getProvince() {
        return province;
    }

    public String getType() {
        return type;
    }

    public NumberAddressBean setArea(String area) {
        this.area = area;
        return this;
    }

    public NumberAddressBean setCity(String city) {
        this.city = city;
        return this;
    }

    public NumberAddressBean setProvince(String province) {
        this.province = province;
        return this;
    }

    public NumberAddressBean setType(String type) {
        this.type = type;
        return this;
    }
}
