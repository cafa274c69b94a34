package com.lanvelor.model;

/**
 * Account name and password typed in the login dialog.
 */
public class UserEvent {
    public String name;
    public String passwd;

    public UserEvent(String name, String passwd) {
        this.name = name;
        this.passwd = passwd;
    }
}
