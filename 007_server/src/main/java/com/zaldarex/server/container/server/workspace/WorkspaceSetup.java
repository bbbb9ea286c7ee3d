package com.zaldarex.server.container.server.workspace;

import com.zaldarex.server.container.server.util.VersionUtils;

import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Properties;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.logging.Logger;

import org.apache.commons.io.FileUtils;

public class WorkspaceSetup {

  /** Property for the release version, also the workspace version */
  protected static final String RELEASE_PROPERTY_NAME = "release";

  private static final Logger logger = Logger.getLogger(WorkspaceSetup.class.getName());

  private final File workspace;

  private final File workspaceProperties;

  private Properties properties;

  private final SortedSet<MigrationTask> migrationTasks = new TreeSet<MigrationTask>();

  public WorkspaceSetup(String workspaceRoot) {
    workspace = new File(workspaceRoot);
    workspaceProperties = new File(workspace, ".workspace");

    migrationTasks.addAll(createTasks());
  }

  /**
   * Creates the workspace migration tasks needed.
   *
   * @return the migration tasks.
   */
  protected Collection<MigrationTask> createTasks() {
    return Arrays.asList(new MigrationTask[] { new MigrateTo202(), new MigrateTo203() });
  }

  public void init() throws Exception {
    String workspaceVersion = getRelease();
    // Workspace version should never be higher than application version
    if (workspaceVersion != null && VersionUtils.compareReleases(workspaceVersion, VersionUtils.getVersion().getRelease()) > 0) {
      logger.severe("Workspace version " + workspaceVersion + " is later than current version " + VersionUtils.getVersion().getRelease());
      // Don't attempt to use this workspace - it has been used by a Server of a later version
      // already, so could have been migrated to incompatible data formats.
      throw new WorkspaceSetupException("Workspace version is later than RTCP version.");
    }
    runTasks(workspaceVersion);

    if (workspaceVersion == null) {
      // No workspace properties, assume an old or missing workspace.
      File domainRoot = getRepositoryRoot();
      File securityRoot = getSecurityRoot();
      File auditRoot = getAuditRoot();

      workspace.mkdirs();
      domainRoot.mkdir();
      securityRoot.mkdir();
      auditRoot.mkdir();

      createSecurityFile();
    }
    updateWorkspaceProperties();
  }

  /**
   * Create the security config file with some defaults in the workspace.
   *
   * @throws IOException
   *           if the securty config file cannot be created
   */
  void createSecurityFile() throws IOException {
    File securityFile = new File(getSecurityRoot(), "security.config");
    if (!securityFile.exists()) {
      securityFile.createNewFile();
      FileUtils.copyURLToFile(getClass().getResource("security.config"), securityFile);
    }
  }

  /**
   * Runs the migration tasks needed, based on the initial version.
   *
   * @throws Exception
   *           if any of the migration tasks fail.
   */
  final void runTasks(String initialVersion) throws Exception {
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
    setRelease(VersionUtils.getVersion().getRelease());
    saveWorkspaceProperties();
  }

  private Properties getWorkspaceProperties() throws IOException {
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

  private boolean isWorkspaceEarlierThan(String release) throws IOException {
    return VersionUtils.compareReleases(getRelease(), release) < 0;
  }

  private void setRelease(String release) throws IOException {
    getWorkspaceProperties().setProperty(RELEASE_PROPERTY_NAME, release);
  }

  private void moveIfExists(File source, File target) throws IOException {
    assert source != null;
    assert target != null;

    if (source.exists()) {
      FileUtils.moveFileToDirectory(source, target, true);
    }
  }

  File getWorkspaceRoot() {
    return workspace;
  }

  /** A specific task to run the needed migration for a particular workspace release */
  protected abstract class MigrationTask implements Comparable<MigrationTask> {

    private final String release;

    protected MigrationTask(String release) {
      this.release = release;
    }

    /**
     * Checks if the task needs to run, based on the initial workspace version, and, if so, runs the
     * migration task.
     *
     * @param initialVersion
     *          the initial workspace version.
     * @throws Exception
     *           if there an issue with the migration task.
     */
    public void run(String initialVersion) throws Exception {
      if (mustRun(initialVersion)) {
        logger.info("Migrating workspace to " + release);
        migrate();
        WorkspaceSetup.this.setRelease(release);
        logger.info("Migration to " + release + " workspace complete");
      }
    }

    /**
     * Returns a boolean indicating if the migration task needs to run, by comparing the initial
     * workspace version to the release of the migration task.
     *
     * @param initialVersion
     *          the initial workspace version, or null if none is set.
     * @return true if the task needs to run, and false otherwise.
     * @throws IOException
     *           if there is an issue retrieving the workspace version.
     */
    protected boolean mustRun(String initialVersion) throws IOException {
      return initialVersion != null && WorkspaceSetup.this.isWorkspaceEarlierThan(release);
    }

    /**
     * Performs the migration for this task.
     *
     * @throws Exception
     *           if there is an issue with the migration.
     */
    protected abstract void migrate() throws Exception;

    @Override
    public final int compareTo(MigrationTask o) {
      return VersionUtils.compareReleases(release, o.release);
    }

  }

  /**
   * Migration task for 2.0.2, from versions prior to the workspace version being used. Only runs
   * if no workspace properties exist. This migration task has the following tasks:
   * <ul>
   * <li>create the repository folder, if missing,
   * <li>move all file repositories to the repository folder,
   * <li>create the security folder, if missing,
   * <li>move security files (.password and .roles) to the security folder.
   * </ul>
   */
  protected class MigrateTo202 extends MigrationTask {

    MigrateTo202() {
      super("2.0.2");
    }

    @Override
    protected boolean mustRun(String initialVersion) throws IOException {
      // always running if no properties file
      return !workspaceProperties.exists();
    }

    @Override
    protected void migrate() throws Exception {
      File domainRoot = getRepositoryRoot();
      File securityRoot = getSecurityRoot();

      if (!domainRoot.exists()) {
        // get all file folders and zip files in root workspace, except for the security folders.
        File[] domains = workspace.listFiles(new FileFilter() {
          @Override
          public boolean accept(File file) {
            return (file.isDirectory() || file.getName().endsWith(".zip")) && !file.equals(securityRoot);
          }
        });
        domainRoot.mkdirs();
        if (domains != null) {
          for (File directory : domains) {
            FileUtils.moveToDirectory(directory, domainRoot, true);
          }
        }
      }

      if (!securityRoot.exists()) {
        securityRoot.mkdirs();
        moveIfExists(new File(workspace, ".password"), securityRoot);
        moveIfExists(new File(workspace, ".roles"), securityRoot);
      }
    }
  }

  /**
   * Migration task for 2.0.3.
   *
   * <ul>
   * <li>create the security config file, if missing.
   * </ul>
   */
  protected class MigrateTo203 extends MigrationTask {

    MigrateTo203() {
      super("2.0.3");
    }

    @Override
    protected void migrate() throws Exception {
      createSecurityFile();
    }

  }

}
