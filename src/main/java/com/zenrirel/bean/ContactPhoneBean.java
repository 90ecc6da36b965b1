package com.zenrirel.bean;

/**
 * A stored phone contact with its row id and invite status ("1" once invited).
 */
public class ContactPhoneBean extends ContactBean {
    private String User_ID;
    private String inviteStatus;

    public String getUser_ID() {
        return User_ID;
    }
    public void setUser_ID(String value) {
        User_ID = value;
    }
    public String getInviteStatus() {
        return inviteStatus;
    }
    public void setInviteStatus(String value) {
        inviteStatus = value;
    }
}
