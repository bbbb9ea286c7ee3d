package com.zaldarex.server.container.server.context;

import com.zaldarex.server.container.shared.datamodel.SecurityToken;
import com.zaldarex.server.container.shared.datamodel.User;

/**
 * Interface for maintaining the command-specific context, which includes the current user and how to communicate with them (e.g. for a response).
 * This is thread-local, so is shared by all services/commands.
 */
public interface ContextService {
	/**
	 * @return the command context for the current thread.
	 */
	CommandContext getCommandContext();

	/**
	 * Set up the command context to be the provided user in the current thread.
	 * This should be done before a command is executed.
	 * @param user
	 * @param securityToken
	 */
	void setUpCommandContext(User user, SecurityToken securityToken);

	/**
	 * Clears any command context from the current thread.
	 */
	void clearCommandContext();
	
	/**
	 * @return the REST-specific context for the current thread, or <code>null</code> if one is not present.
	 */
	RestContext getRestContext();

	/**
	 * Sets the provided REST context to be active for the current thread. 
	 * @param restContext
	 */
	void setRestContext(RestContext restContext);

	/**
	 * Clears any REST context from the current thread.
	 */
	void clearRestContext();
}
