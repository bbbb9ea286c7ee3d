/*
 * Static metamodel whose fields the JPA provider fills when the persistence unit starts. Criteria
 * queries use them as typed handles for LogEntry attributes, and the fields are null before that.
 */
package com.zaldarex.server.container.server.logging.orm;

import jakarta.persistence.metamodel.MapAttribute;
import jakarta.persistence.metamodel.SingularAttribute;
import jakarta.persistence.metamodel.StaticMetamodel;

/**
 * JPA static metamodel for {@link LogEntry}.
 */
@StaticMetamodel(LogEntry.class)
public class LogEntry_ {

    public static volatile SingularAttribute<LogEntry, String> activityId;

    /**
     * Map attribute, so criteria queries reach its String keys and values through a map join
     * rather than a plain path.
     */
    public static volatile MapAttribute<LogEntry, String, String> context;

    public static volatile SingularAttribute<LogEntry, Long> created;

    public static volatile SingularAttribute<LogEntry, Long> id;

    public static volatile SingularAttribute<LogEntry, String> level;

    public static volatile SingularAttribute<LogEntry, String> message;

    public static volatile SingularAttribute<LogEntry, Long> received;

    public static volatile SingularAttribute<LogEntry, String> sourceHost;

    public static volatile SingularAttribute<LogEntry, String> sourceId;

    public static volatile SingularAttribute<LogEntry, String> sourceType;

}
