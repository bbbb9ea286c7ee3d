/*
 * Declares typed attribute handles for the four JpaScenarioActivity fields; they are static and
 * volatile and stay null until the JPA provider fills them while it initializes the persistence
 * unit.
 */
package com.zaldarex.server.vie.server.scenario.store;

import jakarta.persistence.metamodel.SingularAttribute;
import jakarta.persistence.metamodel.StaticMetamodel;

/**
 * Static meta-model for JpaScenarioActivity, which makes it possible to write Criteria queries.
 */
@StaticMetamodel(JpaScenarioActivity.class)
public class JpaScenarioActivity_ {
    public static volatile SingularAttribute<JpaScenarioActivity, String> scenarioId;
    public static volatile SingularAttribute<JpaScenarioActivity, String> type;
    public static volatile SingularAttribute<JpaScenarioActivity, String> by;
    public static volatile SingularAttribute<JpaScenarioActivity, Long> at;

}
