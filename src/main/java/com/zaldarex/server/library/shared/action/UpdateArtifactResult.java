/*
 * Empty reply to an artifact update, carrying no data.
 */
package com.zaldarex.server.library.shared.action;

import net.customware.gwt.dispatch.shared.Result;

public class UpdateArtifactResult implements Result {

    public UpdateArtifactResult() {
        super();
    }
}
