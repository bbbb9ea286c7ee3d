/*
 * Builds and caches one ResultsService per database descriptor and prunes old report files. Each
 * service writes its reports into its own subdirectory of a shared document root under the
 * temporary directory. init must run before any service is created, because it sets and creates
 * that root. A cached service is reused until the descriptor's state hash changes; then a new
 * service is built for the descriptor's provider and replaces the old one in the cache.
 */
package com.zaldarex.server.results.server.service;

import com.zaldarex.server.container.server.dbdescriptor.orm.DatabaseDescriptor;
import com.zaldarex.server.container.server.security.util.password.InvalidPasswordException;
import com.zaldarex.server.container.server.security.util.password.UnknownAlgorithmException;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class ResultsServiceFactoryImpl implements ResultsServiceFactory {

    /**
     * This is 86,400,000 ms and fits in an int. setDaysToKeep multiplies it as a long, so 7 days
     * gives 604,800,000 ms.
     */
    private static final long MILLIS_IN_DAY = 24 * 60 * 60 * 1000;
    private long millisToKeep;
    private final Map<DatabaseDescriptor, ResultsService> resultsServices = new HashMap<DatabaseDescriptor, ResultsService>();
    /**
     * Holds the stateHashCode each cached service was built from. retrieveResultsService uses it
     * to spot a changed descriptor even when the map still finds it under the same key.
     */
    private final Map<DatabaseDescriptor, Integer> statusHashCodes = new HashMap<DatabaseDescriptor, Integer>();
    private File documentRoot;

    public void init() {
        // Resolves to <tmpdir>/ghserver/results/databases. mkdirs creates any missing parents and
        // does nothing when the directory already exists.
        this.documentRoot = new File(System.getProperty("java.io.tmpdir"),
                "ghserver" + System.getProperty("file.separator")
                        + "results" + System.getProperty("file.separator")
                        + "databases");
        this.documentRoot.mkdirs();
    }

    @Override
    public void setDaysToKeep(final int daysToKeep) {
        this.millisToKeep = daysToKeep * MILLIS_IN_DAY;
    }

    @Override
    public synchronized ResultsService retrieveResultsService(final DatabaseDescriptor databaseDescriptor) throws UnknownAlgorithmException, InvalidPasswordException {
        if (databaseDescriptor == null) {
            return null;
        }
        if (resultsServices.containsKey(databaseDescriptor) && statusHashCodes.get(databaseDescriptor) == databaseDescriptor.stateHashCode()) {
            return resultsServices.get(databaseDescriptor);
        }
        final ResultsService resultsService = createResultsService(databaseDescriptor);
        resultsServices.put(databaseDescriptor, resultsService);
        statusHashCodes.put(databaseDescriptor, databaseDescriptor.stateHashCode());
        return resultsService;
    }

    private ResultsService createResultsService(final DatabaseDescriptor databaseDescriptor) throws UnknownAlgorithmException, InvalidPasswordException {
        final File reportsDir = new File(documentRoot, databaseDescriptor.getId().toString());
        // mkdir creates only the last level, so it depends on init having created documentRoot. An
        // existing directory is left as it is.
        reportsDir.mkdir();
        final DatabaseDescriptor.Provider provider = extractProvider(databaseDescriptor);
        // Any provider without its own case, MYSQL included, falls through to the MySQL service.
        switch (provider) {
            case DB2:
                return new DB2ResultsService(databaseDescriptor, reportsDir);
            case ORACLE:
                return new OracleResultsService(databaseDescriptor, reportsDir);
            case SQLSERVERJTDS:
                return new SQLServerJTDSResultsService(databaseDescriptor, reportsDir);
            case SQLSERVER:
                return new SQLServerResultsService(databaseDescriptor, reportsDir);
            default:
                return new MySQLResultsService(databaseDescriptor, reportsDir);
        }
    }

    private DatabaseDescriptor.Provider extractProvider(final DatabaseDescriptor databaseDescriptor) {
        final DatabaseDescriptor.Provider provider = databaseDescriptor.getProvider();
        if (provider == null) {
            // Descriptors without a provider default to MySQL
            return DatabaseDescriptor.Provider.MYSQL;
        }
        return provider;
    }

    @Override
    public void purgeReports() {
        // Files last modified before now minus the retention window are deleted. With 7 days kept,
        // a file last touched 8 days ago goes and one touched yesterday stays. Only entries inside
        // documentRoot are purged, never the root itself.
        final long minTime = System.currentTimeMillis() - millisToKeep;
        if (documentRoot != null && documentRoot.isDirectory()) {
            for (final File file : documentRoot.listFiles()) {
                purge(file, minTime);
            }
        }
    }

    /**
     * Depth-first: children are purged before the directory is checked for emptiness, so a
     * per-database folder whose files have all expired is removed in the same pass.
     */
    private void purge(final File file, final long minTime) {
        if (file.isDirectory()) {
            for (final File f : file.listFiles()) {
                purge(f, minTime);
            }
            if (file.list().length == 0) {
                file.delete();
            }
        } else {
            if (file.lastModified() < minTime) {
                file.delete();
            }
        }
    }
}
