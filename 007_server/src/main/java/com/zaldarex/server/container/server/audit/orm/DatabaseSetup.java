package com.zaldarex.server.container.server.audit.orm;

import com.zaldarex.server.container.server.util.VersionUtils;
import com.zaldarex.server.container.shared.Version;

import java.io.IOException;
import java.util.logging.Logger;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.EntityTransaction;
import javax.persistence.NoResultException;
import javax.persistence.Query;
import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;

/**
 * database handling process executed during startup. It stores the release version and the log expiry setting
 * in the database and migrates the database schema in the checkSchemaVersion method when the stored release
 * differs from the current one.
 */
public class DatabaseSetup {

    /**
     * Holds one audit EntityManager for this object's lifetime; all three server-detail reads and
     * writes go through it.
     */
    private final EntityManager auditEntityManager;

    private final EntityManager domainEntityManager;

    private final Logger logger = Logger.getLogger(DatabaseSetup.class.getName());

    /**
     * Each factory opens one EntityManager here. The domain one is used only by the schema
     * migration in checkSchemaVersion.
     */
    public DatabaseSetup(EntityManagerFactory auditEntityManagerFactory,
                         EntityManagerFactory domainEntityManagerFactory) {
        this.auditEntityManager = auditEntityManagerFactory.createEntityManager();
        this.domainEntityManager = domainEntityManagerFactory.createEntityManager();
    }

    public void init() {

        // A ServerRelease entry is saved in the DB.
        // This is done to be able to handle every database schema change during scaling up.
        CriteriaBuilder cb = auditEntityManager.getCriteriaBuilder();
        CriteriaQuery<HibernateServerDetail> cq = cb.createQuery(HibernateServerDetail.class);
        Root<HibernateServerDetail> root = cq.from(HibernateServerDetail.class);
        // SERVER_RELEASE_KEY marks the release the schema was last set up for. initialiseDatabase
        // writes it and markDatabaseMigrated updates it.
        Predicate releaseKey = cb.equal(root.get(HibernateServerDetail_.key), "SERVER_RELEASE_KEY");
        CriteriaQuery<HibernateServerDetail> where = cq.where(releaseKey);
        Query query = auditEntityManager.createQuery(where);

        HibernateServerDetail detail = null;
        // Only NoResultException is caught, so a duplicate release row propagates out of init.
        try {
            detail = (HibernateServerDetail) query.getSingleResult();
        } catch (NoResultException ignored) {
        }

        // No release row is taken to mean a fresh database, which is stamped with the current
        // release and not migrated.
        if (detail == null) {
            initialiseDatabase();
        } else { // a release key was found in the database.
            String databaseRelease = detail.getValue();

            if (databaseRelease == null) { // no release value stored
                logger.severe("RTCP release from database is corrupt, so cannot ensure database has correct schema.");
            } else {
                // if database version != current version, then some action may need to be taken.
                checkSchemaVersion(databaseRelease);
            }
        }

        // Runs on every path, including a corrupt or unmigratable release, so the expiry default
        // is always ensured.
        initLogExpiry();
    }

    private void initialiseDatabase() {
        try {
            // ensure that the application will know that it has an initialised database for future migrations.
            String release = getReleaseFromPropertiesFile();
            logger.info("No RTCP release found in database - assume database is being created. Setting release to "
                    + release);

            auditEntityManager.getTransaction().begin();
            auditEntityManager.persist(new HibernateServerDetail("SERVER_RELEASE_KEY", release));
            auditEntityManager.getTransaction().commit();

        } catch (IOException e) {
            // No release row is written here, so the next startup again treats the database as
            // new.
            logger.severe(
                    "No RTCP release found in database (assuming new database), but release not available through properties to initialise it. Cannot ensure initialisation of database is safe for future migration.");
        }
    }

    private void initLogExpiry() {
        // Create CriteriaBuilder
        CriteriaBuilder cb = auditEntityManager.getCriteriaBuilder();

        // Create CriteriaQuery
        CriteriaQuery<HibernateServerDetail> cq = cb.createQuery(HibernateServerDetail.class);

        Root<HibernateServerDetail> root = cq.from(HibernateServerDetail.class);

        // Uses the attribute name as a string; it refers to the same key field the metamodel path
        // in init uses.
        Predicate key = cb.equal(root.get("key"), "LOG_EXPIRY_KEY");
        cq.where(key);

        Query query1 = auditEntityManager.createQuery(cq);
        HibernateServerDetail detail = null;

        // Any query failure is handled as a missing row, and the default is then inserted.
        try {
            detail = (HibernateServerDetail) query1.getSingleResult();
        } catch (Exception e) {
            // Do nothing
        }
        if (detail == null) {
            auditEntityManager.getTransaction().begin();
            // The default is stored as the text "3"; an existing value is never overwritten.
            auditEntityManager.persist(new HibernateServerDetail("LOG_EXPIRY_KEY", "3"));
            auditEntityManager.getTransaction().commit();
        }
    }

    // Check database schema version and make sure it matches the current RTCP controller version. If they do not
    // match, and an upgrade strategy is available for that previous version, then perform the necessary update.
    private void checkSchemaVersion(String databaseRelease) {
        try {
            String propertiesRelease = getReleaseFromPropertiesFile();

            // if the releases are not equal, then migrate the schema of the database.
            if (!databaseRelease.equals(propertiesRelease)) {
                if (databaseRelease.equals("2.0.3") || databaseRelease.startsWith("5.4.0")) {
                    // Make the id columns auto increment
                    // Perform the updates within the domain and audit transactions
                    EntityTransaction domainTX = domainEntityManager.getTransaction();
                    domainTX.begin();
                    // Both transactions are opened before any ALTER so that the domain and audit
                    // changes are attempted together.
                    EntityTransaction auditTX = auditEntityManager.getTransaction();
                    auditTX.begin();

                    // Domain id column alteration
                    Query alterDomainTable =
                            domainEntityManager.createNativeQuery("alter table Domain alter column ID LONG AUTO_INCREMENT");
                    alterDomainTable.executeUpdate();

                    // Audit table id column alteration
                    Query alterAuditEntryTable =
                            auditEntityManager.createNativeQuery("alter table AuditLogRecord alter column ID LONG AUTO_INCREMENT");
                    alterAuditEntryTable.executeUpdate();

                    // Log Table id column alteration
                    Query alterLogEntryTable =
                            auditEntityManager.createNativeQuery("alter table LogEntry alter column ID LONG AUTO_INCREMENT");
                    alterLogEntryTable.executeUpdate();

                    // Mark database upgraded
                    markDatabaseMigrated(propertiesRelease);

                    // Commit the audit and domainTX
                    auditTX.commit();
                    domainTX.commit();
                } else if (databaseRelease.startsWith("5.5.0")) {
                    // No schema changes are needed, so only mark the database as migrated.
                    auditEntityManager.getTransaction().begin();
                    markDatabaseMigrated(propertiesRelease);
                    auditEntityManager.getTransaction().commit();
                } else {
                    // The stored release is left unchanged, so this message repeats on every
                    // startup until a path exists.
                    logger.severe("Cannot migrate from version " + databaseRelease + " to " + propertiesRelease);
                }
            }
        } catch (IOException e) {
            logger.severe(
                    "RTCP release not available through properties, so cannot ensure database has correct schema.");
        }
    }

    private void markDatabaseMigrated(String releaseVersion) {
        CriteriaBuilder cb = auditEntityManager.getCriteriaBuilder();
        CriteriaQuery<HibernateServerDetail> cq = cb.createQuery(HibernateServerDetail.class);
        Root<HibernateServerDetail> root = cq.from(HibernateServerDetail.class);
        Predicate serverReleaseKey = cb.equal(root.get(HibernateServerDetail_.key), "SERVER_RELEASE_KEY");
        CriteriaQuery<HibernateServerDetail> where = cq.where(serverReleaseKey);
        Query query = auditEntityManager.createQuery(where);

        // Throws NoResultException if the release row is missing. Callers only reach this after
        // init has read that row.
        HibernateServerDetail detail = (HibernateServerDetail) query.getSingleResult();
        detail.setValue(releaseVersion);
        auditEntityManager.persist(detail);
    }

    private String getReleaseFromPropertiesFile() throws IOException {
        Version version = VersionUtils.getVersion();
        return version.getRelease();
    }
}
