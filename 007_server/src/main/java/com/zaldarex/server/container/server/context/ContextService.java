/*
 * Contract for setting, reading and clearing a per-caller command context and REST context;
 * ThreadContextService keeps both per thread.
 */
package com.zaldarex.server.container.server.context;

import com.zaldarex.server.container.shared.datamodel.User;

public interface ContextService {

    public CommandContext getCommandContext();

    public void setUpCommandContext(User user);

    public void clearCommandContext();

    public RestContext getRestContext();

    public void setRestContext(RestContext context);

    public void clearRestContext();
}
