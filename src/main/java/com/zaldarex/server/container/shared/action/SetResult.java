/*
 * Result that may carry a message back; the no-argument constructor leaves it null.
 */
package com.zaldarex.server.container.shared.action;

import net.customware.gwt.dispatch.shared.Result;

public class SetResult implements Result {

    private String message;

    public SetResult() {
    }

    public SetResult(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
