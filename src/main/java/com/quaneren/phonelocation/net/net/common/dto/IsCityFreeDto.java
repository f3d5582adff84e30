/*
 * Request body of isCityFree, carrying only the city name given to the constructor.
 */
package com.quaneren.phonelocation.net.net.common.dto;

import com.quaneren.phonelocation.net.net.BaseDto;

/**
 * 查询城市是否免费
 */
public class IsCityFreeDto extends BaseDto {

    private String cityName;

    public IsCityFreeDto(String cityName) {
        this.cityName = cityName;
    }
}
