/*
 * Stores, updates, lists, looks up and deletes JpaScenario rows through JPA, opening a fresh
 * EntityManager from the injected factory on every call. Each public method follows the same
 * shape: begin a resource-local transaction, do its work and commit. On any RuntimeException or
 * Error it rolls back, but only while the transaction is still active, then rethrows, and it
 * closes the EntityManager in finally. Nothing is held between calls, so the instance keeps no
 * state beyond the factory, and every entity it returns is detached once the method returns.
 */
package com.zaldarex.server.vie.server.scenarios.orm;

import jakarta.persistence.EntityManager;
import jakarta.persistence.EntityManagerFactory;
import jakarta.persistence.EntityTransaction;
import jakarta.persistence.Query;
import jakarta.persistence.TypedQuery;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

public class JpaScenarioManagerImpl implements JpaScenarioManager {

    private static final Logger logger = Logger.getLogger(JpaScenarioManagerImpl.class.getName());
    /**
     * Shared by all calls; each method gets its own short-lived EntityManager from it through
     * getSession.
     */
    private final EntityManagerFactory sessionFactory;

    public JpaScenarioManagerImpl(final EntityManagerFactory sessionFactory) {
        this.sessionFactory = sessionFactory;
    }

    @Override
    public void persist(final JpaScenario entity) {
        EntityManager session = getSession();
        EntityTransaction tx = null;

        try {
            tx = session.getTransaction();
            tx.begin();
            session.persist(entity);
            // Flushing before commit sends the insert while the transaction is still open, so
            // constraint failures surface here as exceptions and take the rollback path.
            session.flush();
            tx.commit();
        } catch (RuntimeException | Error e) {
            // The isActive check avoids calling rollback when begin itself failed or commit
            // already ended the transaction, since that would raise a second exception that hides
            // the first.
            if (tx != null && tx.isActive()) {
                tx.rollback();
            }
            throw e;
        } finally {
            session.close();
        }
    }

    @Override
    public void saveOrUpdate(final JpaScenario... scenarios) {
        EntityManager session = getSession();
        EntityTransaction tx = null;
        try {
            tx = session.getTransaction();
            tx.begin();
            // All scenarios share one transaction, so a failure on any of them also rolls back the
            // inserts and updates already made for earlier ones.
            for (JpaScenario scenario : scenarios) {
                // retrieve the object with current state information, the provided
                // instance contains new data of an existing object
                final Object dbScenario = session.find(JpaScenario.class, JpaScenario.pcGetid(scenario));
                if (dbScenario == null) {
                    // new entity - store in database
                    session.persist(scenario);
                } else if (dbScenario instanceof JpaScenario) {
                    // known entity
                    // copy data to existing object
                    ((JpaScenario) dbScenario).updateFrom(scenario);
                } else {
                    // A result of another class is only logged; that scenario is skipped, the loop
                    // goes on and the commit still applies the rest.
                    logger.severe("bad object in database of class: " + dbScenario.getClass().getName());
                }
            }
            // Commit writes the newly persisted scenarios and the changes updateFrom made to the
            // found instances; no merge is needed because those instances are attached to this
            // EntityManager.
            tx.commit();
        } catch (RuntimeException | Error e) {
            if (tx != null && tx.isActive()) {
                tx.rollback();
            }
            throw e;
        } finally {
            session.close();
        }

    }

    @Override
    public List<JpaScenario> findAll() {
        EntityManager session = getSession();
        // The empty starting list is only a default: any failure rethrows, so callers get either
        // the query result or an exception.
        List<JpaScenario> objects = new ArrayList<>(0);
        EntityTransaction tx = null;
        try {
            tx = session.getTransaction();
            tx.begin();
            Query query = session.createNamedQuery(JpaScenario.FIND_ALL_QUERY_NAME);

            // The untyped Query yields an unchecked list, and its entities become detached once
            // the EntityManager is closed below.
            objects = query.getResultList();
            tx.commit();
        } catch (RuntimeException | Error e) {
            if (tx != null && tx.isActive()) {
                tx.rollback();
            }
            throw e;
        } finally {
            session.close();
        }
        return objects;
    }

    /**
     * Returns an open session from the session factory.
     *
     * @return an open session
     */
    private EntityManager getSession() {
        // Each call creates a new EntityManager that the caller owns and must close; every method
        // here does so in its finally block.
        return this.sessionFactory.createEntityManager();
    }

    @Override
    public JpaScenario findByName(final long domainId, final String environmentName, final String scenarioName) {
        EntityManager session = getSession();
        EntityTransaction tx = null;
        JpaScenario object;
        try {
            tx = session.getTransaction();
            tx.begin();
            TypedQuery<JpaScenario> query = session.createNamedQuery(JpaScenario.FIND_BY_NAME_QUERY_NAME,
                    JpaScenario.class);
            query.setParameter("domain_id", domainId);
            query.setParameter("env_name", environmentName);
            query.setParameter("name", scenarioName);

            // getSingleResult throws NoResultException when nothing matches and
            // NonUniqueResultException when several rows match; both take the rollback path and
            // reach the caller, so a missing scenario is never returned as null.
            object = query.getSingleResult();
            tx.commit();
        } catch (RuntimeException | Error e) {
            if (tx != null && tx.isActive()) {
                tx.rollback();
            }
            throw e;
        } finally {
            session.close();
        }
        return object;
    }

    @Override
    public void deleteByDomainId(final Long domainId) {
        EntityManager session = getSession();
        EntityTransaction tx = null;
        try {
            tx = session.getTransaction();
            tx.begin();
            Query query = session.createNamedQuery(JpaScenario.DELETE_BY_DOMAIN_ID_QUERY_NAME);
            query.setParameter("domain_id", domainId);
            // The bulk delete runs directly against the database, bypassing the persistence
            // context, and the affected-row count it returns is discarded.
            query.executeUpdate();
            tx.commit();
        } catch (RuntimeException | Error e) {
            if (tx != null && tx.isActive()) {
                tx.rollback();
            }
            throw e;
        } finally {
            session.close();
        }
    }

    @Override
    public void deleteByDomainIdAndEnvName(final Long domainId, final String environmentName) {
        EntityManager session = getSession();
        EntityTransaction tx = null;
        try {
            tx = session.getTransaction();
            tx.begin();
            Query query = session.createNamedQuery(JpaScenario.DELETE_BY_DOMAIN_ID_AND_ENV_NAME_QUERY_NAME);
            query.setParameter("domain_id", domainId);
            query.setParameter("env_name", environmentName);
            // Same bulk delete narrowed to one environment within the domain; the row count is
            // likewise ignored.
            query.executeUpdate();
            tx.commit();
        } catch (RuntimeException | Error e) {
            if (tx != null && tx.isActive()) {
                tx.rollback();
            }
            throw e;
        } finally {
            session.close();
        }
    }

    /**
     * delete of an entity. Try to find the entity (with the given ID) in the
     * database and removes it.
     */
    @Override
    public boolean delete(final JpaScenario entity) {
        EntityManager session = getSession();
        EntityTransaction tx = null;

        try {
            tx = session.getTransaction();
            // Only the id of the given entity is used, and the row is fetched fresh, so removal
            // acts on a managed instance even when the argument is detached.
            Long id = JpaScenario.pcGetid(entity);
            Object dbScenario = session.find(JpaScenario.class, id);
            // The lookup runs before begin, so when nothing is found the method returns false
            // without ever starting a transaction.
            if (dbScenario != null) {
                tx.begin();
                session.remove(dbScenario);
                tx.commit();
                return true;
            } else {
                // A missing row gives a warning with the id and name, and the caller gets false
                // rather than an exception.
                logger.warning("no scenario in db found for id: " + id
                        + " (" + JpaScenario.pcGetname(entity) + ")");
            }
            return false;
        } catch (RuntimeException | Error e) {
            if (tx != null && tx.isActive()) {
                tx.rollback();
            }
            throw e;
        } finally {
            session.close();
        }
    }
}
