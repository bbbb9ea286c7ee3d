/*
 * Static JPA metamodel for JpaStubActivity; the persistence provider fills these volatile
 * attributes so criteria queries can name its four fields with type checking.
 */
package com.zaldarex.server.vie.server.stub.store.jpa;

import jakarta.persistence.metamodel.SingularAttribute;
import jakarta.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(JpaStubActivity.class)
public class JpaStubActivity_ {
    public static volatile SingularAttribute<JpaStubActivity, String> stubId;
    public static volatile SingularAttribute<JpaStubActivity, String> type;
    public static volatile SingularAttribute<JpaStubActivity, String> by;
    public static volatile SingularAttribute<JpaStubActivity, Long> at;
}
