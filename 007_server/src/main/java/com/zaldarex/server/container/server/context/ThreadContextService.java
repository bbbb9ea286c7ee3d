/*
 * Keeps a command context and a REST context per thread in two static ThreadLocals, so all
 * instances of this service share the same per-thread state. Callers set a context before the work
 * and clear it afterwards; after clearing, the next get falls back to the initial value.
 */
package com.zaldarex.server.container.server.context;

import com.zaldarex.server.container.shared.datamodel.User;

public class ThreadContextService implements ContextService {

    /**
     * Until set, or after clearCommandContext, get returns a fresh context for
     * User.getDefaultUser() and never null.
     */
    private static final ThreadLocal<CommandContext> USER_CONTEXT = new ThreadLocal<CommandContext>() {

        @Override
        protected CommandContext initialValue() {

            return new CommandContext(User.getDefaultUser());
        }
    };

    /**
     * get returns null until setRestContext runs on this thread, and again after clearRestContext.
     */
    private static final ThreadLocal<RestContext> REST_CONTEXT = new ThreadLocal<RestContext>() {

        @Override
        protected RestContext initialValue() {

            return null;
        }
    };

    @Override
    public CommandContext getCommandContext() {

        return USER_CONTEXT.get();
    }

    @Override
    public void setUpCommandContext(User user) {

        USER_CONTEXT.set(new CommandContext(user));
    }

    @Override
    public void clearCommandContext() {

        // remove rather than set(null), so the next get rebuilds the default-user context.
        USER_CONTEXT.remove();
    }

    @Override
    public RestContext getRestContext() {

        return REST_CONTEXT.get();
    }

    @Override
    public void setRestContext(RestContext context) {

        REST_CONTEXT.set(context);
    }

    @Override
    public void clearRestContext() {

        REST_CONTEXT.remove();
    }
}
