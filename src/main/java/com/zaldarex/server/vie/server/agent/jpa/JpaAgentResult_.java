/*
 * Static JPA metamodel for the agent result entity. The provider fills each attribute field when
 * the persistence unit is initialised, and criteria queries can then refer to entity attributes
 * through these fields instead of string names.
 */
package com.zaldarex.server.vie.server.agent.jpa;

import jakarta.persistence.metamodel.SingularAttribute;
import jakarta.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(JpaAgentResult.class)
public class JpaAgentResult_ {
	public static volatile SingularAttribute<JpaAgentResult, String> agentUUID;
	public static volatile SingularAttribute<JpaAgentResult, Long> createdTimestamp;
	public static volatile SingularAttribute<JpaAgentResult, String> deployString;
	public static volatile SingularAttribute<JpaAgentResult, Long> domainId;
	public static volatile SingularAttribute<JpaAgentResult, String> environmentName;
	public static volatile SingularAttribute<JpaAgentResult, Long> id;
	public static volatile SingularAttribute<JpaAgentResult, String> instanceUUID;
	public static volatile SingularAttribute<JpaAgentResult, Long> lastUpdated;
	/**
	 * Metrics and the started stub result ids are typed String here, so each is held as a single
	 * string attribute, although the store passes in Properties and a list of ids.
	 */
	public static volatile SingularAttribute<JpaAgentResult, String> metrics;
    public static volatile SingularAttribute<JpaAgentResult, String> name;
	public static volatile SingularAttribute<JpaAgentResult, Long> scenarioId;
	public static volatile SingularAttribute<JpaAgentResult, String> status;
    public static volatile SingularAttribute<JpaAgentResult, String> stubResultIds;
	public static volatile SingularAttribute<JpaAgentResult, String> taskInstanceId;
    public static volatile SingularAttribute<JpaAgentResult, String> taskXML;
}
