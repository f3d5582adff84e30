/*
 * Carries a ReplyAskForFriendLocationMsg together with an isReply flag. The constructor sets both,
 * and the setters let a holder change either one afterwards.
 */
package com.quaneren.phonelocation.bean.eventbus;

public class AskFriendLocationEvent {
    private ReplyAskForFriendLocationMsg locationMsg;
    private boolean isReply;

    public ReplyAskForFriendLocationMsg getLocationMsg() {
        return locationMsg;
    }

    public boolean isReply() {
        return isReply;
    }

    public void setLocationMsg(ReplyAskForFriendLocationMsg locationMsg) {
        this.locationMsg = locationMsg;
    }

    public void setReply(boolean reply) {
        isReply = reply;
    }

    public AskFriendLocationEvent(ReplyAskForFriendLocationMsg locationMsg, boolean isReply) {
        this.locationMsg = locationMsg;
        this.isReply = isReply;
    }


}
