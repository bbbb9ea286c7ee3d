/*
 * Asks whether a user with the given username exists.
 */
package com.zaldarex.server.container.shared.action;

public class UserExistsAction extends BaseAction<UserExistsResult> {

    private String username;

    UserExistsAction() {
    }

    public UserExistsAction(String username) {
        this.username = username;
    }

    public String getUsername() {
        return username;
    }

}
