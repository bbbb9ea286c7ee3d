/*
 * Unchecked error init throws when the workspace is newer than the running release.
 */
package com.zaldarex.server.container.server.workspace;

class WorkspaceSetupException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    WorkspaceSetupException(final String message) {
        super(message);
    }
}
