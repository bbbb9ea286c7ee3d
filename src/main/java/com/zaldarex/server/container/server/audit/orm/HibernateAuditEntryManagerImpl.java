/*
 * Stores and queries audit log entries through JPA. Every operation opens its own EntityManager
 * from the given factory and closes it in a finally block. persist and deleteAll each run in their
 * own transaction, which is rolled back on failure before the exception is rethrown. Reads build a
 * criteria filter from an AuditLogEntryQuery: a start-time bound, an optional end-time bound and
 * optional action and user lists. getEntries pages through the filtered entries, and getEntryCount
 * reuses the filter's restriction in a count query. Fetching every entry is refused.
 */
package com.zaldarex.server.container.server.audit.orm;

import com.zaldarex.server.container.server.audit.AuditLogEntryQuery;

import jakarta.persistence.EntityManager;
import jakarta.persistence.EntityManagerFactory;
import jakarta.persistence.EntityTransaction;
import jakarta.persistence.Query;
import jakarta.persistence.criteria.CriteriaBuilder;
import jakarta.persistence.criteria.CriteriaQuery;
import jakarta.persistence.criteria.Path;
import jakarta.persistence.criteria.Predicate;
import jakarta.persistence.criteria.Root;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class HibernateAuditEntryManagerImpl implements HibernateAuditEntryManager {

    /**
     * Source of the short-lived EntityManagers; no EntityManager is kept between calls.
     */
    private final EntityManagerFactory factory;

    public HibernateAuditEntryManagerImpl(final EntityManagerFactory factory) {
        this.factory = factory;
    }

    @Override
    public void persist(final HibernateAuditEntry entity) {
        EntityManager session = createSession();
        EntityTransaction tx = null;
        try {
            tx = session.getTransaction();
            tx.begin();
            session.persist(entity); // Use persist not save
            // Flushing inside the transaction makes insert errors surface here, so the catch below
            // rolls back before rethrowing.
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

    // Builds a criteria query restricted by time range, actions and users
    private CriteriaQuery<HibernateAuditEntry> createFilterCriteria(final AuditLogEntryQuery query) {
        long startTimestamp = query.getStartTimestamp();
        List<String> actions = query.getFilterActions();
        List<String> users = query.getFilterUsers();

        EntityManager session = createSession();
        try {
            CriteriaBuilder cb = session.getCriteriaBuilder();
            CriteriaQuery<HibernateAuditEntry> cq = cb.createQuery(HibernateAuditEntry.class);
            Root<HibernateAuditEntry> root = cq.from(HibernateAuditEntry.class);

            // Both time bounds are inclusive. The start bound always applies; the end bound is
            // added only when the query has one.
            Predicate gtStartTime = cb.ge(root.get(HibernateAuditEntry_.millis), startTimestamp);
            List<Predicate> andList = new ArrayList<>();
            andList.add(gtStartTime);

            if (query.hasEndTimestamp()) {
                long endTimestamp = query.getEndTimestamp();
                Predicate leStartTime = cb.le(root.get(HibernateAuditEntry_.millis), endTimestamp);
                andList.add(leStartTime);
            }

            // An empty list means no filter on that field, not "match nothing". Each non-empty
            // list becomes an IN over its values. Example: actions [A, B] with no users gives
            // millis >= start AND action IN (A, B).
            if (!actions.isEmpty()) {
                Path<String> action = root.get(HibernateAuditEntry_.action);
                CriteriaBuilder.In<String> in = cb.in(action);
                for (String a : actions) {
                    in.value(a);
                }
                andList.add(in);
            }
            if (!users.isEmpty()) {
                Path<String> user = root.get(HibernateAuditEntry_.user);
                CriteriaBuilder.In<String> in = cb.in(user);
                for (String u : users) {
                    in.value(u);
                }
                andList.add(in);
            }

            Predicate predicate;
            // With only the start bound there is nothing to combine, so that predicate is used on
            // its own.
            if (andList.size() == 1) {
                predicate = andList.get(0);
            } else {
                predicate = cb.and(andList.toArray(new Predicate[andList.size()]));
            }

            return cq.where(predicate);
        } finally {
            session.close();
        }
    }

    @Override
    public List<String> getActions() {
        EntityManager session = createSession();
        try {
            // JPQL on the entity's simple class name. The distinct actions are sorted in memory,
            // so the result is in natural String order.
            String hql = "select distinct a.action from " + HibernateAuditEntry.class.getSimpleName() + " a";
            Query createQuery = session.createQuery(hql);
            List<String> types = createQuery.getResultList();
            Collections.sort(types);
            return types;
        } finally {
            session.close();
        }
    }

    @Override
    public List<HibernateAuditEntry> getEntries(final long timestamp,
            final List<String> actions, final List<String> users, final int start, final int length) {
        // Convenience overload that wraps its arguments in an AuditLogEntryQuery.
        return getEntries(new AuditLogEntryQuery(timestamp, actions, users, start, length));
    }

    @Override
    public List<HibernateAuditEntry> getEntries(final AuditLogEntryQuery query) {
        CriteriaQuery<HibernateAuditEntry> where = createFilterCriteria(query);
        EntityManager session = createSession();
        try {
            Query q = session.createQuery(where);

            int start = query.getStartIndex();
            int length = query.getLength();
            // JPA's first result is a zero-based offset. Example: start 40 and length 20 return
            // the 41st to 60th matching entries.
            q.setFirstResult(start);
            q.setMaxResults(length);

            @SuppressWarnings("unchecked")
            List<HibernateAuditEntry> entries = q.getResultList();
            return entries;
        } finally {
            session.close();
        }
    }

    // Use criteria queries
    @Override
    public int getEntryCount(final AuditLogEntryQuery query) {
        EntityManager session = createSession();
        try {
            CriteriaQuery<HibernateAuditEntry> where = createFilterCriteria(query);
            CriteriaQuery<Long> countQuery = session.getCriteriaBuilder().
                    createQuery(Long.class);
            countQuery.select(session.getCriteriaBuilder().count(
                    countQuery.from(HibernateAuditEntry.class)));
            // Reuses the WHERE predicate built by createFilterCriteria on a query that selects
            // count(...) instead of the entities.
            countQuery.where(where.getRestriction());
            Query q = session.createQuery(countQuery);
            long count = (long) q.getSingleResult();
            // The Long count is narrowed to int by this cast.
            return (int) count;
        } finally {
            session.close();
        }
    }

    @Override
    public List<String> getUserNames() {
        EntityManager session = createSession();
        try {
            Query query = session.createNamedQuery("HibernateAuditEntry.findAllUsers");
            @SuppressWarnings("unchecked")
            List<String> userNames = query.getResultList();
            return userNames;
        } finally {
            session.close();
        }
    }

    @Override
    public List<HibernateAuditEntry> findAll() {
        // Always throws; callers page through getEntries instead.
        throw new UnsupportedOperationException(
                "Do not attempt to retrieve all audit log entries - the number will grow too large");
    }

    @Override
    public void deleteAll() {
        EntityManager session = createSession();
        EntityTransaction tx = null;
        try {
            tx = session.getTransaction();
            // Bulk executeUpdate requires an active transaction in JPA, so the transaction begins
            // before the named delete query runs.
            Query query = session.createNamedQuery("HibernateAuditEntry.deleteAll");
            tx.begin();
            query.executeUpdate();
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

    private EntityManager createSession() {
        return this.factory.createEntityManager();
    }
}
