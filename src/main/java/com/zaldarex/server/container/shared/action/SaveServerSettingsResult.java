/*
 * Tells through a single flag whether saving server settings succeeded; the flag is false when the
 * no-argument constructor was used.
 */
package com.zaldarex.server.container.shared.action;

import net.customware.gwt.dispatch.shared.Result;

public class SaveServerSettingsResult implements Result {

    private boolean ok;

    @SuppressWarnings("unused")
    SaveServerSettingsResult() {
    }

    public SaveServerSettingsResult(boolean ok) {
        this.ok = ok;
    }

    public boolean isOk() {
        return ok;
    }

}
