package com.lanvelor.model;

/**
 * The logged-in account; {@code vdays} is the number of days left.
 */
public class UserInfo {
    private String username;
    private String pwd;
    private int vdays;
    private int unbind_enable;

    public String getUsername() {
        return username;
    }

    public String getPwd() {
        return pwd;
    }

    public int getVdays() {
        return vdays;
    }

    public int getUnbind_enable() {
        return unbind_enable;
    }
}
