/*
 * Chooses the workspace directory path once, at construction, and exposes it in a public field.
 */
package com.zaldarex.server.container.server.workspace;

import java.io.File;
import java.io.IOException;
import java.util.logging.Logger;

public class WorkspaceResolver {

    private static final Logger logger = Logger.getLogger(WorkspaceResolver.class.getName());

    public String directory;

    public WorkspaceResolver(final File installDir, final String workingDirectoryProp) {
        // A non-empty property is used exactly as given, without resolving it; otherwise the
        // workspace is the "workspace" child of installDir.
        if ((workingDirectoryProp != null) && !workingDirectoryProp.isEmpty()) {
            directory = workingDirectoryProp;
        } else {
            File dir = new File(installDir, "workspace");
            try {
                directory = dir.getCanonicalPath();
            } catch (IOException e) {
                logger.warning("Exception getting workspace canonical path: " + e);
                // If canonical resolution fails, the absolute path of the same directory is used
                // instead.
                directory = dir.getAbsolutePath();
            }
        }
        logger.info("Workspace location resolved to " + directory);
    }
}
