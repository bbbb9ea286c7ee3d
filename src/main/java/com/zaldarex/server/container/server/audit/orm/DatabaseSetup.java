/*
 * Brings the workspace databases in line with the running release at startup. init reads the
 * release stored under SERVER_RELEASE_KEY through ServerDetailService. If that key or its table is
 * missing, it stores the release reported by VersionUtils. If the stored release differs from the
 * running one, it picks a migration by matching the stored value against fixed prefixes, runs
 * native schema changes in explicit transactions, and only then records the new release. The inner
 * MigrateTo87 class also rewrites role mappings and authentication tokens to the user names the
 * CredentialsStore reports, and writes a before-and-after CSV log to a file. Changes are audited
 * through an AuditService backed by the audit EntityManagerFactory, which also supplies the
 * EntityManager for the audit tables.
 */
package com.zaldarex.server.container.server.audit.orm;

import com.zaldarex.server.container.server.ServerDetailService;
import com.zaldarex.server.container.server.audit.AuditService;
import com.zaldarex.server.container.server.audit.LoggerName;
import com.zaldarex.server.container.server.datamodel.Domain;
import com.zaldarex.server.container.server.domains.DomainManagerImpl;
import com.zaldarex.server.container.server.security.CredentialsStore;
import com.zaldarex.server.container.server.security.CredentialsStoreFactory;
import com.zaldarex.server.container.server.security.role.JpaRoleManagerImpl;
import com.zaldarex.server.container.server.security.role.JpaRoleStoreImpl;
import com.zaldarex.server.container.server.security.role.RoleStore;
import com.zaldarex.server.container.server.security.token.orm.AuthenticationRecordStoreImpl;
import com.zaldarex.server.container.server.security.util.SecurityEnablementService;
import com.zaldarex.server.container.server.util.SystemTimestampService;
import com.zaldarex.server.container.server.util.VersionUtils;
import com.zaldarex.server.container.shared.Version;
import com.zaldarex.server.container.shared.audit.AuditAction;
import com.zaldarex.server.container.shared.datamodel.AuthenticationRecord;
import com.zaldarex.server.container.shared.datamodel.DomainId;
import com.zaldarex.server.container.shared.datamodel.Role;
import com.zaldarex.server.container.shared.datamodel.User;
import com.zaldarex.server.container.shared.datamodel.UserRoles;

import jakarta.persistence.EntityManager;
import jakarta.persistence.EntityManagerFactory;
import jakarta.persistence.EntityTransaction;
import jakarta.persistence.Query;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Collection;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Check the schema of the databases and migrate if necessary.
 */
public class DatabaseSetup {
    private static final Logger logger = Logger.getLogger(DatabaseSetup.class.getName());

    private final java.io.File installationDirectory; // Folder where the
                                                      // server is
    // installed, used to find logs
    private final String securityWorkingDirectory; // Workspace directory
    /**
     * Created once in the constructor and used only for the native ALTER statements on the
     * AUDITLOGRECORD and LOGENTRY tables.
     */
    private final EntityManager auditEntityManager;
    private final EntityManagerFactory domainEntityManagerFactory;
    /**
     * Shared by the top-level migrations and MigrateTo87.migrateTo87Schema. Each of them begins
     * and ends its own transaction on it, and JPA rejects begin while a transaction is already
     * active, so these steps run one after another.
     */
    private final EntityManager domainEntityManager;
    /**
     * Given to both the role manager and the authentication record store in MigrateTo87, so role
     * mappings and tokens are read and rewritten through the same persistence unit.
     */
    private final EntityManagerFactory roleEntityManagerFactory;
    private final ServerDetailService serverDetailService;
    /**
     * userExists returns the canonical form of a stored user name, or null when there is no match.
     * A null result leaves that role mapping or token unchanged.
     */
    private final CredentialsStore credentialsStore;
    private final AuditService auditService;

    /**
     * Builds the migration AuditService from the audit factory, then chains to the private
     * constructor, which builds the CredentialsStore. The chain exists because the store's
     * SecurityEnablementService needs that AuditService to be built first.
     */
    public DatabaseSetup(final java.io.File installationDirectory,
            final String securityWorkingDirectory, final EntityManagerFactory auditEntityManagerFactory,
            final EntityManagerFactory domainEntityManagerFactory, final EntityManagerFactory roleEntityManagerFactory,
            final ServerDetailService serverDetailService) throws Exception {
        this(installationDirectory, securityWorkingDirectory,
                auditEntityManagerFactory, domainEntityManagerFactory, roleEntityManagerFactory,
                serverDetailService, createAuditService(auditEntityManagerFactory));
    }

    /**
     * Middle step of the constructor chain: creates the CredentialsStore from the workspace
     * directory and the given AuditService. Any exception from the store factory propagates to the
     * caller.
     */
    private DatabaseSetup(final java.io.File installationDirectory,
            final String securityWorkingDirectory, final EntityManagerFactory auditEntityManagerFactory,
            final EntityManagerFactory domainEntityManagerFactory, final EntityManagerFactory roleEntityManagerFactory,
            final ServerDetailService serverDetailService, final AuditService auditService) throws Exception {
        this(installationDirectory, securityWorkingDirectory,
                auditEntityManagerFactory, domainEntityManagerFactory, roleEntityManagerFactory,
                serverDetailService, createCredentialsStore(securityWorkingDirectory, auditService), auditService);
    }

    /**
     * Takes ready-made collaborators, so code in the same package can pass its own
     * CredentialsStore and AuditService. It opens one EntityManager on the audit factory and one
     * on the domain factory; only the factories are kept for the role and domain managers.
     */
    DatabaseSetup(final java.io.File installationDirectory,
            final String securityWorkingDirectory, final EntityManagerFactory auditEntityManagerFactory,
            final EntityManagerFactory domainEntityManagerFactory, final EntityManagerFactory roleEntityManagerFactory,
            final ServerDetailService serverDetailService, final CredentialsStore credentialsStore,
            final AuditService auditService) {
        this.installationDirectory = installationDirectory;
        this.securityWorkingDirectory = securityWorkingDirectory;
        this.auditEntityManager = auditEntityManagerFactory.createEntityManager();
        this.domainEntityManagerFactory = domainEntityManagerFactory;
        this.domainEntityManager = domainEntityManagerFactory.createEntityManager();
        this.roleEntityManagerFactory = roleEntityManagerFactory;
        this.serverDetailService = serverDetailService;
        this.credentialsStore = credentialsStore;
        this.auditService = auditService;
    }

    /**
     * Entries written during migration are tagged LoggerName.Migration and persisted through
     * HibernateAuditEntryManagerImpl on the audit factory. The second constructor argument is
     * passed as null.
     */
    private static AuditService createAuditService(final EntityManagerFactory auditEntityManagerFactory) {
        return new HibernateAuditService(LoggerName.Migration, null, new SystemTimestampService(),
                new HibernateAuditEntryManagerImpl(auditEntityManagerFactory));
    }

    private static CredentialsStore createCredentialsStore(final String securityWorkingDirectory,
            final AuditService auditService) throws Exception {
        CredentialsStoreFactory credentialsStoreFactory = new CredentialsStoreFactory(securityWorkingDirectory,
                new SecurityEnablementService(auditService, securityWorkingDirectory));
        // init must run before getObject. A null store is turned into an exception, so the object
        // is never built without a credentials store.
        credentialsStoreFactory.init();
        CredentialsStore credentialsStore = credentialsStoreFactory.getObject();
        if (credentialsStore == null) {
            throw new RuntimeException("Could not create CredentialsStore for migration");
        }
        return credentialsStore;
    }

    /**
     * Three outcomes. A stored release is compared and, if needed, migrated. A missing table or a
     * missing key both lead to initialiseDatabase. A null value is only logged. Any other
     * exception propagates and skips the log-expiry step.
     */
    public void init() {
        try {
            String databaseRelease = this.serverDetailService.getValue("SERVER_RELEASE_KEY");
            if (databaseRelease == null) {
                logger.severe("RTCP release from database is corrupt, "
                    + "so cannot ensure database has correct schema.");
            } else {
                checkSchemaVersionAndMigrateIfRequired(databaseRelease);
            }
        } catch (ServerDetailService.DatabaseNotInitialisedException e) {
            initialiseDatabase();
        } catch (ServerDetailService.NoDetailFoundException e) {
            // Database has not been initialised
            initialiseDatabase();
        }
        // Runs after every path above that returns normally, including the null-release case, so a
        // freshly initialised database also gets its expiry default.
        initLogExpiry();
    }

    /**
     * Stores the running release as the database's release, so the next start compares against it
     * instead of treating the database as new. If the version cannot be read, nothing is stored.
     */
    private void initialiseDatabase() {
        try {
            String release = getReleaseFromPropertiesFile();
            logger.info("No RTCP release found in database - "
                + "assume database is being created. Setting release to " + release);
            serverDetailService.setValue("SERVER_RELEASE_KEY", release);
        } catch (IOException e) {
            logger.severe("No RTCP release found in database "
                + "(assuming new database), but release not available through "
                + "properties to initialise it. Cannot ensure initialisation of "
                + "database is safe for future migration.");
        }
    }

    /**
     * A read that fails with any ServerDetailException is handled like a missing value. Either way
     * the default "3" is written, and an existing value is left as it is.
     */
    private void initLogExpiry() {
        String expiry = null;
        try {
            expiry = this.serverDetailService.getValue("LOG_EXPIRY_KEY");
        } catch (ServerDetailService.ServerDetailException e) {
        }
        if (expiry == null) {
            this.serverDetailService.setValue("LOG_EXPIRY_KEY", "3");
        }
    }

    /**
     * Equal releases skip everything. Otherwise the branches are tried in order. For example, a
     * stored "8.6.2" matches the "8.6" prefix, runs migrateTo87 and then records the running
     * release. A stored "8.7.1" only records the new release. An unmatched value such as "7.0" is
     * only logged and stays stored, so the same message comes back on every start.
     */
    private void checkSchemaVersionAndMigrateIfRequired(final String databaseRelease) {
        try {
            String propertiesRelease = getReleaseFromPropertiesFile();
            if (!databaseRelease.equals(propertiesRelease)) {
                if (databaseRelease.equals("2.0.3") || databaseRelease.startsWith("5.4.0")) {
                    // Both transactions are begun before any statement runs, so all three ALTERs
                    // are rolled back together if one throws. Audit commits first, then domain.
                    EntityTransaction domainTX = domainEntityManager.getTransaction();
                    domainTX.begin();
                    EntityTransaction auditTX = auditEntityManager.getTransaction();
                    auditTX.begin();

                    try {
                        // make the ID columns of the domain, audit and
                        // log entry tables auto-increment
                        Query alterDomainTable = domainEntityManager
                                .createNativeQuery("alter table DOMAIN alter column "
                                    + "ID LONG AUTO_INCREMENT");
                        alterDomainTable.executeUpdate();

                        Query alterAuditEntryTable = auditEntityManager
                                .createNativeQuery("alter table AUDITLOGRECORD alter column "
                                    + "ID LONG AUTO_INCREMENT");
                        alterAuditEntryTable.executeUpdate();

                        Query alterLogEntryTable = auditEntityManager
                                .createNativeQuery("alter table LOGENTRY alter column "
                                    + "ID LONG AUTO_INCREMENT");
                        alterLogEntryTable.executeUpdate();

                        auditTX.commit();
                        domainTX.commit();

                        // The release is recorded only after both commits succeed. If an ALTER
                        // throws, the old release stays stored and this branch is chosen again on
                        // the next start.
                        markDatabaseMigrated(propertiesRelease);

                    } catch (RuntimeException | Error ex) {
                        // Rolls back whichever transaction is still active and rethrows, so init
                        // ends with the exception and no release is recorded.
                        if (domainTX.isActive()) {
                            domainTX.rollback();
                        }
                        if (auditTX.isActive()) {
                            auditTX.rollback();
                        }
                        throw ex;
                    }
                } else if (databaseRelease.startsWith("5.5.0")) {
                    // Every release from 5.5.0 through 8.6 needs the same migrateTo87 work before
                    // the release is recorded, hence these repeated branches.
                    migrateTo87();
                    markDatabaseMigrated(propertiesRelease);
                } else if (databaseRelease.startsWith("8.0.0")) {
                    migrateTo87();
                    markDatabaseMigrated(propertiesRelease);
                } else if (databaseRelease.startsWith("8.0.1")) {
                    migrateTo87();
                    markDatabaseMigrated(propertiesRelease);
                } else if (databaseRelease.startsWith("8.5.0")) {
                    migrateTo87();
                    markDatabaseMigrated(propertiesRelease);
                } else if (databaseRelease.startsWith("8.5.1")) {
                    migrateTo87();
                    markDatabaseMigrated(propertiesRelease);
                } else if (databaseRelease.startsWith("8.6")) {
                    migrateTo87();
                    markDatabaseMigrated(propertiesRelease);
                } else if (databaseRelease.startsWith("8.7.0")) {
                    // These releases need no data or schema change; only the stored release is
                    // updated.
                    markDatabaseMigrated(propertiesRelease);
                } else if (databaseRelease.startsWith("8.7.1")) {
                    markDatabaseMigrated(propertiesRelease);
                } else if (databaseRelease.startsWith("9.")) {
                    // Any stored release starting with "9." or "10." gets the wider stub input
                    // columns from migrateSchemaTo1012.
                    migrateSchemaTo1012();
                    markDatabaseMigrated(propertiesRelease);
                } else if (databaseRelease.startsWith("10.")) {
                    migrateSchemaTo1012();
                    markDatabaseMigrated(propertiesRelease);
                } else {
                    logger.severe("Cannot migrate from version " + databaseRelease
                        + " to " + propertiesRelease);
                }
            }
        } catch (IOException e) {
            // An IOException from VersionUtils means there is nothing to compare against, so no
            // migration runs and the stored release stays.
            logger.severe("RTCP release not available through properties, "
                + "so cannot ensure database has correct schema.");
        }
    }

    /**
     * Each call builds a new MigrateTo87, whose constructor opens the log file; migrate closes it
     * when done.
     */
    private void migrateTo87() {
        (new MigrateTo87()).migrate();
    }

    /**
     * Overwriting SERVER_RELEASE_KEY with the running release is what stops the same migration
     * from running again on the next start.
     */
    private void markDatabaseMigrated(final String releaseVersion) {
        serverDetailService.setValue("SERVER_RELEASE_KEY", releaseVersion);
        logger.info("Migrated workspace database to version " + releaseVersion);
    }

    private String getReleaseFromPropertiesFile() throws IOException {
        Version version = VersionUtils.getVersion();
        return version.getRelease();
    }

    /**
     * Widens VALUE_NAME in both stub input tables to varchar(4096) in one domain transaction. On
     * any RuntimeException or Error the transaction is rolled back and the exception rethrown.
     */
    private void migrateSchemaTo1012() {
        EntityTransaction domainTX = domainEntityManager.getTransaction();
        domainTX.begin();

        try {
            Query alterStubInputsTable = domainEntityManager
                    .createNativeQuery("alter table STUBS_INPUTS alter column "
                            + "VALUE_NAME varchar(4096)");
            alterStubInputsTable.executeUpdate();

            Query alterStubRequestInputsTable = domainEntityManager
                    .createNativeQuery("alter table STUBREQUESTS_INPUTS alter column "
                            + "VALUE_NAME varchar(4096)");
            alterStubRequestInputsTable.executeUpdate();

            domainTX.commit();
        } catch (RuntimeException | Error ex) {
            if (domainTX.isActive()) {
                domainTX.rollback();
            }
            throw ex;
        }
    }

    /**
     * Non-static inner class, so it reads the enclosing instance's directories, domain
     * EntityManager, factories, credentials store and audit service. migrate runs its steps in a
     * fixed order: schema widening, then role user names, then token user names.
     */
    public class MigrateTo87 {
        public static final String MIGRATION_LOG_FILE_NAME = "migration.8700.log";

        private File logFile;
        private FileWriter logFileWriter;

        /**
         * Tries the logs folder under the installation directory first. If creating or opening the
         * file there fails, it falls back to the workspace directory. If that also fails, the
         * RuntimeException stops the migration before any database change. FileWriter opens the
         * file from the start, overwriting an earlier log.
         */
        public MigrateTo87() {
            File logsDir = new File(installationDirectory, "logs/");
            // Only the last directory level is created and the result is ignored. If the folder is
            // missing, createNewFile throws an IOException and the workspace fallback is used.
            logsDir.mkdir();

            try {
                logFile = new File(logsDir, MIGRATION_LOG_FILE_NAME);
                logFile.createNewFile();
                logFileWriter = new FileWriter(logFile);
            } catch (IOException e) {
                logger.log(Level.WARNING, "Could not create migration log file "
                    + logFile.getAbsolutePath() + ", trying alternative in workspace");
                try {
                    logFile = new File(securityWorkingDirectory, MIGRATION_LOG_FILE_NAME);
                    logFile.createNewFile();
                    logFileWriter = new FileWriter(logFile);
                } catch (IOException e1) {
                    // deliberately abort migration if file cannot be
                    // created or opened
                    throw new RuntimeException("Could not create workspace migration "
                        + "log file " + logFile.getAbsolutePath() + ", so aborting "
                        + "migration", e1);
                }
            }
        }

        /**
         * The finally block releases the file even when a step throws. A close failure is only
         * logged, so it never replaces the step's own exception.
         */
        public void migrate() {
            try {
                migrateTo87Schema();
                migrateTo87DomainRoleUserNames();
                migrateTo87SecurityTokenUserNames();
            } finally {
                try {
                    logFileWriter.close();
                } catch (IOException e) {
                    logger.log(Level.WARNING, "Could not close migration log file "
                        + logFile.getAbsolutePath(), e);
                }
            }
        }

        /**
         * Widens DOMAIN.DATABASEURL and DATABASEDESCRIPTOR.URL to varchar(512) in one domain
         * transaction. domainTX starts as null so the rollback check still works if getTransaction
         * itself throws.
         */
        private void migrateTo87Schema() {
            EntityTransaction domainTX = null;

            try {
                // Domain database
                domainTX = domainEntityManager.getTransaction();
                domainTX.begin();

                Query alterDomainTable = domainEntityManager
                        .createNativeQuery("alter table DOMAIN alter column DATABASEURL "
                                + "varchar(512)");
                alterDomainTable.executeUpdate();

                Query alterDomainDescriptorTable = domainEntityManager
                        .createNativeQuery("alter table DATABASEDESCRIPTOR alter column URL "
                                + "varchar(512)");
                alterDomainDescriptorTable.executeUpdate();

                domainTX.commit();
            } catch (RuntimeException | Error ex) {
                if (domainTX != null && domainTX.isActive()) {
                    domainTX.rollback();
                }
                throw ex;
            }
        }

        /**
         * For each domain, logs every user-role mapping. When the credentials store reports a
         * different canonical name, the old user is removed, the same roles are set on the
         * canonical name and an audit entry is written. Example: stored "USER1" resolving to
         * "user1" loses its mapping, and "user1" gets USER1's roles.
         */
        private void migrateTo87DomainRoleUserNames() {
            logger.info("Migrating domain roles to canonical user names...");
            logger.info("Logging migrated data to " + logFile.getAbsolutePath());

            DomainManagerImpl domainManager = new DomainManagerImpl(domainEntityManagerFactory);
            List<Domain> domains = domainManager.findAll();
            JpaRoleManagerImpl roleManager = new JpaRoleManagerImpl(roleEntityManagerFactory);
            RoleStore roleStore = new JpaRoleStoreImpl(roleManager);

            // The before section records each mapping before it is changed. The after section
            // reads the mappings again from the role store, so it shows what was actually
            // persisted.
            logHeader("Before migration");
            for (Domain domain : domains) {
                DomainId domainId = new DomainId(domain.getId());
                Collection<UserRoles> userRoles = roleStore.getUserRoles(domainId);
                for (UserRoles userRoleMapping : userRoles) {
                    log(domainId, userRoleMapping);

                    String userIdInDatabase = userRoleMapping.user.getName();
                    String canonicalUserId = credentialsStore.userExists(userIdInDatabase);
                    // A null result (no such user) and an already canonical name both leave the
                    // mapping as it is.
                    if (canonicalUserId != null && !canonicalUserId.equals(userIdInDatabase)) {
                        roleStore.removeUser(domainId, userRoleMapping.user);
                        roleStore.setRoles(domainId, new User(canonicalUserId, null), userRoleMapping.roles);
                        auditService.log(Level.INFO, "databaseSetup_userNameMigrated", AuditAction.MODIFY_USER, domain,
                                null, User.DEFAULT_USER, canonicalUserId, userIdInDatabase,
                                userRoleMapping.roles.toString());
                    }
                }
            }
            logHeader("After migration");
            for (Domain domain : domains) {
                DomainId domainId = new DomainId(domain.getId());
                Collection<UserRoles> userRoles = roleStore.getUserRoles(domainId);
                for (UserRoles userRoleMapping : userRoles) {
                    log(domainId, userRoleMapping);
                }
            }
            // The writer is closed here, before migrateTo87SecurityTokenUserNames runs, which
            // writes nothing to the file. migrate's finally block closes it again.
            try {
                logFileWriter.close();
            } catch (IOException e) {
                logger.log(Level.SEVERE, "Could not close migration log file "
                    + logFile.getAbsolutePath() + " - migration log may have been lost.", e);
            }
            logger.info("Finished migrating domain roles to canonical user names");
        }

        /**
         * Writes a bracketed section name and then the CSV column header. It flushes at once, so
         * the file holds every line written before any later failure. Write errors become
         * RuntimeExceptions that abort the migration.
         */
        private void logHeader(final String sectionName) {
            try {
                logFileWriter.append('[').append(sectionName).append("]\n"
                    + "domainId,userId,roleNames\n");
                logFileWriter.flush();
            } catch (IOException e) {
                throw new RuntimeException("Could not write to migration log file, "
                    + "so aborting migration", e);
            }
        }

        /**
         * One CSV row: domain id, user name, then one column per role id, so rows vary in length.
         * Example: domain 4, user u1 with roles r1 and r2 gives "4,u1,r1,r2".
         */
        private void log(final DomainId domainId, final UserRoles userRoleMapping) {
            try {
                logFileWriter.append(String.valueOf(domainId.id)).append(',');
                logFileWriter.append(userRoleMapping.user.getName());
                for (Role role : userRoleMapping.roles) {
                    logFileWriter.append(',').append(role.getId());
                }
                logFileWriter.append('\n');
                logFileWriter.flush();
            } catch (IOException e) {
                throw new RuntimeException("Could not write to migration log file, "
                    + "so aborting migration", e);
            }
        }

        /**
         * Reads every token through AuthenticationRecordStoreImpl on the role factory and skips
         * null records. Each token whose user name maps to a different canonical name is deleted
         * and stored again under that name, keeping the same token value, expiry and description.
         * Nothing from this step goes to the migration log file.
         */
        private void migrateTo87SecurityTokenUserNames() {
            logger.info("Migrating security tokens to canonical user names...");
            AuthenticationRecordStoreImpl tokenStore = new AuthenticationRecordStoreImpl(roleEntityManagerFactory);

            Collection<AuthenticationRecord> records = tokenStore.getTokens();
            for (AuthenticationRecord record : records) {
                if (record != null) {
                    String userIdInDatabase = record.userId.name;
                    String canonicalUserId = credentialsStore.userExists(userIdInDatabase);
                    if (canonicalUserId != null && !canonicalUserId.equals(userIdInDatabase)) {
                        tokenStore.deleteToken(record.token);
                        tokenStore.storeToken(record.token, canonicalUserId, record.expiry, record.description);
                        auditService.log(Level.INFO, "databaseSetup_tokenMigrated",
                                AuditAction.ALTER_ROLES, null, null, User.DEFAULT_USER, canonicalUserId, userIdInDatabase);
                    }
                }
            }
            logger.info("Finished migrating security tokens to canonical user names");
        }
    }
}
