/*
 * Type-safe attribute handles for the JpaStub entity, for JPA Criteria queries that refer to its
 * columns and associations without string names. The persistence provider fills every static field
 * when the persistence unit starts; until then each one is null.
 */
package com.zaldarex.server.vie.server.stub.store.jpa;

import jakarta.persistence.metamodel.ListAttribute;
import jakarta.persistence.metamodel.SetAttribute;
import jakarta.persistence.metamodel.SingularAttribute;
import jakarta.persistence.metamodel.StaticMetamodel;

/**
 * The provider matches each field to a JpaStub attribute by name and declared type, so renaming an
 * entity attribute without renaming its field here leaves that handle null.
 */
@StaticMetamodel(JpaStub.class)
public class JpaStub_ {
    /**
     * Volatile so that handles assigned by the provider during startup are visible to
     * query-building threads.
     */
    public static volatile SingularAttribute<JpaStub, String> id;
    public static volatile SingularAttribute<JpaStub, Long> domainId;
    public static volatile SingularAttribute<JpaStub, String> projectId;
    public static volatile SingularAttribute<JpaStub, String> requestId;
    public static volatile SingularAttribute<JpaStub, String> stubDefinitionId;
    public static volatile SingularAttribute<JpaStub, String> name;
    public static volatile SingularAttribute<JpaStub, String> description;
    public static volatile SingularAttribute<JpaStub, String> artifactId;
    public static volatile SingularAttribute<JpaStub, String> environmentName;
    public static volatile SingularAttribute<JpaStub, String> revision;
    public static volatile SingularAttribute<JpaStub, Integer> workerThreadCount;
    public static volatile SingularAttribute<JpaStub, Boolean> dedicatedEngine;
    public static volatile SingularAttribute<JpaStub, Boolean> disablePerformanceOptimisations;
    /**
     * SetAttribute and ListAttribute mirror the entity's collection type; criteria code joins them
     * with the matching join method, such as joinSet or joinList.
     */
    public static volatile SetAttribute<JpaStub, JpaInput> inputs;
    public static volatile ListAttribute<JpaStub, JpaJvmArg> jvmArguments;
    public static volatile SingularAttribute<JpaStub, String> scenarioId;
    public static volatile SetAttribute<JpaStub, JpaAgentTag> agentTags;
    public static volatile SetAttribute<JpaStub, JpaAvailableVersion> versions;
    public static volatile SingularAttribute<JpaStub, String> state;
    public static volatile SingularAttribute<JpaStub, String> logLevel;
    public static volatile SingularAttribute<JpaStub, String> components;
    public static volatile SingularAttribute<JpaStub, String> operations;
    public static volatile SingularAttribute<JpaStub, Boolean> autoDeleteOnStop;
    public static volatile ListAttribute<JpaStub, JpaStubActivity> activity;
    public static volatile ListAttribute<JpaStub, JpaStubInvocationSample> invocations;
    public static volatile ListAttribute<JpaStub, JpaPassthroughEvent> passthrough;

    public static volatile SingularAttribute<JpaStub, String> brokenReason;
    public static volatile SingularAttribute<JpaStub, Integer> invocationCountTotal;

    /**
     * These timestamps are typed Long, so criteria comparisons on them take Long values.
     */
    public static volatile SingularAttribute<JpaStub, Long> createdAt;
    public static volatile SingularAttribute<JpaStub, String> createdBy;
    public static volatile SingularAttribute<JpaStub, Long> lastUpdatedAt;
    public static volatile SingularAttribute<JpaStub, String> lastUpdatedBy;

    /**
     * Singular even though its type is another Jpa class, so queries reach its fields through this
     * path rather than a collection join.
     */
    public static volatile SingularAttribute<JpaStub, JpaResponseTimeDistribution> responseTimeDistribution;

    public static volatile SingularAttribute<JpaStub, String> error;

    /**
     * Typed String, so queries treat this as one text value, not a collection.
     */
    public static volatile SingularAttribute<JpaStub, String> obsoleteRequestIds;
}
