/*
 * Request body of setShareMyLocation: canShare true lets friends view the location, and false
 * hides it.
 */
package com.quaneren.phonelocation.net.net.common.dto;

import com.quaneren.phonelocation.net.net.BaseDto;

/**
 * 设置自己的位置是否可被好友查看
 */
public class SetSharingLocationDto extends BaseDto {

    private boolean canShare;

    public SetSharingLocationDto(boolean canShare) {
        this.canShare = canShare;
    }
}
