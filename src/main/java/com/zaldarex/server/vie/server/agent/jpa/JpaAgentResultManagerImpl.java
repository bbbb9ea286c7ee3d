/*
 * Implements the agent result manager on a JPA entity manager factory. Every public method opens
 * its own entity manager and runs its work in one resource-local transaction. If a runtime
 * exception or error escapes while that transaction is still active, the method rolls it back and
 * rethrows. The entity manager is closed in a finally block. Lookups go through named queries and
 * return null when nothing matches; the entities handed back are detached, because their entity
 * manager is closed before the caller sees them.
 */
package com.zaldarex.server.vie.server.agent.jpa;

import jakarta.persistence.EntityManager;
import jakarta.persistence.EntityManagerFactory;
import jakarta.persistence.EntityTransaction;
import jakarta.persistence.NoResultException;
import jakarta.persistence.Query;
import jakarta.persistence.TypedQuery;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

public class JpaAgentResultManagerImpl implements JpaAgentResultManager {

    private static final Logger logger = Logger
            .getLogger(JpaAgentResultManagerImpl.class.getName());

    /**
     * Source of a fresh entity manager for every call; no entity manager or transaction is kept in
     * a field or shared between calls.
     */
    private final EntityManagerFactory sessionFactory;

    public JpaAgentResultManagerImpl(final EntityManagerFactory sessionFactory) {
        this.sessionFactory = sessionFactory;
    }

    @Override
    public void persist(final JpaAgentResult entity) {
        EntityManager session = getSession();
        EntityTransaction tx = null;
        try {
            tx = session.getTransaction();
            tx.begin();
            session.persist(entity);
            // The flush writes the insert inside the try, so a database failure is raised while
            // the transaction is still active and can be rolled back before the exception is
            // rethrown.
            session.flush();
            tx.commit();
        } catch (RuntimeException | Error ex) {
            // The active check avoids calling rollback on a transaction that never began or has
            // already completed, which would itself throw and hide the original exception.
            if ((tx != null) && tx.isActive()) {
                //session must be open
                tx.rollback();
            }
            throw ex;
        } finally {
            session.close();
        }
    }

    /**
     * Merges a batch in a single transaction. Each result is looked up by its id and persisted if
     * no row exists; otherwise its values are copied into the managed instance through updateFrom,
     * so the commit writes them. An exception from any element rolls back the whole batch, and
     * with no arguments an empty transaction is begun and committed.
     */
    @Override
    public void saveOrUpdate(final JpaAgentResult... results) {
        EntityManager session = getSession();
        EntityTransaction tx = null;
        try {
            tx = session.getTransaction();
            tx.begin();
            for (final JpaAgentResult result : results) {
                Long id = JpaAgentResult
                .pcGetid(result);
                Object dbResult = session
                        .find(JpaAgentResult.class, id);
                if (dbResult == null) {
                    session.persist(result);
                } else if (dbResult instanceof JpaAgentResult) {
                    ((JpaAgentResult) dbResult)
                            .updateFrom(result);
                } else {
                    // A row of another type is only logged; the loop goes on and the remaining
                    // results are still committed.
                    logger.severe("bad object in database of class: "
                            + dbResult.getClass().getName());
                }
            }
            tx.commit();
        } catch (RuntimeException | Error ex) {
            if ((tx != null) && tx.isActive()) {
                //session must be open
                tx.rollback();
            }
            throw ex;
        } finally {
            session.close();
        }
    }

    /**
     * Looks up by domain, environment and task instance id, giving null when nothing matches. The
     * inner finally commits before any exception leaves, so a NonUniqueResultException for several
     * matches reaches the outer catch with the transaction already inactive; no rollback is tried
     * and the exception is rethrown.
     */
    @Override
    public JpaAgentResult get(final long domainId, final String environmentName,
            final String taskInstanceId) {
        EntityManager session = getSession();
        EntityTransaction tx = null;
        try {
            tx = session.getTransaction();
            tx.begin();
            TypedQuery<JpaAgentResult> query = session.createNamedQuery(
                    "AGENTRESULTS.findB", JpaAgentResult.class);
            query.setParameter("domain_id", domainId);
            query.setParameter("env_name", environmentName);
            query.setParameter("taskId", taskInstanceId);
            JpaAgentResult object;
            try {
                object = query.getSingleResult();
            } catch (final NoResultException e) {
                return null;
            } finally {
                tx.commit();
            }
            return object;
        } catch (RuntimeException | Error ex) {
            if ((tx != null) && tx.isActive()) {
                //session must be open
                tx.rollback();
            }
            throw ex;
        } finally {
            session.close();
        }
    }

    @Override
    public JpaAgentResult get(final long domainId, final String environmentName, final long scenarioId) {
        EntityManager session = getSession();
        EntityTransaction tx = null;
        try {
            tx = session.getTransaction();
            tx.begin();
            TypedQuery<JpaAgentResult> query = session.createNamedQuery(
                    "AGENTRESULTS.findScenario", JpaAgentResult.class);
            query.setParameter("domain_id", domainId);
            query.setParameter("env_name", environmentName);
            query.setParameter("scenarioId", scenarioId);
            // Limiting the query to one row means several matching rows do not raise
            // NonUniqueResultException; the first row the query yields is returned.
            query.setMaxResults(1);
            JpaAgentResult object;
            try {
                object = query.getSingleResult();
            } catch (final NoResultException e) {
                return null;
            } finally {
                tx.commit();
            }
            return object;
        } catch (RuntimeException | Error ex) {
            if ((tx != null) && tx.isActive()) {
                //session must be open
                tx.rollback();
            }
            throw ex;
        } finally {
            session.close();
        }
    }

    @Override
    public JpaAgentResult get(final long id) {
        EntityManager session = getSession();
        EntityTransaction tx = null;
        try {
            tx = session.getTransaction();
            tx.begin();
            TypedQuery<JpaAgentResult> query = session.createNamedQuery(
                    "AGENTRESULTS.findById", JpaAgentResult.class);
            query.setParameter("id", id);
            JpaAgentResult object;
            try {
                object = query.getSingleResult();
            } catch (final NoResultException e) {
                return null;
            } finally {
                tx.commit();
            }
            return object;
        } catch (RuntimeException | Error ex) {
            if ((tx != null) && tx.isActive()) {
                //session must be open
                tx.rollback();
            }
            throw ex;
        } finally {
            session.close();
        }
    }

    @Override
    public List<JpaAgentResult> findAll() {
        EntityManager session = getSession();
        List<JpaAgentResult> objects = new ArrayList<JpaAgentResult>(0);
        EntityTransaction tx = null;
        try {
            tx = session.getTransaction();
            tx.begin();
            @SuppressWarnings("rawtypes")
            Query query = session.createNamedQuery("AGENTRESULTS.findAll");
            @SuppressWarnings("unchecked")
            List<JpaAgentResult> allResults = query.getResultList();
            objects = allResults;
            tx.commit();
        } catch (RuntimeException | Error ex) {
            if ((tx != null) && tx.isActive()) {
                //session must be open
                tx.rollback();
            }
            throw ex;
        } finally {
            session.close();
        }

        return objects;
    }

    /**
     * Each call creates a new entity manager that the caller owns and must close, which every
     * method here does in its finally block.
     */
    private EntityManager getSession() {
        return sessionFactory.createEntityManager();
    }

}
