/*
 * A log-in profile made of a user name, password, uid and key. The four-argument constructor
 * builds it whole, and the empty one serves a deserializer; the uid is stored but has no getter
 * here.
 */
package com.welmeno.deft.android.model;

/**
 * A saved log-in profile, kept with ComplexPreferences.
 */
public class UserDetails {
    private String userName;
    private String password;
    private String uid;
    private String key;

    public UserDetails() {
    }

    public UserDetails(String userName, String password, String uid, String key) {
        this.userName = userName;
        this.password = password;
        this.uid = uid;
        this.key = key;
    }

    public String getUserName() {
        return userName;
    }

    public String getPassword() {
        return password;
    }

    public String getKey() {
        return key;
    }
}
