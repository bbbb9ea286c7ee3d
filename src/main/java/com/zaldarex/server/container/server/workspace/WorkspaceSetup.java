/*
 * Prepares a workspace directory and records the release that last used it in a ".workspace"
 * properties file. init reads that release and aborts if it is later than the running release. It
 * then runs the migrations the workspace predates, creates the layout for a workspace with no
 * recorded release, and stores the current release. The properties are loaded once and cached, so
 * migrations and the final update change the same in-memory copy, written to disk only at the end
 * of init.
 */
package com.zaldarex.server.container.server.workspace;

import com.zaldarex.server.container.server.security.FileCredentialsStore;
import com.zaldarex.server.container.server.util.VersionUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.util.Arrays;
import java.util.Collection;
import java.util.Properties;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.logging.Logger;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.apache.commons.io.FileUtils;

public class WorkspaceSetup {

    protected static final String RELEASE_PROPERTY_NAME = "release";
    private static final Logger logger = Logger.getLogger(WorkspaceSetup.class.getName());
    private final File workspace;
    private final File workspaceProperties;
    private Properties properties;
    /**
     * Kept in ascending release order by MigrationTask.compareTo, so older migrations run first;
     * two tasks with equal releases compare equal and only the first added is kept.
     */
    private final SortedSet<MigrationTask> migrationTasks = new TreeSet<MigrationTask>();
    private final MBeanServer mBeanServer;

    public WorkspaceSetup(final String workspaceRoot) {
        this(workspaceRoot, ManagementFactory.getPlatformMBeanServer());
    }

    WorkspaceSetup(final String workspaceRoot, final MBeanServer mBeanServer) {
        this.workspace = new File(workspaceRoot);
        workspaceProperties = new File(workspace, ".workspace");
        this.mBeanServer = mBeanServer;
        migrationTasks.addAll(createTasks());
    }

    protected Collection<MigrationTask> createTasks() {
        return Arrays.asList(new MigrationTask[] { new MigrateTo8702() });
    }

    public void init() throws Exception {
        // Null when the properties file is missing or has no release entry, which init treats as a
        // new workspace.
        String workspaceVersion = getRelease();
        // A positive comparison means the workspace was last written by a later release than the
        // running one; a null release skips this check.
        if ((workspaceVersion != null)
                && (VersionUtils.compareReleases(workspaceVersion, VersionUtils.getVersion().getRelease()) > 0)) {
            ObjectName objectName =
                    new ObjectName(
                                   "WebSphere:service=com.ibm.websphere.application.ApplicationMBean,name=RTCP");
            // Stops the application through its MBean only if that MBean is registered; either way
            // the exception below ends init before any migration or file write.
            if (mBeanServer.isRegistered(objectName)) {
                logger.severe("Stopping RTCP due to Workspace version " + workspaceVersion
                        + " is later than current version "
                        + VersionUtils.getVersion().getRelease());
                mBeanServer.invoke(objectName, "stop", null, null);
            } else {
                logger.severe("Workspace version " + workspaceVersion
                        + " is later than current version "
                        + VersionUtils.getVersion().getRelease());
            }
            throw new WorkspaceSetupException("Workspace version is later than RTCP version.");
        }
        // Runs before the release is rewritten and gets the original value, so each task can tell
        // a new workspace from an existing one.
        runTasks(workspaceVersion);
        // mkdirs also creates missing parents of the workspace root, while mkdir creates only the
        // single child directory.
        if (workspaceVersion == null) {
            final File domainRoot = getRepositoryRoot();
            final File securityRoot = getSecurityRoot();
            final File auditRoot = getAuditRoot();
            workspace.mkdirs();
            domainRoot.mkdir();
            securityRoot.mkdir();
            auditRoot.mkdir();
            createSecurityFile();
        }
        // Reached only if no task threw, so a failed migration leaves the stored release unchanged
        // on disk.
        updateWorkspaceProperties();
    }

    void createSecurityFile() throws IOException {
        File securityFile = new File(getSecurityRoot(), "security.config");
        // An existing security.config is left untouched; otherwise the resource of the same name
        // beside this class is copied over the new empty file.
        if (!securityFile.exists()) {
            securityFile.createNewFile();
            FileUtils.copyURLToFile(this.getClass().getResource("security.config"), securityFile);
        }
    }

    final void runTasks(final String initialVersion) throws Exception {
        for (MigrationTask task : migrationTasks) {
            task.run(initialVersion);
        }
    }

    File getAuditRoot() {
        return new File(workspace, "audit");
    }

    File getRepositoryRoot() {
        return new File(workspace, "repository");
    }

    File getSecurityRoot() {
        return new File(workspace, "security");
    }

    void updateWorkspaceProperties() throws IOException {
        // setRelease loads the cached properties first, which saveWorkspaceProperties depends on
        // because it reads the field directly.
        setRelease(VersionUtils.getVersion().getRelease());
        saveWorkspaceProperties();
    }

    private Properties getWorkspaceProperties() throws IOException {
        // Loads the file at most once, and a missing file gives empty properties; later calls
        // return the cached object even if the file changes on disk.
        if (properties == null) {
            properties = new Properties();
            if (workspaceProperties.exists()) {
                FileReader reader = new FileReader(workspaceProperties);
                try {
                    properties.load(reader);
                } finally {
                    reader.close();
                }
            }
        }
        return properties;
    }

    private void saveWorkspaceProperties() throws IOException {
        // Replaces the file's contents with the cached properties, including any entries read from
        // it earlier.
        workspaceProperties.createNewFile();
        FileOutputStream out = new FileOutputStream(workspaceProperties);
        try {
            properties.store(out, "RTCP workspace properties : do not delete this file");
            out.flush();
        } finally {
            out.close();
        }
    }

    protected String getRelease() throws IOException {
        return getWorkspaceProperties().getProperty(RELEASE_PROPERTY_NAME);
    }

    private boolean isWorkspaceEarlierThan(final String release) throws IOException {
        return VersionUtils.compareReleases(getRelease(), release) < 0;
    }

    private void setRelease(final String release) throws IOException {
        getWorkspaceProperties().setProperty(RELEASE_PROPERTY_NAME, release);
    }

    File getWorkspaceRoot() {
        return workspace;
    }

    /**
     * Each subclass names the release it migrates to; run applies the migration and records that
     * release in the cached properties only.
     */
    protected abstract class MigrationTask implements Comparable<MigrationTask> {
        private final String release;

        protected MigrationTask(final String release) {
            this.release = release;
        }

        public void run(final String initialVersion) throws Exception {
            if (mustRun(initialVersion)) {
                logger.info("Migrating workspace to " + release);
                migrate();
                // Raising the cached release here makes later tasks compare against the release
                // just reached, not the release the workspace started at.
                setRelease(release);
                logger.info("Migration to " + release + " workspace complete");
            }
        }

        protected boolean mustRun(final String initialVersion) throws IOException {
            return initialVersion != null && isWorkspaceEarlierThan(release);
        }

        protected abstract void migrate() throws Exception;

        @Override
        public final int compareTo(final MigrationTask o) {
            return VersionUtils.compareReleases(release, o.release);
        }
    }

    protected class MigrateTo8702 extends MigrationTask {
        MigrateTo8702() {
            super("8.7.0.2");
        }

        @Override
        protected void migrate() throws Exception {
            // Opens the credentials store over the workspace security directory, and init must run
            // on it before updateMd5ToInterim.
            File security = new File(workspace, "security");
            FileCredentialsStore store = new FileCredentialsStore(security.getAbsolutePath(), null);
            store.init();
            store.updateMd5ToInterim();
        }
    }
}
