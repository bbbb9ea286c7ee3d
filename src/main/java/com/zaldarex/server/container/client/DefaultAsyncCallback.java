/*
 * Base class for server callbacks that leaves onSuccess to subclasses and handles failures in one
 * place. HTTP status code errors are only logged at debug level, and any other error opens a
 * centered ErrorDialog.
 */
package com.zaldarex.server.container.client;

import com.allen_sauer.gwt.log.client.Log;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.rpc.StatusCodeException;
import com.zaldarex.server.container.client.view.dialog.ErrorDialog;

public abstract class DefaultAsyncCallback<R> implements AsyncCallback<R> {
	@Override
	public void onFailure(Throwable caught) {
		if (caught instanceof StatusCodeException) {
			StatusCodeException e = (StatusCodeException) caught;
			Log.debug("Status code exception: " + e.getMessage(), e);
		} else {
			ErrorDialog dialog = new ErrorDialog(caught);
			dialog.center();
		}
	}
}
