package com.zaldarex.server.container.shared.action;

/**
 * Ends the session named by the token.
 */
public class LogoutAction extends BaseAction<LogoutResult> {

    /**
     * No-argument constructor for serialization; the token stays unset.
     */
    LogoutAction() {
    }

    public LogoutAction(String token) {
        setToken(token);
    }

}
