/*
 * Logout request that carries the caller's security token through the inherited setToken.
 */
package com.zaldarex.server.container.shared.action;

import com.zaldarex.server.container.shared.datamodel.SecurityToken;

public class LogoutAction extends BaseAction<LogoutResult> {

    LogoutAction() {
    }

    public LogoutAction(SecurityToken token) {
        setToken(token);
    }

}
