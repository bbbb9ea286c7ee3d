/*
 * Static metamodel for JpaAgentOverride: each volatile attribute names one persistent field for
 * type-safe criteria queries, and stays null until the persistence provider populates it.
 */
package com.zaldarex.server.vie.server.stub.request.jpa;

import jakarta.persistence.metamodel.SingularAttribute;
import jakarta.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(JpaAgentOverride.class)
public class JpaAgentOverride_ {
	public static volatile SingularAttribute<JpaAgentOverride, String> agentId;
	public static volatile SingularAttribute<JpaAgentOverride, String> host;
	public static volatile SingularAttribute<JpaAgentOverride, String> stubRequestId;
}
