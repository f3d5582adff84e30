/*
 * Plain data holder for a friend request: its id, creation time, the two user names, an
 * application text and a status. processTime and requestRemark are typed Object, so any value can
 * be stored and callers must check the runtime type before using it.
 */
package com.quaneren.phonelocation.bean;

public class JPushBean {

    private String application;
    private String createTime;
    /**
     * Stays 0 when never set, so 0 cannot be told apart from a missing id.
     */
    private int id;
    private String otherUserName;
    private Object processTime;
    private Object requestRemark;
    /**
     * Holds PENDING, ACCEPT or DENIED, or null when unset; getDesc on it gives the display label.
     */
    private FriendRequestStatusEnum requestStatus;
    private String userName;

    public String getApplication() {
        return application;
    }

    public void setApplication(String application) {
        this.application = application;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getOtherUserName() {
        return otherUserName;
    }

    public void setOtherUserName(String otherUserName) {
        this.otherUserName = otherUserName;
    }

    public Object getProcessTime() {
        return processTime;
    }

    public void setProcessTime(Object processTime) {
        this.processTime = processTime;
    }

    public Object getRequestRemark() {
        return requestRemark;
    }

    public void setRequestRemark(Object requestRemark) {
        this.requestRemark = requestRemark;
    }

    public FriendRequestStatusEnum getRequestStatus() {
        return requestStatus;
    }

    public void setRequestStatus(FriendRequestStatusEnum requestStatus) {
        this.requestStatus = requestStatus;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
