/*
 * Stores, queries, exports and ages out activity log entries through JPA. Each call opens a fresh
 * EntityManager and closes it in a finally block. Writes (persist) and date-based purges both hold
 * the class-wide PURGE_LOCK and first call rowBasedPurge, which trims LOGENTRY by row count and
 * records a server INFO entry saying how many rows went. Reads build a Criteria query from a
 * LogEntryQuery in createFilterCriteria, which the paged listing and the count share so both apply
 * the same filters. The retention period in days is kept through ServerDetailService under
 * LOG_EXPIRY_KEY and drives purge.
 */
package com.zaldarex.server.container.server.logging.orm;

import com.zaldarex.server.container.server.ServerDetailService;
import com.ibm.icu.text.MessageFormat;

import jakarta.persistence.EntityManager;
import jakarta.persistence.EntityManagerFactory;
import jakarta.persistence.EntityTransaction;
import jakarta.persistence.Query;
import jakarta.persistence.criteria.CriteriaBuilder;
import jakarta.persistence.criteria.CriteriaQuery;
import jakarta.persistence.criteria.Order;
import jakarta.persistence.criteria.Path;
import jakarta.persistence.criteria.Predicate;
import jakarta.persistence.criteria.Root;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.logging.Logger;

/**
 * Reads and writes activity log entries
 */
public class HibernateActivityLogEntryManagerImpl implements HibernateActivityLogEntryManager {
    
    /**
     * Native SQL for CSV export with one row per LOGENTRY ID. It left-joins the properties and
     * groups by ID so group_concat folds them into one CONTEXT column of KEY=VALUE pairs separated
     * by ", ". nvl2 inserts "=" only when KEY is non-null. Column order matters, because
     * exportLogEntries rewrites index 1 (CREATED) and index 2 (RECEIVED).
     */
    private static final String EXPORT_QUERY = "SELECT " + "level".toUpperCase() + ","
            + "created".toUpperCase() + "," + "received".toUpperCase() + ","
            + "sourceType".toUpperCase() + "," + "sourceHost".toUpperCase() + ","
            + "sourceId".toUpperCase() + "," + "message".toUpperCase() 
            + ", group_concat(concat(" + "key".toUpperCase() + ","
            + "nvl2(" + "key".toUpperCase() + ",'=','')," 
            + "value".toUpperCase() + ") separator ', ') as CONTEXT FROM LOGENTRY "
            + "left join LOGENTRY_PROPERTY on ID=logentry_id group by ID";

    /**
     * Evaluates to 86,400,000. The trailing l makes the final product long, so purge's day count
     * multiplies in long arithmetic: 3 days gives 259,200,000 ms.
     */
    private static final long MILLIS_IN_DAY = 24 * 60 * 60 * 1000l;
    
    /**
     * Static, so every instance in the JVM shares it. persist and purge hold it so that a
     * row-count trim, the date purge and an insert never interleave.
     */
    private static final Object PURGE_LOCK = new Object();
    
    private final Logger logger = Logger
            .getLogger(HibernateActivityLogEntryManagerImpl.class.getName());
    
    private final EntityManagerFactory sessionFactory;

    private final ServerDetailService serverDetailService;
    
    /**
     * Row count that rowBasedPurge trims the table down to once it triggers.
     */
    private final int activityLogEntryLimit;
    /**
     * Row count that must be exceeded before rowBasedPurge trims at all. Trimming therefore does
     * not run on every insert, only once the table grows past this value.
     */
    private final int activityLogPurgeLimit;
    
    /**
     * Local host name resolved once in the constructor; it becomes the source host of the note
     * entry that rowBasedPurge writes.
     */
    private String host;
    

    public HibernateActivityLogEntryManagerImpl(final EntityManagerFactory sessionFactory,
                                                final ServerDetailService serverDetailService,
                                                final int activityLogEntryLimit,
                                                final int activityLogPurgeLimit) {
        this.sessionFactory = sessionFactory;
        this.serverDetailService = serverDetailService;
        this.activityLogEntryLimit = activityLogEntryLimit;
        this.activityLogPurgeLimit = activityLogPurgeLimit;
        try {
            host = InetAddress.getLocalHost().getHostName();
        } catch (UnknownHostException e){
            // An unresolvable host name is not fatal; purge notes are then written with an empty
            // source host.
            host = "";
        }

    }

    @Override
    public void persist(final LogEntry entity) {
        // Holding the lock across trim-then-insert keeps another thread from counting the table
        // between this thread's count and its delete.
        synchronized (PURGE_LOCK) {
            EntityManager session = sessionFactory.createEntityManager();
            EntityTransaction tx = null;
            try {
                // rowBasedPurge commits in its own transactions on this session, so the trim stays
                // committed even if the insert below fails.
                rowBasedPurge( session );
                tx = session.getTransaction();
                tx.begin();
                session.persist(entity);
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
    }
    
    /**
     * Builds the shared WHERE clause. It always tests created >= start, adds created <= end only
     * when the query has an end, and adds an IN test for each non-empty filter list: level, source
     * type, source host, source ID and activity ID. An empty list means no filtering on that
     * column; levels [ERROR, WARN] alone gives created >= start AND level IN (ERROR, WARN). A null
     * isReverseChronological leaves the query unordered.
     */
    private CriteriaQuery<LogEntry> createFilterCriteria(final EntityManager session,
                                                             final LogEntryQuery query,
                                                             final Boolean isReverseChronological) {
        long startTimestamp = query.getStartTimestamp();
        java.util.List<String> levels = query.getFilterLevels();
        java.util.List<String> sourceTypes = query.getFilterSourceTypes();
        java.util.List<String> sourceHosts = query.getFilterSourceHosts();
        java.util.List<String> sourceIds = query.getFilterSourceIds();
        java.util.List<String> activities = query.getFilterActivities();
        CriteriaBuilder cb = session.getCriteriaBuilder();
        CriteriaQuery<LogEntry> cq = cb.createQuery(LogEntry.class);
        Root<LogEntry> root = cq.from(LogEntry.class);
        java.util.List<Predicate> andList = new ArrayList<>();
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
        if ( !sourceIds.isEmpty() ) {
            Path<String> ids = root.get(LogEntry_.sourceId);
            CriteriaBuilder.In<String> in = cb.in(ids);
            for (String sh : sourceIds) {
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
        // With only the start-time test there is nothing to combine, so that predicate is used
        // directly.
        if (andList.size() == 1) {
            predicate = andList.get(0);
        } else {
            predicate = cb.and(andList.toArray(new Predicate[andList.size()]));
        }
        CriteriaQuery<LogEntry> where = cq.where(predicate);
        if (isReverseChronological != null) {
            // id is a secondary sort key, so entries sharing a created timestamp keep a stable
            // order across pages.
            if (isReverseChronological) {
                where.orderBy(new Order[] { cb.desc(root.get(LogEntry_.created)),
                        cb.desc(root.get(LogEntry_.id)) });
            } else {
                where.orderBy(new Order[] { cb.asc(root.get(LogEntry_.created)),
                        cb.asc(root.get(LogEntry_.id)) });
            }
        }
        return where;
    }
    
    @Override
    public java.util.List<LogEntry> getEntries(final LogEntryQuery query) {
        EntityManager session = sessionFactory.createEntityManager();
        try {
            CriteriaQuery<LogEntry> where = createFilterCriteria(session, query, query.isReverseChronological());
            int start = query.getStartIndex();
            int length = query.getLength();
            Query q = session.createQuery(where);
            // Paging happens after filtering and ordering: start is a zero-based offset and length
            // the page size, so start 50 with length 25 returns rows 51 to 75.
            q.setFirstResult(start);
            q.setMaxResults(length);
            return q.getResultList();
        } finally {
            session.close();
        }
    }
    
    @Override
    public int getEntryCount(final LogEntryQuery query) {
        EntityManager session = sessionFactory.createEntityManager();
        try {
            // Ordering is passed as null because a count needs no ORDER BY; only the restriction
            // is reused below.
            CriteriaQuery<LogEntry> where = createFilterCriteria(session, query, null);
            CriteriaQuery<Long> countQuery = session.getCriteriaBuilder().createQuery(Long.class);
            countQuery.select(session.getCriteriaBuilder().count(countQuery.from(LogEntry.class)));
            countQuery.where(where.getRestriction());
            Query q = session.createQuery(countQuery);
            // The count is narrowed to int, so it is exact only up to Integer.MAX_VALUE.
            long count = (Long) q.getSingleResult();
            return (int) count;
        } finally {
            session.close();
        }
    }

    @Override
    public java.util.List<LogEntry> findAll() {
        throw new UnsupportedOperationException("Do not attempt to retrieve all log entries - "
                + "the number will grow too large");
    }

    @Override
    public java.util.List<Object[]> exportLogEntries() {
        EntityManager session = sessionFactory.createEntityManager();
        try {
            Query query = session.createNativeQuery(EXPORT_QUERY);
            java.util.List resultList = query.getResultList();
            if (resultList == null) {
                return Collections.emptyList();
            }
            // SimpleDateFormat is not thread-safe, so a new one is made per call. It formats in
            // the JVM default time zone.
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd_HH:mm:ss");
            for (Object logExport : resultList) {
                Object[] exportArray = (Object[]) logExport;
                // Replaces the epoch-millisecond CREATED and RECEIVED values in place with
                // formatted text, so in UTC the value 0 becomes 1970-01-01_00:00:00. The returned
                // rows therefore mix strings with the raw column types.
                exportArray[1] = df.format(new Date((long)exportArray[1]));
                exportArray[2] = df.format(new Date((long)exportArray[2]));
            }
            return resultList;
        } finally {
            session.close();
        }
    }
    

    @Override
    public void setLogExpiry(final int daysToKeep) {
        // Stores the new retention first, then purges at once with the passed value rather than
        // re-reading it.
        serverDetailService.setValue("LOG_EXPIRY_KEY", String.valueOf(daysToKeep));
        purge( daysToKeep );
    }

    @Override
    public int getLogExpiry() {
        String expiryString = serverDetailService.getValue("LOG_EXPIRY_KEY", "3");
        // The stored value is text; Integer.parseInt throws NumberFormatException if it is not a
        // whole number.
        return Integer.parseInt(expiryString);
    }

    @Override
    public void purge() {
        purge( getLogExpiry() );
    }

    private void purge( final int daysToKeep ) {
        synchronized (PURGE_LOCK) {
            // MILLIS_IN_DAY is long, so the product is computed in long and a large day count
            // cannot overflow int. Entries whose CREATED is earlier than minTime are the ones
            // removed.
            long minTime = System.currentTimeMillis() - (daysToKeep * MILLIS_IN_DAY);
            EntityManager session = sessionFactory.createEntityManager();
            try {
                rowBasedPurge( session );
                EntityTransaction transaction = session.getTransaction();
                try {
                    transaction.begin();
                    logger.finest("Starting to purge old log entries - keeping " + daysToKeep + " days");
                    // Property rows go first, found through their parent's CREATED time, so the
                    // subquery still sees the parent rows before they are deleted.
                    Query query = session.createNativeQuery("delete from LOGENTRY_PROPERTY where LOGENTRY_ID in (select ID from LOGENTRY where CREATED < ?)");
                    query.setParameter(1, minTime);
                    query.executeUpdate();
                    // Named query on LogEntry, bound to the same cutoff and run in the same
                    // transaction.
                    query = session.createNamedQuery("LogEntry.purge");
                    query.setParameter("minTime", minTime);
                    query.executeUpdate();
                    transaction.commit();
                } catch (RuntimeException | Error ex) {
                    if (transaction.isActive()) {
                        transaction.rollback();
                    }
                    throw ex;
                }
            } finally {
                session.close();
            }
        }
    }
    
    private void rowBasedPurge(final EntityManager session){
        // Runs on the caller's session and manages its own transactions; callers hold PURGE_LOCK
        // around it.
        Query countQuery = session.createNativeQuery("select count(ID) from LOGENTRY");
        long numberOfEntries = ((Long)countQuery.getSingleResult()).longValue();
        // With 1,200 rows, a purge limit of 1,000 and an entry limit of 800, the offset is 400.
        // The ID at that offset (the 401st lowest) is fetched, and every lower ID is deleted,
        // leaving 800 rows before the note entry below is added.
        if (numberOfEntries > activityLogPurgeLimit) {
            EntityTransaction transaction = session.getTransaction();
            transaction.begin();
            try {
                logger.info("Too many entires (" + numberOfEntries + ") removing to match line limit: " + activityLogEntryLimit );
                Query lowestIdQuery = session.createNativeQuery("select ID from LOGENTRY order by ID");
                // Ordering by ID means the lowest IDs are removed first, regardless of their
                // created time.
                lowestIdQuery.setFirstResult((int)(numberOfEntries - activityLogEntryLimit));
                lowestIdQuery.setMaxResults(1);
                Object lowestid = lowestIdQuery.getSingleResult();
                Query deleteLogEntryQuery = session.createNativeQuery("delete from LOGENTRY where ID < ?");
                deleteLogEntryQuery.setParameter(1, lowestid);
                int updatedRows = deleteLogEntryQuery.executeUpdate();
                logger.info("removed: " + updatedRows + " rows");
                logger.info("removing properites with entry ID less than: " + lowestid);
                // Properties are cut at the same ID, inside the same transaction as their entries.
                Query removeLogEntryPropertyQuery = session.createNativeQuery("delete from LOGENTRY_PROPERTY where LOGENTRY_ID < ?");
                removeLogEntryPropertyQuery.setParameter(1, lowestid);
                int removedPropertyRows = removeLogEntryPropertyQuery.executeUpdate();
                logger.info("removed: " + removedPropertyRows + " property rows");
                transaction.commit();
            } catch (RuntimeException | Error ex) {
                if (transaction.isActive()) {
                    transaction.rollback();
                }
                throw ex;
            }
            
            // Records the trim as a server INFO entry in a second transaction, so the deletion
            // stays committed even if this insert fails.
            EntityTransaction txn = session.getTransaction();
            LogEntry entry = new LogEntry();
            long timestamp = System.currentTimeMillis();
            entry.setCreated(timestamp);
            entry.setReceived(timestamp);
            entry.setLevel(com.zaldarex.vie.comms.logger.Logger.LogEvent.Level.INFO.name());
            entry.setSourceType(com.zaldarex.vie.comms.logger.Logger.LogEvent.SourceType.SERVER.name());
            entry.setSourceHost(host);
            entry.setSourceId("");
            // The reported count is computed as rows minus entry limit, not taken from
            // updatedRows. The purge limit is passed as a String, so MessageFormat prints it
            // without number grouping.
            String message = MessageFormat.format("Removed {0} entries because the log was larger than {1} rows in size",
                    numberOfEntries-activityLogEntryLimit, String.valueOf(activityLogPurgeLimit));
            entry.setMessage(message );
            
            entry.setActivityId(null);
            // Null activity ID and an empty context, since this note does not come from an
            // activity.
            entry.setContext(Collections.<String, String>emptyMap());
            try {
                txn.begin();
                session.persist(entry);
                txn.commit();
            } catch (RuntimeException | Error ex) {
                if (txn.isActive()) {
                    txn.rollback();
                }
                throw ex;
            }
        }
    }
    
    @Override
    public java.util.List<String> getSourceTypes() {
        EntityManager session = sessionFactory.createEntityManager();
        try {
            // The result list is read before the finally block closes the session.
            Query query = session.createNamedQuery("LogEntry.findAllSourceTypes");
            return query.getResultList();
        } finally {
            session.close();
        }
    }

    @Override
    public java.util.List<String> getSourceHosts() {
        EntityManager session = sessionFactory.createEntityManager();
        try {
            Query query = session.createNamedQuery("LogEntry.findAllSourceHosts");
            return query.getResultList();
        } finally {
            session.close();
        }
    }
    
}
