package com.quaneren.phonelocation.net.net;

/**
 * Answer of the home screen's query whether a number can be added: success when it is registered
 * and not yet a friend, 101 when it is not registered, 102 when it is already a friend.
 */
public class ApiHomeQueryIsFriendResponse extends ApiResponse {
}
