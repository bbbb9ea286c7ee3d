/*
 * Answers a library background action with a new, empty result. Neither the action nor the
 * execution context is read, and no permission check or repository call is made.
 */
package com.zaldarex.server.library.server.dispatch.handler;

import com.zaldarex.server.library.server.dispatch.BaseHandler;
import com.zaldarex.server.library.shared.action.LibraryBackgroundAction;
import com.zaldarex.server.library.shared.action.LibraryBackgroundResult;

import net.customware.gwt.dispatch.server.ExecutionContext;
import net.customware.gwt.dispatch.shared.DispatchException;

public class LibraryBackgroundHandler extends BaseHandler<LibraryBackgroundAction, LibraryBackgroundResult> {

	/**
	 * Takes no collaborators, since execute needs none.
	 */
	public LibraryBackgroundHandler() {
	}

	@Override
	public LibraryBackgroundResult execute(final LibraryBackgroundAction action,
			final ExecutionContext context) throws DispatchException {
		final LibraryBackgroundResult response = new LibraryBackgroundResult();

		return response;
	}

}
