/*
 * Static JPA metamodel for the JpaStubRequest entity, so criteria queries can name its persistent
 * attributes with type checking instead of by string. Each public static field describes one
 * attribute: its owning entity and Java type. The JPA provider fills these fields when the
 * persistence unit starts, so they are null before that and must not be read in static
 * initializers that run earlier. Singular attributes hold one value, ListAttribute a List-valued
 * collection and SetAttribute a Set-valued one.
 */
package com.zaldarex.server.vie.server.stub.request.jpa;

import com.zaldarex.server.vie.server.stub.store.jpa.JpaAgentTag;
import com.zaldarex.server.vie.server.stub.store.jpa.JpaInput;
import com.zaldarex.server.vie.server.stub.store.jpa.JpaJvmArg;
import com.zaldarex.server.vie.server.stub.store.jpa.JpaPassthroughEvent;
import com.zaldarex.server.vie.server.stub.store.jpa.JpaResponseTimeDistribution;

import jakarta.persistence.metamodel.ListAttribute;
import jakarta.persistence.metamodel.SetAttribute;
import jakarta.persistence.metamodel.SingularAttribute;
import jakarta.persistence.metamodel.StaticMetamodel;

/**
 * The provider matches fields to entity attributes by name, so renaming a field here without
 * renaming the entity attribute leaves that field unfilled.
 */
@StaticMetamodel(JpaStubRequest.class)
public class JpaStubRequest_ {

	/**
	 * The fields are volatile because the provider writes them during startup and query code on
	 * other threads reads them later.
	 */
	public static volatile SingularAttribute<JpaStubRequest, String> id;
	public static volatile SingularAttribute<JpaStubRequest, String> revision;

	public static volatile SingularAttribute<JpaStubRequest, String> artifactId;
	public static volatile SingularAttribute<JpaStubRequest, String> version;
	public static volatile SingularAttribute<JpaStubRequest, String> baseEnvironment;
	public static volatile SingularAttribute<JpaStubRequest, Boolean> dedicatedEngine;

	public static volatile SingularAttribute<JpaStubRequest, String> managedStubId;
	public static volatile SingularAttribute<JpaStubRequest, String> stubDefinitionId;
	/**
	 * invocationSamples, passthrough and jvmArguments are List-valued, so criteria joins on them
	 * produce ListJoin rather than SetJoin.
	 */
	public static volatile ListAttribute<JpaStubRequest, JpaInvocationSample> invocationSamples;
	public static volatile SingularAttribute<JpaStubRequest, Integer> invocationCountAtReset;
	public static volatile SingularAttribute<JpaStubRequest, Integer> invocationCountTotal;

	public static volatile SingularAttribute<JpaStubRequest, Boolean> automaticRestart;
	public static volatile SingularAttribute<JpaStubRequest, Integer> remainingRestarts;
	public static volatile SingularAttribute<JpaStubRequest, String> environment;
	public static volatile SingularAttribute<JpaStubRequest, String> group;
	/**
	 * inputs and agentTags are Set-valued, so criteria joins on them produce SetJoin.
	 */
	public static volatile SetAttribute<JpaStubRequest, JpaInput> inputs;
	public static volatile SetAttribute<JpaStubRequest, JpaAgentTag> agentTags;
	public static volatile SingularAttribute<JpaStubRequest, JpaAgentOverride> agentOverride;

	public static volatile SingularAttribute<JpaStubRequest, String> state;
	public static volatile SingularAttribute<JpaStubRequest, Integer> workerThreadCount;
	public static volatile SingularAttribute<JpaStubRequest, String> agentId;
	public static volatile SingularAttribute<JpaStubRequest, String> instanceId;
	public static volatile SingularAttribute<JpaStubRequest, String> error;
	public static volatile SingularAttribute<JpaStubRequest, String> logLevel;
	/**
	 * domainId is the only attribute typed as Long.
	 */
	public static volatile SingularAttribute<JpaStubRequest, Long> domainId;

	public static volatile SingularAttribute<JpaStubRequest, Boolean> disablePerformanceOptimisations;
	public static volatile ListAttribute<JpaStubRequest, JpaPassthroughEvent> passthrough;
	public static volatile ListAttribute<JpaStubRequest, JpaJvmArg> jvmArguments;

	/** Agent id of an agent that has caused problems */
	public static volatile SingularAttribute<JpaStubRequest, String> ignoredAgentIdCausingProblems;

	/**
	 * The attribute type is the JPA class JpaResponseTimeDistribution, not the domain type used in
	 * update commands.
	 */
	public static volatile SingularAttribute<JpaStubRequest, JpaResponseTimeDistribution> responseTimeDistribution;

}
