package com.zaldarex.server.container.client;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.zaldarex.server.container.shared.action.Action;
import net.customware.gwt.dispatch.shared.Result;

/**
 * Sends dispatch actions to the server.
 */
public interface IDispatcher {
    <A extends Action<R>, R extends Result> void execute(A action, AsyncCallback<R> callback);
}
