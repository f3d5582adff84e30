package com.quaneren.phonelocation.bean.eventbus;

/**
 * Event with no fields: the friend list changed and should be loaded again.
 */
public class RequestFriendEvent {
}
