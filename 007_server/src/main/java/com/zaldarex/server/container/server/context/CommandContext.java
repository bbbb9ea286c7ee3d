/*
 * Immutable holder for the User a command runs as; ThreadContextService builds one per thread.
 */
package com.zaldarex.server.container.server.context;

import com.zaldarex.server.container.shared.datamodel.User;

public class CommandContext {

    private final User user;

    public CommandContext(User user) {

        this.user = user;
    }

    public User getUser() {

        return this.user;
    }
}
