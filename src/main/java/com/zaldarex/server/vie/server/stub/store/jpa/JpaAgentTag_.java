/*
 * Static JPA metamodel for JpaAgentTag; the persistence provider fills these attribute fields for
 * type-safe Criteria queries.
 */
package com.zaldarex.server.vie.server.stub.store.jpa;

import jakarta.persistence.metamodel.SingularAttribute;
import jakarta.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(JpaAgentTag.class)
public class JpaAgentTag_ {
	public static volatile SingularAttribute<JpaAgentTag, String> stubId;
	public static volatile SingularAttribute<JpaAgentTag, String> tag;
}
