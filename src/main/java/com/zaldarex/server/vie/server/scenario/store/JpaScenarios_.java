/*
 * Static metamodel for JpaScenarios, with one attribute per persistent field: activity is a set
 * attribute and the rest are singular ones. These support type-safe criteria queries. The fields
 * are static and volatile and have no initializer, so they hold null until a JPA provider fills
 * them in.
 */
package com.zaldarex.server.vie.server.scenario.store;

import jakarta.persistence.metamodel.SetAttribute;
import jakarta.persistence.metamodel.SingularAttribute;
import jakarta.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(JpaScenarios.class)
public class JpaScenarios_ {
	public static volatile SetAttribute<JpaScenarios, JpaScenarioActivity> activity;
	public static volatile SingularAttribute<JpaScenarios, String> description;
	public static volatile SingularAttribute<JpaScenarios, Long> domainId;
	public static volatile SingularAttribute<JpaScenarios, String> environmentName;
	public static volatile SingularAttribute<JpaScenarios, String> id;
	public static volatile SingularAttribute<JpaScenarios, String> name;
	public static volatile SingularAttribute<JpaScenarios, String> revision;
	public static volatile SingularAttribute<JpaScenarios, String> startStubsOption;
	public static volatile SingularAttribute<JpaScenarios, String> state;
	public static volatile SingularAttribute<JpaScenarios, String> stubs;

}
