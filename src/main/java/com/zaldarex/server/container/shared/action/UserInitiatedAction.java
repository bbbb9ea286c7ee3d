package com.zaldarex.server.container.shared.action;

import net.customware.gwt.dispatch.shared.Result;

/**
 * A user initiated action against the server (i.e. not a polling query, which
 * is only present to keep the session alive or check if the user has a valid
 * session).
 */
public interface UserInitiatedAction<R extends Result> extends Action<R> {

}
