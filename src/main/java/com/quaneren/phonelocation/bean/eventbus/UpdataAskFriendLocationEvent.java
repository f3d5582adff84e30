/*
 * Wraps one AskFriendLocationEvent, set by the constructor and replaceable with setEvent. The
 * getter returns that same reference, so later changes to the inner event are visible through it.
 */
package com.quaneren.phonelocation.bean.eventbus;

public class UpdataAskFriendLocationEvent {
    private AskFriendLocationEvent event;

    public UpdataAskFriendLocationEvent(AskFriendLocationEvent event) {
        this.event = event;
    }

    public AskFriendLocationEvent getEvent() {
        return event;
    }

    public void setEvent(AskFriendLocationEvent event) {
        this.event = event;
    }
}
