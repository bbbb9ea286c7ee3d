/*
 * A request with no payload and no domain, answered with an empty background result.
 */
package com.zaldarex.server.library.shared.action;

import com.zaldarex.server.container.shared.action.BaseAction;

public class LibraryBackgroundAction extends BaseAction<LibraryBackgroundResult> {

    public LibraryBackgroundAction() {
        super();
    }
}
