/*
 * Empty reply to the background action; it holds no data.
 */
package com.zaldarex.server.library.shared.action;

import net.customware.gwt.dispatch.shared.Result;

public class LibraryBackgroundResult implements Result {

    public LibraryBackgroundResult() {
        super();
    }
}
