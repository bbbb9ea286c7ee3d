package com.zaldarex.server.container.client;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.zaldarex.server.container.shared.action.Action;

import net.customware.gwt.dispatch.shared.Result;

/**
 * Sends one action again and again, a fixed delay after each reply.
 */
public interface IRepeatingDispatcher {
    <ResultType extends Result> void executeRepeating(Action<ResultType> action, AsyncCallback<? super ResultType> callback);

    <ResultType extends Result> void executeRepeating(Action<ResultType> action, AsyncCallback<? super ResultType> callback, int initialDelay);

    void restart();

    void cancel();

    void pause();
}
