/*
 * Describes a friend's reply with a user name, a remark, a Boolean agreement and an int request
 * code, through plain getters and setters. Identity rests on the user name alone, so two messages
 * from the same friend collapse to one entry in hash-based collections. toString prints all four
 * fields.
 */
package com.quaneren.phonelocation.bean.eventbus;

import android.text.TextUtils;

public class ReplyAskForFriendLocationMsg {
    private String friendUserName;
    private String friendRemark;
    /**
     * Boxed, so it can also be null, which toString prints as "null". Unboxing a null value into a
     * boolean throws NullPointerException, so callers must check it first.
     */
    private Boolean agreement;
    private int requestCode;

    public String getFriendUserName() {
        return friendUserName;
    }

    public String getFriendRemark() {
        return friendRemark;
    }

    public Boolean getAgreement() {
        return agreement;
    }

    public void setFriendUserName(String friendUserName) {
        this.friendUserName = friendUserName;
    }

    public void setFriendRemark(String friendRemark) {
        this.friendRemark = friendRemark;
    }

    public void setAgreement(Boolean agreement) {
        this.agreement = agreement;
    }

    @Override
    public String toString() {
        return "ReplyAskForFriendLocationMsg{" +
                "friendUserName='" + friendUserName + '\'' +
                ", friendRemark='" + friendRemark + '\'' +
                ", agreement=" + agreement +
                ", requestCode=" + requestCode +
                '}';
    }

    public int getRequestCode() {
        return requestCode;
    }

    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }

    /**
     * Two messages are equal when friendUserName matches, and hashCode follows it. Remark, agreement
     * and requestCode are ignored.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Comparing with getClass rather than instanceof means an instance of a subclass never
        // equals an instance of this class.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        ReplyAskForFriendLocationMsg other = (ReplyAskForFriendLocationMsg) obj;
        // TextUtils.equals treats two null names as equal. This matches hashCode, which gives 0
        // for a null name.
        return TextUtils.equals(this.friendUserName, other.friendUserName);
    }

    @Override
    public int hashCode() {
        // Must stay in step with equals: equal names give equal hashes, and every null-named
        // message hashes to 0.
        return friendUserName == null ? 0 : friendUserName.hashCode();
    }
}
