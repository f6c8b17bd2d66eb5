/*
 * An immutable value: both fields are set once in the constructor and only read afterwards.
 */
package com.rentalio.kitaboocloud.controller;

/** The signed-in user: session token and user id. */
public class UserVO {
    private final String token;
    private final long userID;

    public UserVO(String token, long userID) {
        this.token = token;
        this.userID = userID;
    }

    public String getToken() { return token; }
    public long getUserID() { return userID; }
}
