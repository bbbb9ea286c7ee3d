/*
 * Static metamodel for JpaInvocationSample: each volatile attribute refers to one persistent field
 * for type-safe criteria queries and is null until the persistence provider sets it.
 */
package com.zaldarex.server.vie.server.stub.request.jpa;

import jakarta.persistence.metamodel.SingularAttribute;
import jakarta.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(JpaInvocationSample.class)
public class JpaInvocationSample_ {
	public static volatile SingularAttribute<JpaInvocationSample, Integer> count;
	public static volatile SingularAttribute<JpaInvocationSample, String> instanceId;
	public static volatile SingularAttribute<JpaInvocationSample, Long> startTime;
	public static volatile SingularAttribute<JpaInvocationSample, String> stubId;
}
