package com.zaldarex.server.container.server.context;

import com.zaldarex.server.container.shared.datamodel.Role;
import com.zaldarex.server.container.shared.datamodel.SecurityToken;
import com.zaldarex.server.container.shared.datamodel.User;
import com.zaldarex.server.container.shared.utils.CollectionUtils;

/**
 * Class to manage all context-specific information for command executions.
 */
public class ThreadContextService implements ContextService {
    /**
     * Every thread starts with the default user and no token, so get() never returns null. After
     * remove(), the next get() returns this default again.
     */
    private static final ThreadLocal<CommandContext> USER_CONTEXT =
            new ThreadLocal<CommandContext>() {
                @Override
                protected CommandContext initialValue() {
                    return new CommandContext(User.getDefaultUser(), null);
                }
            };

    /**
     * A thread has no REST context until setRestContext is called.
     */
    private static final ThreadLocal<RestContext> REST_CONTEXT = new ThreadLocal<RestContext>() {
        @Override
        protected RestContext initialValue() {
            return null;
        }
    };

    /**
     * Replaces the whole context with a USER-role user and no security token.
     */
    public static final void currentUser(String name) {
        USER_CONTEXT.set(
                new CommandContext(new User(name, CollectionUtils.asSet(Role.USER)), null));
    }

    public static final String currentUserOrNull() {
        final User user = USER_CONTEXT.get().getUser();
        // Compares by identity, so only the DEFAULT_USER instance yields null. An equal but
        // distinct user returns its name.
        if (user == User.DEFAULT_USER) {
            return null;
        }
        return user.getName();
    }

    /**
     * Gets the current context for the user of the calling thread.
     *
     * @return the context for the current thread
     */
    public static CommandContext getCurrentUserContext() {
        return USER_CONTEXT.get();
    }

    /**
     * Sets the current user (and possibly other associated information) for the current thread.
     * <br>
     * To clear the user, call {@link #clearCurrentUserContext()}.
     *
     * @param user          the user of the current thread
     * @param securityToken the information to allow the current thread to communicate with the client (i.e. for notifications)
     */
    public static void setCurrentUserContext(User user, SecurityToken securityToken) {
        // Null is rejected so that getUser() never returns null.
        if (user == null) {
            throw new IllegalArgumentException("User must not be null");
        }
        USER_CONTEXT.set(new CommandContext(user, securityToken));
    }

    /**
     * Clears the current user for the current thread.
     * <br>
     * Once a thread has been used to process a request, the user should be cleared explicitly.
     *
     * @see #setCurrentUserContext(User, SecurityToken)
     */
    public static void clearCurrentUserContext() {
        // Pooled threads would otherwise carry one request's user into the next task.
        USER_CONTEXT.remove();
    }

    @Override
    public CommandContext getCommandContext() {
        return getCurrentUserContext();
    }

    @Override
    public void setUpCommandContext(final User user, final SecurityToken securityToken) {
        setCurrentUserContext(user, securityToken);
    }

    @Override
    public void clearCommandContext() {
        clearCurrentUserContext();
    }

    @Override
    public RestContext getRestContext() {
        return REST_CONTEXT.get();
    }

    @Override
    public void setRestContext(final RestContext restContext) {
        REST_CONTEXT.set(restContext);
    }

    @Override
    public void clearRestContext() {
        REST_CONTEXT.remove();
    }
}
