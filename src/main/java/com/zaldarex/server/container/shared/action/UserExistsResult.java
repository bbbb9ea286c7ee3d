/*
 * Answers a user-existence check with a single flag, false when the no-argument constructor was
 * used.
 */
package com.zaldarex.server.container.shared.action;

import net.customware.gwt.dispatch.shared.Result;

public class UserExistsResult implements Result {

    private boolean exists;

    UserExistsResult() {
    }

    public UserExistsResult(boolean exists) {
        this.exists = exists;
    }

    public boolean isExists() {
        return exists;
    }

}
