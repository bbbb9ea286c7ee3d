/*
 * Static JPA metamodel for JpaStubInvocationSample; the persistence provider populates these
 * volatile attributes so criteria queries can refer to stubId, instance, count and at with checked
 * types.
 */
package com.zaldarex.server.vie.server.stub.store.jpa;

import jakarta.persistence.metamodel.SingularAttribute;
import jakarta.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(JpaStubInvocationSample.class)
public class JpaStubInvocationSample_ {
    public static volatile SingularAttribute<JpaStubInvocationSample, String> stubId;
    public static volatile SingularAttribute<JpaStubInvocationSample, String> instance;
    public static volatile SingularAttribute<JpaStubInvocationSample, Integer> count;
    public static volatile SingularAttribute<JpaStubInvocationSample, Long> at;
}
