/*
 * Static JPA metamodel for HibernateAuditEntry: each public static field names one persistent
 * attribute of the entity with its Java type, so criteria queries can refer to those attributes
 * without string names. The JPA provider fills these fields when the persistence unit starts.
 * Until then they are null, which is why they are volatile and never assigned here.
 */
package com.zaldarex.server.container.server.audit.orm;

import jakarta.persistence.metamodel.SingularAttribute;
import jakarta.persistence.metamodel.StaticMetamodel;

/**
 * static metamodel for DB
 */
@StaticMetamodel(HibernateAuditEntry.class)
public class HibernateAuditEntry_ {
    /**
     * The provider matches each field to an entity attribute by name and type. If a field is
     * renamed without renaming the attribute, that field stays null at runtime.
     */
    public static volatile SingularAttribute<HibernateAuditEntry, String> action;
    public static volatile SingularAttribute<HibernateAuditEntry, Long> id;
    public static volatile SingularAttribute<HibernateAuditEntry, String> level;
    public static volatile SingularAttribute<HibernateAuditEntry, String> message;
    public static volatile SingularAttribute<HibernateAuditEntry, Long> millis;
    public static volatile SingularAttribute<HibernateAuditEntry, String> user;
    public static volatile SingularAttribute<HibernateAuditEntry, String> value1;
    public static volatile SingularAttribute<HibernateAuditEntry, String> value2;
    public static volatile SingularAttribute<HibernateAuditEntry, String> value3;
    public static volatile SingularAttribute<HibernateAuditEntry, String> value4;
    public static volatile SingularAttribute<HibernateAuditEntry, String> value5;
    public static volatile SingularAttribute<HibernateAuditEntry, String> domain;
    public static volatile SingularAttribute<HibernateAuditEntry, String> environment;
    public static volatile SingularAttribute<HibernateAuditEntry, String> loggerName;
    public static volatile SingularAttribute<HibernateAuditEntry, String> messageKey;
}
