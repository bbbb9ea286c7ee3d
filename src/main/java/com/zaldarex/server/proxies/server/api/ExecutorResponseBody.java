/*
 * Builds the JSON view of an executor agent for the server API. The constructor reads an Agent,
 * copies and trims its capability names, and turns each engine that exists into an EngineResource.
 * For deployed projects it also looks up the project and its domain through the two read services.
 * Jackson then serializes through the annotated getters. The nested Status, ProjectRef,
 * DatabaseRef and StubResource objects are inner classes created on each getter call, so they read
 * the enclosing engine's fields when serialized rather than holding copies. Each enum constant
 * pairs a lower-case wire name from @JsonProperty with a readable explanation.
 */
package com.zaldarex.server.proxies.server.api;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.Joiner;
import com.google.common.collect.ImmutableMap;
import com.zaldarex.server.container.server.domains.alt.DatabaseDescriptor;
import com.zaldarex.server.container.server.domains.alt.Domain;
import com.zaldarex.server.vie.server.Project;
import com.zaldarex.server.vie.server.StubDefinition;
import com.zaldarex.server.vie.server.agent.StubInstance;
import com.zaldarex.server.vie.server.agent.StubInstanceState;
import com.zaldarex.server.vie.server.agent.alt.Agent;
import com.zaldarex.server.vie.server.agent.alt.Deployment;
import com.zaldarex.server.vie.server.agent.alt.Engine;
import com.zaldarex.server.vie.server.ext.DomainReadService;
import com.zaldarex.server.vie.server.project.ProjectReadService;
import com.zaldarex.server.vie.server.project.ProjectType;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

@SuppressWarnings("unused")
public class ExecutorResponseBody extends AgentResponseBody {
    /**
     * Filled only by the constructor, in the order of agent.engines; engines that do not exist, or
     * whose project cannot be found, are left out.
     */
    private List<EngineResource> engines = new ArrayList<>();
    /**
     * Raw capability names as held by the agent; they are turned into display names only when
     * capabilities() is called.
     */
    private Set<String> capabilities  = new HashSet<>();

    /**
     * Maps the underlying capability names to the names displayed to the API user.
     */
    private static final Map<String, String> capabilityMappings =
        ImmutableMap.of(
            "com.ibm.rational.rit.capabilities.perf",
            "Performance Testing",
            "com.ibm.rational.rit.capabilities.probe",
            "Resource Monitoring",
            "com.ibm.rational.rit.capabilities.vie",
            "Virtualization",
            "com.ibm.rational.rit.capabilities.vie.dedicatedEngines",
            "Virtualization (incl. Dedicated Engines)"
        );

    /**
     * The constructor picks FOR_EXECUTION for test-execution deployments, EXPIRING when the
     * deployment has an expiry time, ACTIVE for other deployments and IDLE when no deployment is
     * present.
     */
    public enum State {
        @JsonProperty("active")
        ACTIVE("The engine is running stubs"),
        @JsonProperty("idle")
        IDLE("The engine is not currently running"),
        @JsonProperty("expiring")
        EXPIRING("The engine is running but will be stopped soon because no stubs are running"),
        @JsonProperty("executing")
        FOR_EXECUTION("The engine is being used for scheduled test execution");

        public final String explanation;
        State(String explanation) {
            this.explanation = explanation;
        }
    }

    /**
     * Mirrors StubInstanceState for API clients under its own wire names, for example "starting"
     * for REQUESTED and "canceled" for CANCELLED.
     */
    public enum StubStateRef {
        @JsonProperty("starting")
        REQUESTED("The stub will start soon"),
        @JsonProperty("running")
        RUNNING("The stub is running"),
        @JsonProperty("stopping")
        STOPPING("The stub is stopping"),
        @JsonProperty("stopped")
        COMPLETE("The stub has stopped"),
        @JsonProperty("failed")
        FAILED("The stub failed with an error"),
        @JsonProperty("canceled")
        CANCELLED("The stub was stopped before it ran");

        public final String explanation;
        StubStateRef(String explanation) {
            this.explanation = explanation;
        }

        /**
         * Translates case by case, and a state that matches none of the six cases falls through to
         * null.
         */
        public static StubStateRef mapFor(StubInstanceState state) {
            switch (state) {
                case REQUESTED: return REQUESTED;
                case RUNNING: return RUNNING;
                case STOPPING: return STOPPING;
                case COMPLETE: return COMPLETE;
                case FAILED: return FAILED;
                case CANCELLED: return CANCELLED;
            }
            return null;
        }
    }

    /**
     * The ExecutorResponseBody constructor fills the private fields, and any field it leaves unset
     * stays null, so getters marked NON_NULL drop it from the JSON.
     */
    public class EngineResource {
        private State state;
        private String identifier;
        private String logFileLocation;
        private String projectLocation;
        private String deploymentId;
        private String error;
        /**
         * The constructor sets this to true or null and never to false, so "dedicated" appears
         * only for dedicated deployments.
         */
        private Boolean dedicated;
        private String jvmArgs;
        private String processId;
        /**
         * Raw byte count taken from the engine; getMemoryUsage formats it.
         */
        private Long memoryUsage;

        /**
         * Set only for deployments that are not test execution, so for idle and execution engines
         * these stay null and the getters below fall back to placeholders or omit the value.
         */
        private Domain domain;
        private Project project;
        private DatabaseDescriptor database;
        /**
         * Holds the deployment's stub instances and stays empty for idle and execution engines.
         */
        private List<StubInstance> stubs = new ArrayList<>();

        /**
         * A new instance is created on every getStatus call and reads the outer state field
         * directly.
         */
        public class Status {
            @JsonProperty("state")
            public State getState() {
                return state;
            }

            @JsonProperty("explanation")
            public String getExplanation() {
                // Every engine the constructor keeps has its state set, whether idle, execution,
                // expiring or active, so this dereference has a value for those engines.
                return state.explanation;
            }
        }

        @JsonProperty("status")
        public Status getStatus() {
            return new Status();
        }

        @JsonProperty("identifier")
        @JsonInclude(JsonInclude.Include.NON_NULL)
        public String getIdentifier() {
            return identifier;
        }

        /**
         * Falls back to placeholder text when no project was resolved, as happens for idle engines
         * and test-execution engines.
         */
        public class ProjectRef {
            @JsonProperty("name")
            public String getName() {
                return project != null ? project.name : "Unknown project";
            }

            @JsonProperty("location")
            @JsonInclude(JsonInclude.Include.NON_NULL)
            public String getLocation() {
                return projectLocation;
            }

            @JsonProperty("version")
            public String getVersion() {
                // The version comes from the resolved project's artifact, not from the deployment
                // record.
                return project != null ? project.artifact.version.toDotSeparatedString() : "Unknown";
            }
        }

        @JsonProperty("project")
        public ProjectRef getProject() {
            return new ProjectRef();
        }

        /**
         * Prefers the resolved domain's name. If the domain lookup gave null but the project is
         * known, it reports the project's domain id in placeholder text, for example "Unknown
         * Domain (id: 7)". With neither it returns null.
         */
        @JsonProperty("domain")
        public String getDomain() {
            if (domain != null) {
                return domain.name;
            }
            else if (project != null) {
                return "Unknown Domain (id: " + project.domainId + ")";
            }
            else {
                return null;
            }
        }

        /**
         * Uses the same fallback order as getDomain but returns only the id as a decimal string,
         * for example "7".
         */
        @JsonProperty("domainId")
        public String getDomainId() {
            if (domain != null) {
                return Long.toString(domain.id);
            }
            else if (project != null) {
                return String.valueOf(project.domainId);
            }
            else {
                return null;
            }
        }
        @JsonProperty("environment")
        public String getEnvironment() {
            return project != null ? project.environmentName : null;
        }

        /**
         * Set only for deployments that are not test execution, so idle and execution engines
         * report null here.
         */
        @JsonProperty("deploymentId")
        public String getDeploymentId() {
            return deploymentId;
        }

        @JsonProperty("logFile")
        @JsonInclude(JsonInclude.Include.NON_NULL)
        public String getLogFileLocation() {
            return logFileLocation;
        }

        @JsonProperty("error")
        @JsonInclude(JsonInclude.Include.NON_NULL)
        public String getError() {
            return error;
        }

        @JsonProperty("dedicated")
        @JsonInclude(JsonInclude.Include.NON_NULL)
        public Boolean isDedicated() {
            return dedicated;
        }

        @JsonProperty("jvmArgs")
        @JsonInclude(JsonInclude.Include.NON_NULL)
        public String getArg() {
            return jvmArgs;
        }

        @JsonProperty("processId")
        @JsonInclude(JsonInclude.Include.NON_NULL)
        public String getProcessId() {
            return processId;
        }

        /**
         * Only a positive byte count is formatted by SystemInfo.humanReadableByteCount; null, zero
         * and negative values give null, so the property is left out.
         */
        @JsonProperty("memoryUsage")
        @JsonInclude(JsonInclude.Include.NON_NULL)
        public String getMemoryUsage() {
            if (memoryUsage != null && memoryUsage > 0) {
                return SystemInfo.humanReadableByteCount(memoryUsage);
            }
            return null;
        }

        /**
         * Every getter here dereferences database, so getDatabaes creates this object only when
         * database is non-null.
         */
        public class DatabaseRef {
            @JsonProperty("driver")
            public String driver() { return database.driver; }

            @JsonProperty("url")
            public String url() { return database.url; }

            @JsonProperty("user")
            public String user() { return database.user; }
        }

        @JsonProperty("database")
        @JsonInclude(JsonInclude.Include.NON_NULL)
        public DatabaseRef getDatabaes() {
            return database != null ? new DatabaseRef() : null;
        }

        /**
         * Wraps one StubInstance and looks up its definition in the engine's project stubs by
         * stubDefinitionId. With no resolved project the definition is null, and so is the name.
         */
        public class StubResource {
            private StubInstance instance;
            private StubDefinition definition;

            StubResource(StubInstance instance) {
                this.instance = instance;
                this.definition = project != null ? project.stubs.get(instance.stubDefinitionId) : null;
            }

            @JsonProperty("managedStubId")
            @JsonInclude(JsonInclude.Include.NON_NULL)
            public String getId() {
                // managedStubId is unwrapped with orNull, so a stub without a managed id leaves
                // out the property.
                return instance.managedStubId.orNull();
            }

            @JsonProperty("name")
            public String getName() {
                return definition != null ? definition.name : null;
            }

            public class StubStatus {
                @JsonProperty("state")
                public StubStateRef getState() {
                    // Maps the instance's current state on every call, and getExplanation calls
                    // this again rather than keeping the result.
                    return StubStateRef.mapFor(instance.state);
                }

                @JsonProperty("explanation")
                public String getExplanation() {
                    return getState().explanation;
                }
            }

            @JsonProperty("status")
            public StubStatus getStatus() {
                return new StubStatus();
            }

            @JsonProperty("error")
            @JsonInclude(JsonInclude.Include.NON_NULL)
            public String getError() {
                return instance.error.orNull();
            }
        }

        /**
         * Builds a new StubResource for each instance and collects them into a Set. StubResource
         * does not override equals, so every instance stays its own element, and the JSON order
         * follows the set's iteration rather than the list order.
         */
        @JsonProperty("stubs")
        public Set<StubResource> getStubs() {
            return stubs.stream().map(StubResource::new).collect(Collectors.toSet());
        }
    }

    /**
     * Looks up each raw capability in capabilityMappings and joins the results with ", ". Names
     * with no mapping become null and skipNulls drops them. For example, an agent with both
     * virtualization capabilities shows only "Virtualization (incl. Dedicated Engines)", because
     * the constructor has removed the plain one.
     */
    @JsonProperty("capabilities")
    public String capabilities() {
        return Joiner.on(", ").skipNulls().join(capabilities.stream().map(capabilityMappings::get).iterator());
    }

    @JsonProperty("engines")
    public List<EngineResource> getEngines() {
        return engines;
    }

    /**
     * Copies the agent's capabilities and turns each engine that exists into an EngineResource,
     * idle when it has no deployment.
     */
    public ExecutorResponseBody(Agent agent, DomainReadService domainReadService, ProjectReadService projectReadService) {
        // AgentResponseBody fills the fields common to all agents first.
        super(agent);
        // Copied into a new set so that the removal below does not change the agent's own
        // collection.
        this.capabilities = new HashSet<>(agent.capabilities);
        // When both the plain and the dedicated-engines virtualization capabilities are present,
        // the plain one is dropped, so virtualization is not listed twice.
        if (capabilities.contains("com.ibm.rational.rit.capabilities.vie") && capabilities.contains("com.ibm.rational.rit.capabilities.vie.dedicatedEngines"))
        {
            capabilities.remove("com.ibm.rational.rit.capabilities.vie");
        }

        for (Engine engine : agent.engines) {
            EngineResource dest = new EngineResource();
            // An engine that does not exist is skipped entirely and never added to engines.
            if(engine.exists)
            {
                dest.identifier = engine.name;
                dest.logFileLocation = engine.logsDirectory;
                dest.projectLocation = engine.projectDirectory;
                dest.processId = engine.processId;
                dest.memoryUsage = engine.memoryUsage;
                // An engine with no deployment is listed as idle and carries only its process
                // details.
                if (!engine.deployment.isPresent()) {
                    dest.state = State.IDLE;
                    engines.add(dest);
                } else {
                    // The engine is added before its fields are complete, and the project-lookup
                    // check below removes it again if its project cannot be found.
                    engines.add(dest);
                    Deployment deployment = engine.deployment.get();
                    // A test-execution deployment reports only FOR_EXECUTION and the process
                    // details, with no deployment id, project, domain, database or stubs attached.
                    if (deployment.project.artifact.type == ProjectType.TEST_EXECUTION) {
                        dest.state = State.FOR_EXECUTION;
                    } else {
                        dest.deploymentId = deployment.id;
                        // An expiry time on the deployment means it will be stopped soon, so the
                        // engine reads as EXPIRING rather than ACTIVE.
                        dest.state = deployment.expiresAt.isPresent() ? State.EXPIRING : State.ACTIVE;
                        dest.error = deployment.error.orNull();
                        dest.dedicated = deployment.project.dedicated ? true : null;
                        // Joins the JVM arguments into one string; an empty list gives an empty
                        // string, which is not null and so is still included.
                        dest.jvmArgs = Joiner.on(", ").join(deployment.project.jvmArgs);
                        dest.domain = domainReadService.readDomain(deployment.project.artifact.domainId);
                        dest.project = projectReadService.findByArtifactId(deployment.project.artifact.artifactId);
                        // If the read service finds no project, the engine is taken out of the
                        // response and the rest of its setup is skipped.
                        if (dest.project == null) {
                            engines.remove(dest);
                            continue;
                        }

                        // The domain's own database descriptor comes first, then the deployed
                        // project's. With neither, database stays null and the database property
                        // is left out.
                        if (dest.domain != null) {
                            dest.database = dest.domain.database.or(deployment.project.databaseDescriptor).orNull();
                        } else {
                            dest.database = deployment.project.databaseDescriptor.orNull();
                        }
                        // Stubs are copied only for deployments whose project was found.
                        dest.stubs.addAll(deployment.stubInstances);
                    }
                }
            }
        }
    }
}
