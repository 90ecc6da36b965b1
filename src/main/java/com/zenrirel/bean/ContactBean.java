package com.zenrirel.bean;

/**
 * A phone contact: one name and one of its numbers.
 */
public class ContactBean {
    private String name;
    private String mobile;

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
}
