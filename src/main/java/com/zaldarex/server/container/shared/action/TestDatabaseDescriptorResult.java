/*
 * Reports a database descriptor test as a success flag plus an optional error message.
 */
package com.zaldarex.server.container.shared.action;

import net.customware.gwt.dispatch.shared.Result;

public class TestDatabaseDescriptorResult implements Result {

    /**
     * Defaults to true so the no-argument form reports success.
     */
    private boolean success = true;

    private String errorMessage;

    public TestDatabaseDescriptorResult() {
    }

    public TestDatabaseDescriptorResult(String errorMessage) {
        // A null message means success, while any message, e.g. one describing why the connection
        // failed, gives false.
        this.success = errorMessage == null;
        this.errorMessage = errorMessage;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

}
