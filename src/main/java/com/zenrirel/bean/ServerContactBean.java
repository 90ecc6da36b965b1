package com.zenrirel.bean;

/**
 * A messenger user matched by the server: id, name, number in "code-number" form and the number as the contact gave it.
 */
public class ServerContactBean {
    private String userId;
    private String name;
    private String mobile;
    private String originalNumber;

    public String getUserId() {
        return userId;
    }
    public void setUserId(String value) {
        userId = value;
    }
    public String getName() {
        return name;
    }
    public void setName(String value) {
        name = value;
    }
    public String getMobile() {
        return mobile;
    }
    public void setMobile(String value) {
        mobile = value;
    }
    public String getOriginalNumber() {
        return originalNumber;
    }
    public void setOriginalNumber(String value) {
        originalNumber = value;
    }
}
