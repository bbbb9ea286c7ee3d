/*
 * JPA static metamodel for JpaJvmArg; the provider sets both attributes at startup for Criteria
 * queries.
 */
package com.zaldarex.server.vie.server.stub.store.jpa;

import jakarta.persistence.metamodel.SingularAttribute;
import jakarta.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(JpaJvmArg.class)
public class JpaJvmArg_ {

	public static volatile SingularAttribute<JpaJvmArg, String> jvmArg;
	public static volatile SingularAttribute<JpaJvmArg, String> stubId;

}
