/*
 * Static JPA metamodel for JpaScenario: one typed attribute handle per persistent field, each null
 * until the persistence provider fills it in when the factory starts, for use in type-safe
 * Criteria queries.
 */
package com.zaldarex.server.vie.server.scenarios.orm;

import jakarta.persistence.metamodel.SingularAttribute;
import jakarta.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(JpaScenario.class)
public class JpaScenario_ {
	public static volatile SingularAttribute<JpaScenario, Long>   domainId;
	public static volatile SingularAttribute<JpaScenario, String> environmentName;
	public static volatile SingularAttribute<JpaScenario, String> generatorVersion;
	public static volatile SingularAttribute<JpaScenario, Long>   id;
	public static volatile SingularAttribute<JpaScenario, String> name;
	public static volatile SingularAttribute<JpaScenario, String> owner;
	public static volatile SingularAttribute<JpaScenario, String> scenario;
}
