/*
 * Stores and queries activity log entries through JPA. Each public method opens its own
 * EntityManager from the factory. Writes run inside a transaction that the finally block rolls
 * back if commit was not reached. Paged reads and counts build their where clause with the same
 * private helper, so a count matches the listing for the same query. The retention period in days
 * is kept as a server detail row under a fixed key, and purging deletes entries older than that
 * many days.
 */
package com.zaldarex.server.container.server.logging.orm;

import com.zaldarex.server.container.server.audit.orm.HibernateServerDetail;
import com.zaldarex.server.container.server.audit.orm.HibernateServerDetail_;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.EntityTransaction;
import javax.persistence.NoResultException;
import javax.persistence.Query;
import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Path;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;

public class HibernateActivityLogEntryManagerImpl implements HibernateActivityLogEntryManager {

    /**
     * Native export with one row per log entry, left-joined to its property rows so that entries
     * without properties still appear. The properties are grouped into one CONTEXT column of
     * key=value pairs separated by ", ", and nvl2 drops the "=" where the key is null. Columns 1
     * and 2 are the created and received timestamps.
     */
    private static final String EXPORT_QUERY = "SELECT level,created,received,sourceType,sourceHost,sourceId,message, group_concat(concat(key,nvl2(key,'=',''),value) separator ', ') as CONTEXT FROM logentry left join LOGENTRY_PROPERTY on id=logentry_id group by id";

    /**
     * 86,400,000 ms. Because this constant is a long, daysToKeep * MILLIS_IN_DAY in purge is
     * computed as a long; for example, 3 days gives 259,200,000.
     */
    private static final long MILLIS_IN_DAY = 1000L * 60 * 60 * 24;

    private final EntityManagerFactory sessionFactory;

    public HibernateActivityLogEntryManagerImpl(EntityManagerFactory sessionFactory) {
        this.sessionFactory = sessionFactory;
    }

    @Override
    public void persist(LogEntry entity) {
        EntityManager session = sessionFactory.createEntityManager();
        EntityTransaction transaction = session.getTransaction();
        try {
            transaction.begin();
            session.persist(entity);
            transaction.commit();
        } finally {
            // If persist or commit throws, the transaction is still active and is rolled back
            // before the manager is closed. After a successful commit it is inactive, so only
            // close runs.
            if (transaction.isActive()) {
                transaction.rollback();
            }
            session.close();
        }
    }

    /**
     * Builds the shared filter. created >= start is always applied, created <= end only when the
     * query has an end, and there is one IN restriction for each non-empty list of levels, source
     * types, hosts or activity ids. An empty list adds no restriction. Each list must be non-null
     * because isEmpty is called on it. A null order argument leaves ordering unset.
     */
    private CriteriaQuery<LogEntry> createFilterCriteria(EntityManager session, LogEntryQuery query,
            Boolean isReverseChronological) {

        long startTimestamp = query.getStartTimestamp();
        List<String> levels = query.getFilterLevels();
        List<String> sourceTypes = query.getFilterSourceTypes();
        List<String> sourceHosts = query.getFilterSourceHosts();
        List<String> activities = query.getFilterActivities();

        CriteriaBuilder cb = session.getCriteriaBuilder();
        CriteriaQuery<LogEntry> cq = cb.createQuery(LogEntry.class);
        Root<LogEntry> root = cq.from(LogEntry.class);

        // build where clause

        List<javax.persistence.criteria.Predicate> andList = new ArrayList<javax.persistence.criteria.Predicate>();
        // The start bound is a primitive long, so this predicate is always present and andList
        // never starts empty.
        Predicate geStartTime = cb.ge(root.get(LogEntry_.created), startTimestamp);
        andList.add(geStartTime);

        if (query.hasEndTimestamp()) {
            long endTimestamp = query.getEndTimestamp();
            Predicate leStartTime = cb.le(root.get(LogEntry_.created), endTimestamp);
            andList.add(leStartTime);
        }

        if (!levels.isEmpty()) {
            Path<String> level = root.get(LogEntry_.level);
            CriteriaBuilder.In<String> in = cb.in(level);
            for (String l : levels) {
                in.value(l);
            }
            andList.add(in);
        }
        if (!sourceTypes.isEmpty()) {
            Path<String> sourceType = root.get(LogEntry_.sourceType);
            CriteriaBuilder.In<String> in = cb.in(sourceType);
            for (String st : sourceTypes) {
                in.value(st);
            }
            andList.add(in);
        }
        if (!sourceHosts.isEmpty()) {
            Path<String> hosts = root.get(LogEntry_.sourceHost);
            CriteriaBuilder.In<String> in = cb.in(hosts);
            for (String sh : sourceHosts) {
                in.value(sh);
            }
            andList.add(in);
        }
        if (!activities.isEmpty()) {
            Path<String> activity = root.get(LogEntry_.activityId);
            CriteriaBuilder.In<String> in = cb.in(activity);
            for (String ai : activities) {
                in.value(ai);
            }
            andList.add(in);
        }

        Predicate predicate;
        // A lone predicate is used as is; otherwise all are ANDed. For example, a start and two
        // levels give created >= start AND level IN (a, b).
        if (andList.size() == 1) {
            predicate = andList.get(0);
        }
        else {
            predicate = cb.and(andList.toArray(new Predicate[andList.size()]));
        }
        CriteriaQuery<LogEntry> where = cq.where(predicate);
        // Only a non-null flag adds ordering by created: true gives newest first, false gives
        // oldest first.
        if (isReverseChronological != null) {
            if (isReverseChronological) {
                where.orderBy(cb.desc(root.get(LogEntry_.created)));
            }
            else {
                where.orderBy(cb.asc(root.get(LogEntry_.created)));
            }
        }
        return where;
    }

    @Override
    public List<LogEntry> getEntries(LogEntryQuery query) {
        EntityManager session = sessionFactory.createEntityManager();
        try {
            CriteriaQuery<LogEntry> where = createFilterCriteria(session, query, query.isReverseChronological());
            // The start index is the zero-based offset of the first row, and the length is the
            // maximum number of rows returned, applied after filtering and ordering.
            int start = query.getStartIndex();
            int length = query.getLength();
            Query q = session.createQuery(where);
            q.setFirstResult(start);
            q.setMaxResults(length);
            @SuppressWarnings("unchecked")
            List<LogEntry> entries = q.getResultList();
            return entries;
        } finally {
            session.close();
        }
    }

    @Override
    public int getEntryCount(LogEntryQuery query) {
        EntityManager session = sessionFactory.createEntityManager();
        // The filter criteria are built here only so that their restriction can be reused on the
        // count query; the null order argument keeps ordering out of a count.
        CriteriaQuery<LogEntry> where = createFilterCriteria(session, query, null);
        CriteriaQuery<Long> countQuery = session.getCriteriaBuilder().createQuery(Long.class);
        countQuery.select(session.getCriteriaBuilder().count(countQuery.from(LogEntry.class)));
        countQuery.where(where.getRestriction());
        Query q = session.createQuery(countQuery);
        long count = (Long) q.getSingleResult();
        // The long count is cast to int, so it only comes out correct below 2^31 entries.
        return (int) count;
    }

    @Override
    public List<LogEntry> findAll() {
        // Always throws; callers are expected to read entries through the paged getEntries.
        throw new UnsupportedOperationException(
                "Do not attempt to retrieve all log entries - the number will grow too large");
    }

    @Override
    public List<Object[]> exportLogEntries() {
        EntityManager session = sessionFactory.createEntityManager();
        try {
            // The native query returns raw column arrays in the column order of EXPORT_QUERY, with
            // no paging.
            Query query = session.createNativeQuery(EXPORT_QUERY);
            @SuppressWarnings("unchecked")
            List<Object[]> resultList = query.getResultList();
            return resultList;
        } finally {
            session.close();
        }
    }

    @Override
    public void setLogExpiry(int daysToKeep) {
        EntityManager session = sessionFactory.createEntityManager();
        EntityTransaction transaction = session.getTransaction();
        try {
            transaction.begin();
            // The number of days is stored as its string form under the same key that getLogExpiry
            // reads back.
            session.merge(new HibernateServerDetail("LOG_EXPIRY_KEY", String.valueOf(daysToKeep)));
            transaction.commit();
        } finally {
            if (transaction.isActive()) {
                transaction.rollback();
            }
            session.close();
        }
        // The purge runs right away with the new value, in its own transaction after the setting
        // is committed. For example, setting 1 deletes entries created more than 24 hours ago.
        purge(daysToKeep);
    }

    @Override
    public int getLogExpiry() {
        EntityManager session = sessionFactory.createEntityManager();
        CriteriaBuilder cb = session.getCriteriaBuilder();
        CriteriaQuery<HibernateServerDetail> cq = cb.createQuery(HibernateServerDetail.class);
        Root<HibernateServerDetail> root = cq.from(HibernateServerDetail.class);
        javax.persistence.criteria.Predicate serverReleaseKey = cb.equal(root.get(HibernateServerDetail_.key),
                "LOG_EXPIRY_KEY");
        CriteriaQuery<HibernateServerDetail> where = cq.where(serverReleaseKey);
        Query query = session.createQuery(where);
        HibernateServerDetail detail;
        try {
            detail = (HibernateServerDetail) query.getSingleResult();
        } catch (NoResultException e) {
            // no expiry stored yet, fall back to the default
            detail = null;
        }
        // When no row is stored the default is 3 days. A stored value that is not an integer makes
        // parseInt throw NumberFormatException.
        return Integer.parseInt(detail == null ? "3" : detail.getValue());
    }

    @Override
    public void purge() {
        // Reads the stored retention, or the default, and purges with it.
        purge(getLogExpiry());
    }

    private void purge(int daysToKeep) {
        // The cutoff is now minus daysToKeep days; for example, 3 days at time T gives T -
        // 259,200,000. A value of 0 removes every entry created before now.
        long minTime = System.currentTimeMillis() - daysToKeep * MILLIS_IN_DAY;
        EntityManager session = sessionFactory.createEntityManager();
        EntityTransaction transaction = session.getTransaction();
        transaction.begin();
        try {
            // Property rows of expiring entries are deleted first, so that no property row still
            // refers to an entry when the entries are removed. Both deletes commit or roll back
            // together.
            Query query = session.createNativeQuery("delete from LOGENTRY_PROPERTY where LOGENTRY_ID in (select ID from LOGENTRY where created < ?)");
            query.setParameter(1, minTime);
            query.executeUpdate();
            // Runs the named query LogEntry.purge with the same cutoff bound to minTime, inside
            // the same transaction.
            query = session.createNamedQuery("LogEntry.purge");
            query.setParameter("minTime", minTime);
            query.executeUpdate();
            transaction.commit();
        } finally {
            if (transaction != null && transaction.isActive()) {
                transaction.rollback();
            }
            session.close();
        }
    }

    @Override
    public List<String> getSourceTypes() {
        EntityManager session = sessionFactory.createEntityManager();
        // Returns whatever strings the named query selects, with no filter or paging applied;
        // getSourceHosts works the same way.
        Query query = session.createNamedQuery("LogEntry.findAllSourceTypes");
        @SuppressWarnings("unchecked")
        List<String> result = query.getResultList();
        return result;
    }

    @Override
    public List<String> getSourceHosts() {
        EntityManager session = sessionFactory.createEntityManager();
        Query query = session.createNamedQuery("LogEntry.findAllSourceHosts");
        @SuppressWarnings("unchecked")
        List<String> result = query.getResultList();
        return result;
    }

}
