/*
 * Empty reply confirming a delete; it carries no data.
 */
package com.zaldarex.server.library.shared.action;

import net.customware.gwt.dispatch.shared.Result;

public class DeleteArtifactResult implements Result {

    public DeleteArtifactResult() {
        super();
    }
}
