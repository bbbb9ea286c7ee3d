/*
 * JPA entity for one activity log entry. It is stored in LOGENTRY, and its string-to-string
 * context properties go in LOGENTRY_PROPERTY, joined by LOGENTRY_ID. The mapping annotations sit
 * on the getters, so the provider uses property access and reads and writes every persistent value
 * through these getter and setter pairs. The named queries purge entries older than a cut-off and
 * list the distinct source types and source hosts. LOG_EXPORT_FIELDS gives the column order of a
 * CSV export.
 */
package com.zaldarex.server.container.server.logging.orm;

import jakarta.persistence.CollectionTable;
import jakarta.persistence.Column;
import jakarta.persistence.ElementCollection;
import jakarta.persistence.Entity;
import jakarta.persistence.FetchType;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.MapKeyColumn;
import jakarta.persistence.NamedQueries;
import jakarta.persistence.NamedQuery;
import jakarta.persistence.Table;

import java.util.HashMap;
import java.util.Map;

/**
 * Persistent entity holding one activity log entry, with its context properties in the table
 * LOGENTRY_PROPERTY.
 */
@Entity
@Table(name = "LOGENTRY")
@NamedQueries({
        // Deletes only strictly older entries: with minTime 1000, an entry created at 999 is
        // removed and one created at 1000 is kept. As a bulk JPQL statement it runs in the
        // database and does not update entities already loaded in a persistence context.
        @NamedQuery(name = "LogEntry.purge", query = "DELETE FROM LogEntry e WHERE e.created < :minTime"),
        @NamedQuery(name = "LogEntry.findAllSourceTypes", query = "SELECT DISTINCT e.sourceType FROM LogEntry e"),
        @NamedQuery(name = "LogEntry.findAllSourceHosts", query = "SELECT DISTINCT e.sourceHost FROM LogEntry e") })
public class LogEntry {

    /** The CSV export columns, in the order the export query returns them. */
    public static final String[] LOG_EXPORT_FIELDS = { "level", "created", "received", "sourceType", "sourceHost",
            "sourceId", "message", "context" };

    // Null until the entity is inserted; the database identity column then supplies the value.
    private Long id;
    // These times are primitives, so they are never null and read as 0 until set.
    private long created;
    private long received;
    private String level;
    private String sourceType;
    private String sourceHost;
    private String sourceId;
    private String activityId;
    private String message;
    // Starts as an empty map so a new entry has no null context, though setContext can still
    // replace it.
    private Map<String, String> context = new HashMap<String, String>();

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "ID")
    public Long getId() {
        return id;
    }

    public void setId(final Long id) {
        this.id = id;
    }

    @Column(name = "CREATED")
    public long getCreated() {
        return created;
    }

    public void setCreated(final long created) {
        this.created = created;
    }

    @Column(name = "RECEIVED")
    public long getReceived() {
        return received;
    }

    public void setReceived(final long received) {
        this.received = received;
    }

    @Column(name = "LEVEL")
    public String getLevel() {
        return level;
    }

    public void setLevel(final String level) {
        this.level = level;
    }

    @Column(name = "SOURCETYPE")
    public String getSourceType() {
        return sourceType;
    }

    public void setSourceType(final String sourceType) {
        this.sourceType = sourceType;
    }

    @Column(name = "SOURCEHOST")
    public String getSourceHost() {
        return sourceHost;
    }

    public void setSourceHost(final String sourceHost) {
        this.sourceHost = sourceHost;
    }

    @Column(name = "SOURCEID")
    public String getSourceId() {
        return sourceId;
    }

    public void setSourceId(final String sourceId) {
        this.sourceId = sourceId;
    }

    @Column(name = "ACTIVITYID")
    public String getActivityId() {
        return activityId;
    }

    public void setActivityId(final String activityId) {
        this.activityId = activityId;
    }

    @Column(name = "MESSAGE")
    public String getMessage() {
        return message;
    }

    public void setMessage(final String message) {
        this.message = message;
    }

    // Loaded eagerly with the entry, so the properties stay readable after the persistence context
    // is closed.
    @ElementCollection(fetch = FetchType.EAGER)
    @CollectionTable(name = "LOGENTRY_PROPERTY", joinColumns = @JoinColumn(name = "LOGENTRY_ID"))
    // Delimited, so the columns are named KEY and VALUE as the export SQL expects, even though
    // both are SQL key words.
    @MapKeyColumn(name = "\"KEY\"")
    @Column(name = "\"VALUE\"")
    public Map<String, String> getContext() {
        return context;
    }

    public void setContext(final Map<String, String> context) {
        this.context = context;
    }
}
