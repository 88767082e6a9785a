/*
 * Immutable login identity built from the login reply; pay and the input dialogs send its user id
 * as uid and its token as token.
 */
package com.zennolio.game.sdk.verify;

public class XxUser {
    private final String userID;
    private final String username;
    private final String token;

    public XxUser(String userID, String username, String token) {
        this.userID = userID;
        this.username = username;
        this.token = token;
    }

    public String getUserID() {
        return userID;
    }

    public String getUsername() {
        return username;
    }

    public String getToken() {
        return token;
    }
}
