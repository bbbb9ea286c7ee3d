/*
 * Static metamodel for HibernateServerDetail, exposing key and value as typed attributes for
 * criteria queries; the JPA provider sets them at startup.
 */
package com.zaldarex.server.container.server.audit.orm;

import jakarta.persistence.metamodel.SingularAttribute;
import jakarta.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(HibernateServerDetail.class)
public class HibernateServerDetail_ {

    public static volatile SingularAttribute<HibernateServerDetail, String> key;
    public static volatile SingularAttribute<HibernateServerDetail, String> value;

}
