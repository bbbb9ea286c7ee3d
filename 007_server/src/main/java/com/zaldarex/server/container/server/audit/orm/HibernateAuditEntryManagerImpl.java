/*
 * Stores and queries audit log entries through one EntityManager that is created at construction
 * and shared by every method. The two writes, persist and deleteAll, each run inside a
 * transaction; if a runtime exception escapes, they roll back any still-active transaction and
 * rethrow. The reads build criteria queries from an AuditLogEntryQuery. createFilterPredicate
 * turns its time range and action and user lists into one predicate. getEntries pages that filter
 * by start index and length, and getEntryCount counts with the same filter, so counts and pages
 * agree.
 */
package com.zaldarex.server.container.server.audit.orm;

import com.zaldarex.server.container.server.audit.AuditLogEntryQuery;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Query;
import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Path;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;

public class HibernateAuditEntryManagerImpl implements HibernateAuditEntryManager {
    /**
     * Lives as long as this object, so all reads and writes share one persistence context and one
     * transaction handle.
     */
    private final EntityManager session;

    public HibernateAuditEntryManagerImpl(final EntityManagerFactory factory) {
        this.session = factory.createEntityManager();
    }

    @Override
    public void persist(final HibernateAuditEntry entity) {
        try {
            session.getTransaction().begin();
            session.persist(entity);
            session.getTransaction().commit();
        } catch (final RuntimeException e) {
            // Rollback is only legal on an active transaction, and begin itself may be what threw;
            // rethrowing keeps the failure visible to the caller.
            if (session.getTransaction().isActive()) {
                session.getTransaction().rollback();
            }
            throw e;
        }
    }

    /**
     * The root comes from cq.from on this same query, because the predicate's paths must belong to
     * a root of the query they filter.
     */
    private CriteriaQuery<HibernateAuditEntry> createFilterCriteria(final AuditLogEntryQuery query) {
        final CriteriaQuery<HibernateAuditEntry> cq = session.getCriteriaBuilder().createQuery(HibernateAuditEntry.class);
        return cq.where(createFilterPredicate(query, cq.from(HibernateAuditEntry.class)));
    }

    /**
     * ANDs together an inclusive lower bound on millis, which is always present, an inclusive
     * upper bound only when hasEndTimestamp is true, and IN lists for action and user only when
     * those lists are non-empty. An empty list therefore means no restriction rather than no
     * match. Example: start 1000, no end, actions [login] and users [] give millis >= 1000 AND
     * action IN (login).
     */
    private Predicate createFilterPredicate(final AuditLogEntryQuery query, final Root<HibernateAuditEntry> root) {
        final long startTimestamp = query.getStartTimestamp();
        final List<String> actions = query.getFilterActions();
        final List<String> users = query.getFilterUsers();
        final CriteriaBuilder cb = session.getCriteriaBuilder();
        final Predicate gtStartTime = cb.ge(root.get(HibernateAuditEntry_.millis), startTimestamp);
        final List<Predicate> andList = new ArrayList<>();
        andList.add(gtStartTime);
        if(query.hasEndTimestamp()) {
            final long endTimestamp = query.getEndTimestamp();
            final Predicate leStartTime = cb.le(root.get(HibernateAuditEntry_.millis), endTimestamp);
            andList.add(leStartTime);
        }
        if(!actions.isEmpty()) {
            final Path<String> action = root.get(HibernateAuditEntry_.action);
            final CriteriaBuilder.In<String> in = cb.in(action);
            for(final String a: actions) {
                in.value(a);
            }
            andList.add(in);
        }
        if(!users.isEmpty()) {
            final Path<String> user = root.get(HibernateAuditEntry_.user);
            final CriteriaBuilder.In<String> in = cb.in(user);
            for(final String u: users) {
                in.value(u);
            }
            andList.add(in);
        }
        final Predicate predicate;
        // A lone predicate is returned as is rather than wrapped in a one-element and.
        if(andList.size() == 1) {
            predicate = andList.get(0);
        } else {
            predicate = cb.and(andList.toArray(new Predicate[andList.size()]));
        }
        return predicate;
    }

    @Override
    public List<String> getActions() {
        // The JPQL has no order by, so the distinct action names are sorted here in natural string
        // order by sorting the returned list in place.
        final Query createQuery = session.createQuery("select distinct a.action from HibernateAuditEntry a");
        final List<String> types = createQuery.getResultList();
        Collections.sort(types);
        return types;
    }

    @Override
    public List<HibernateAuditEntry> getEntries(long timestamp, List<String> actions, List<String> users, int start, int length) {
        return getEntries(new AuditLogEntryQuery(timestamp, actions, users, start, length));
    }

    @Override
    public List<HibernateAuditEntry> getEntries(AuditLogEntryQuery query) {
        final CriteriaQuery<HibernateAuditEntry> where = createFilterCriteria(query);
        final Query q = session.createQuery(where);
        // Paging example: start 20 and length 10 skip the first 20 matching rows and return at
        // most the next 10.
        final int start = query.getStartIndex();
        final int length = query.getLength();
        q.setFirstResult(start);
        q.setMaxResults(length);
        final List<HibernateAuditEntry> entries = q.getResultList();
        return entries;
    }

    @Override
    public int getEntryCount(AuditLogEntryQuery query) {
        // Uses a separate count query with its own root but the same predicate builder, so the
        // count covers exactly what getEntries filters, ignoring start index and length.
        final CriteriaQuery<Long> countQuery = session.getCriteriaBuilder().createQuery(Long.class);
        final Root<HibernateAuditEntry> root = countQuery.from(HibernateAuditEntry.class);
        countQuery.select(session.getCriteriaBuilder().count(root));
        countQuery.where(createFilterPredicate(query, root));
        final Query q = session.createQuery(countQuery);
        final long count = (Long) q.getSingleResult();
        return (int) count;
    }

    @Override
    public List<String> getUserNames() {
        // Runs the named query AuditLogRecord.findAllUsers; unlike getActions, its result is not
        // sorted here.
        final Query query = session.createNamedQuery("AuditLogRecord.findAllUsers");
        final List<String> userNames = query.getResultList();
        return userNames;
    }

    @Override
    public List<HibernateAuditEntry> findAll() {
        // Refuses outright; callers must page through getEntries with a bounded length instead.
        throw new UnsupportedOperationException("Do not attempt to retrieve all audit log entries - the number will grow too large");
    }

    @Override
    public void deleteAll() {
        // Runs the named bulk delete through executeUpdate, which needs the active transaction
        // opened below.
        final Query query = session.createNamedQuery("AuditLogRecord.deleteAll");
        try {
            session.getTransaction().begin();
            query.executeUpdate();
            session.getTransaction().commit();
        } catch (final RuntimeException e) {
            if (session.getTransaction().isActive()) {
                session.getTransaction().rollback();
            }
            throw e;
        }
    }
}
