package com.zenrirel.bean;

/**
 * A messenger user matched by the server: id, name, number in "code-number" form and the number as the contact gave it.
 */
public class ServerContactBean extends ContactBean {
    private String userId;
    private String originalNumber;

    public String getUserId() {
        return userId;
    }
    public void setUserId(String value) {
        userId = value;
    }
    public String getOriginalNumber() {
        return originalNumber;
    }
    public void setOriginalNumber(String value) {
        originalNumber = value;
    }
}
