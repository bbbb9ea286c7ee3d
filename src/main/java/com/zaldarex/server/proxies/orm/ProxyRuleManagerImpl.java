/*
 * Stores, lists, merges and deletes ProxyRule entities through JPA. Every public method opens its
 * own EntityManager from the factory passed to the constructor and does its work inside a
 * resource-local transaction. If a RuntimeException or Error escapes, an active transaction is
 * rolled back and the exception is rethrown. The EntityManager is closed in a finally block, so no
 * EntityManager or transaction outlives a single call and callers need no cleanup.
 */
package com.zaldarex.server.proxies.orm;

import com.zaldarex.server.proxies.ProxyRule;

import jakarta.persistence.EntityManager;
import jakarta.persistence.EntityManagerFactory;
import jakarta.persistence.EntityTransaction;
import jakarta.persistence.Query;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

public class ProxyRuleManagerImpl implements ProxyRuleManager {

    /**
     * The factory is kept and used on every call; constructing this object opens no connection.
     */
    public ProxyRuleManagerImpl(final EntityManagerFactory sessionFactory) {
        this.sessionFactory = sessionFactory;

    }

    @Override
    public void persist(final ProxyRule entity) {
        EntityManager session = getSession();
        EntityTransaction tx = null;
        try {
            tx = session.getTransaction();
            tx.begin();
            session.persist(entity);
            // Flush sends the insert before commit; a failure in either step lands in the catch
            // below and rolls the transaction back.
            session.flush();
            tx.commit();
        } catch (RuntimeException | Error ex) {
            if (tx != null && tx.isActive()) {
                tx.rollback();
            }
            throw ex;
        } finally {
            session.close();
        }
    }

    @Override
    public List<ProxyRule> findAll() {
        EntityManager session = getSession();
        List<ProxyRule> objects = new ArrayList<>(0);
        EntityTransaction tx = null;
        try {
            tx = session.getTransaction();
            tx.begin();
            // The query is untyped, so assigning its result to a List of ProxyRule is an unchecked
            // conversion; every row is expected to be a ProxyRule.
            Query query = session.createQuery("Select r from ProxyRule r");
            objects = query.getResultList();
            // Each result is detached explicitly, so the returned list holds unmanaged objects;
            // later edits to them reach the database only through saveOrUpdate.
            for (final Object object : objects) {
                session.detach(object);
            }
            tx.commit();
        } catch (RuntimeException | Error ex) {
            if (tx != null && tx.isActive()) {
                tx.rollback();
            }
            throw ex;
        } finally {
            session.close();
        }
        return objects;
    }

    /**
     * Saves rules from the passed in collection Note: later rules update
     * earlier ones
     *
     * @param rules
     *
     * @return true if all rules were successfully saved
     *
     */
    @Override
    public boolean saveOrUpdate(final ProxyRule... rules) {
        EntityManager session = getSession();
        EntityTransaction tx = null;
        try {
            tx = session.getTransaction();
            tx.begin();
            // All rules share one transaction, so either every change is written at commit or, on
            // failure, none is. If a later rule in the same call reuses the id of a rule persisted
            // earlier in this loop, find returns that managed instance and updateFrom is applied
            // to it with the later rule. For example, two rules with id 7 produce one row.
            for (final ProxyRule proxyRule : rules) {
                final String id = proxyRule.getId();
                final Object dbRule = session.find(ProxyRule.class, id);
                if (dbRule == null) {
                    session.persist(proxyRule);
                } else {
                    if (dbRule instanceof ProxyRule) {
                        ((ProxyRule) dbRule).updateFrom(proxyRule);
                    } else {
                        logger.severe(
                                "bad object in database of class: " + dbRule.getClass().getName());
                    }
                }
            }
            // Commit writes both newly persisted rows and the changes updateFrom made to managed
            // entities; no explicit merge is needed.
            tx.commit();
        } catch (RuntimeException | Error ex) {
            if (tx != null && tx.isActive()) {
                tx.rollback();
            }
            throw ex;
        } finally {
            session.close();
        }
        // Returns true whenever no exception was thrown, including for an empty argument list.
        return true;
    }

    /**
     * Delete a list of rules (or single rule)
     *
     * @param rules
     * @return true if all rules were successfully deleted
     */
    @Override
    public boolean delete(final ProxyRule... rules) {
        EntityManager session = getSession();
        EntityTransaction tx = null;
        try {
            tx = session.getTransaction();
            // Each rule gets its own begin and commit on the same transaction object. Rules before
            // a failing one stay deleted, and only the current one is rolled back.
            for (final ProxyRule proxyRule : rules) {
                final String id = proxyRule.getId();

                tx.begin();
                final Object dbRule = session.find(ProxyRule.class, id);
                if (dbRule != null) {
                    session.remove(dbRule);
                } else {
                    // An id that is not in the database is logged and skipped, not treated as an
                    // error.
                    logger.warning("no rule in db found for id: " + id);
                }
                tx.commit();
            }
        } catch (RuntimeException | Error ex) {
            if (tx != null && tx.isActive()) {
                tx.rollback();
            }
            throw ex;
        } finally {
            session.close();
        }
        return true;
    }

    /**
     * Creates a new EntityManager on each call; the caller must close it, as every method here
     * does in finally.
     */
    private EntityManager getSession() {
        return sessionFactory.createEntityManager();
    }

    private static final Logger logger = Logger.getLogger(ProxyRuleManagerImpl.class.getName());
    private final EntityManagerFactory sessionFactory;

}
