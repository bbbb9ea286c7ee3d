/*
 * Couples a dispatch action with the callback that receives its result, typed so that both share
 * the same result type R.
 */
package com.zaldarex.server.container.client.dispatch;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.zaldarex.server.container.shared.action.Action;
import com.zaldarex.server.container.shared.tuple.Pair;

import net.customware.gwt.dispatch.shared.Result;

public class ActionCallbackPair<R extends Result> extends Pair<Action<R>, AsyncCallback<R>> {

	public ActionCallbackPair(Action<R> action, AsyncCallback<R> callback) {
		super(action, callback);
	}
}
