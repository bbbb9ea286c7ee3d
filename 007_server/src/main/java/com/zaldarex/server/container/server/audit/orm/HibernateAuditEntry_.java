/*
 * JPA static metamodel for HibernateAuditEntry, where each static attribute names an entity
 * property together with its Java type. It lets criteria code such as the filter in
 * HibernateAuditEntryManagerImpl refer to millis, action and user in a type-checked way instead of
 * by string. The JPA provider fills these fields when the persistence unit starts, and they are
 * null before then.
 */
package com.zaldarex.server.container.server.audit.orm;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(HibernateAuditEntry.class)
public class HibernateAuditEntry_ {

    public static volatile SingularAttribute<HibernateAuditEntry, String> action;
    public static volatile SingularAttribute<HibernateAuditEntry, String> domain;
    public static volatile SingularAttribute<HibernateAuditEntry, String> environment;
    public static volatile SingularAttribute<HibernateAuditEntry, Long> id;
    public static volatile SingularAttribute<HibernateAuditEntry, String> level;
    public static volatile SingularAttribute<HibernateAuditEntry, String> loggerName;
    public static volatile SingularAttribute<HibernateAuditEntry, String> message;
    public static volatile SingularAttribute<HibernateAuditEntry, Long> millis;
    public static volatile SingularAttribute<HibernateAuditEntry, String> user;

}
