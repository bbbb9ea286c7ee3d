package com.zaldarex.server.container.client.sessioncontext;

/**
 * The capabilities of the session, fetched again from the server on request.
 */
public interface ICapabilities {
	void recalculate();
}
