/*
 * Stores server details as JPA entities looked up by key, through one EntityManager created at
 * construction and shared by every call. All three public methods go through getServerDetail, a
 * criteria query that returns the single matching entity or null when no row matches. setValue
 * runs in its own transaction: it updates the found entity in place or persists a new one, and it
 * rolls back before rethrowing any runtime exception or error. The reading methods open no
 * transaction; one turns null into NoDetailFoundException, the other into the caller's default.
 */
package com.zaldarex.server.container.server;

import com.zaldarex.server.container.server.orm.ServerDetail;
import com.zaldarex.server.container.server.orm.ServerDetail_;

import jakarta.persistence.EntityManager;
import jakarta.persistence.EntityManagerFactory;
import jakarta.persistence.EntityTransaction;
import jakarta.persistence.NoResultException;
import jakarta.persistence.Query;
import jakarta.persistence.criteria.CriteriaBuilder;
import jakarta.persistence.criteria.CriteriaQuery;
import jakarta.persistence.criteria.Predicate;
import jakarta.persistence.criteria.Root;

import java.util.logging.Level;
import java.util.logging.Logger;

public class ServerDetailServiceImpl implements ServerDetailService
{

    private static final Logger log = Logger.getLogger(ServerDetailServiceImpl.class.getName());

    /**
     * Created once and reused by every method, so all calls on one instance share its persistence
     * context and its transaction.
     */
    private final EntityManager entityManager;

    public ServerDetailServiceImpl(final EntityManagerFactory entityManagerFactory)
    {
        entityManager = entityManagerFactory.createEntityManager();
    }

    @Override
    public void setValue(final String key, final String value)
    {
        // Declared outside the try so the catch block can reach it; it stays null if
        // getTransaction itself fails.
        EntityTransaction tx = null;
        try
        {
            tx = entityManager.getTransaction();
            tx.begin();
            ServerDetail serverDetail = null;
            try
            {
                // getServerDetail returns null for a key with no row, which leads to creating new
                // keys below.
                serverDetail = getServerDetail(key);
            }
            catch (final DatabaseNotInitialisedException e)
            {
                // This is ok, we'll catch this case in a moment
                log.log(Level.FINER,
                        "Could not get ServerDetail for update as database not initialised. Will try creating a new ServerDetail.",
                        e);
            }
            if (serverDetail == null)
            {
                // The new entity joins the open transaction and is inserted when it commits.
                entityManager.persist(new ServerDetail(key, value));
            }
            else
            {
                // The entity was loaded by the same EntityManager, so it is managed and the change
                // is written at commit without a merge.
                serverDetail.setValue(value);
            }
            tx.commit();
        }
        catch (RuntimeException | Error ex)
        {
            // Rollback if an error occurs
            if (tx != null && tx.isActive())
            {
                // The isActive check avoids rolling back a transaction that is no longer active,
                // for example one that begin never started.
                tx.rollback();
            }
            // Rethrown unchanged, so callers still see the original failure after the rollback.
            throw ex;
        }
    }

    @Override
    public String getValue(final String key) throws NoDetailFoundException, DatabaseNotInitialisedException
    {
        // A key with no row comes back as null from getServerDetail.
        final ServerDetail detail = getServerDetail(key);
        if (detail == null)
        {
            throw new NoDetailFoundException(key);
        }
        return detail.getValue();
    }

    @Override
    public String getValue(final String key, final String default_)
    {
        ServerDetail detail = null;
        try
        {
            detail = getServerDetail(key);
            if (detail == null)
            {
                return default_;
            }
            else
            {
                return detail.getValue();
            }
        }
        catch (final DatabaseNotInitialisedException e)
        {
            // Only DatabaseNotInitialisedException is mapped here. Other persistence exceptions
            // still propagate to the caller.
            return default_;
        }
    }

    /**
     * Builds the equivalent of selecting the ServerDetail whose key field equals the argument,
     * using the metamodel attribute for type-checked field access.
     */
    private ServerDetail getServerDetail(final String key) throws DatabaseNotInitialisedException
    {
        final CriteriaBuilder cb = entityManager.getCriteriaBuilder();
        final CriteriaQuery<ServerDetail> cq = cb.createQuery(ServerDetail.class);
        final Root<ServerDetail> root = cq.from(ServerDetail.class);
        final Predicate keyPredicate = cb.equal(root.get(ServerDetail_.key), key);
        final CriteriaQuery<ServerDetail> where = cq.where(keyPredicate);
        final Query query = entityManager.createQuery(where);
        try
        {
            // Zero rows raise NoResultException, caught below; other persistence exceptions, such
            // as more than one row for the key, are not caught and propagate.
            return (ServerDetail) query.getSingleResult();
        }
        catch (final NoResultException e)
        {
            // A key with no row ends up here. Callers rely on the null result to detect absent
            // keys.
            return null;
        }
    }
}
