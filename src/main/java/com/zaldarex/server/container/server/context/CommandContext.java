/*
 * Holds, in final fields, the user a command runs as and its security token. ThreadContextService
 * keeps one per thread, with a null token for the default user.
 */
package com.zaldarex.server.container.server.context;

import com.zaldarex.server.container.shared.datamodel.SecurityToken;
import com.zaldarex.server.container.shared.datamodel.User;

public class CommandContext {
    private final User user;
    private final SecurityToken securityToken;

    public CommandContext(final User user, final SecurityToken securityToken) {
        this.user = user;
        this.securityToken = securityToken;
    }

    public User getUser() {
        return user;
    }

    public SecurityToken getSecurityToken() {
        return securityToken;
    }
}
