/*
 * Builds the JSON body for one stub's detail view, adding a description, the running instances and
 * a configuration block to the summary body it extends. The constructor makes all the agent
 * service calls: it reads the agent tags of the stub's domain and walks every agent, engine and
 * deployment to collect this stub's instances. The getters only read that state and the stub when
 * Jackson serializes the body. The non-static nested classes reach the outer stub, allDefinitions
 * and agent tags. The static ones turn a response time distribution, engine settings or wire
 * events into JSON views.
 */
package com.zaldarex.server.vie.server.stub.api;

import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.google.common.collect.BiMap;
import com.google.common.collect.ImmutableBiMap;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.zaldarex.server.vie.server.Project;
import com.zaldarex.server.vie.server.StubDefinition;
import com.zaldarex.server.vie.server.Version;
import com.zaldarex.server.vie.server.agent.StubInstance;
import com.zaldarex.server.vie.server.agent.StubInstance.ResponseTimeDistribution;
import com.zaldarex.server.vie.server.agent.StubInstance.ResponseTimeDistribution.DistributionType;
import com.zaldarex.server.vie.server.agent.alt.Agent;
import com.zaldarex.server.vie.server.agent.alt.AgentReadService;
import com.zaldarex.server.vie.server.agent.alt.AgentState;
import com.zaldarex.server.vie.server.agent.alt.Deployment;
import com.zaldarex.server.vie.server.agent.alt.Engine;
import com.zaldarex.server.vie.server.stub.Stub;
import com.zaldarex.server.vie.server.stub.StubConfiguration;
import com.zaldarex.server.vie.server.stub.StubConfiguration.Input;
import com.zaldarex.server.vie.shared.datamodel.WireEvent;
import com.zaldarex.server.vie.shared.datamodel.WirePassThroughBehaviour;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

@JsonPropertyOrder({ "id", "name", "description", "state", "version", "domain", "environment", "components", "operations", "configuration" })
public class StubDetailResponseBody extends StubResponseBody {
    // A behaviour that has no entry here gives null in getBehaviour, and the "behaviour" field is
    // then left out because it is NON_NULL.
    public static final BiMap<WirePassThroughBehaviour, String> passthroughBehaviours = ImmutableBiMap.of(WirePassThroughBehaviour.DELAY, "delay", WirePassThroughBehaviour.SIMULATE_ERROR, "simulateError", WirePassThroughBehaviour.DISCARD, "discard");

    // Agent tags known for the stub's domain, read once at construction; AgentTags.getAvailable
    // merges them with the tags the stub has selected.
    private final Set<String> agentTags;
    // Snapshot taken at construction, so later agent changes do not show up in this body.
    private final Set<StubInstanceResource> instances;

    public StubDetailResponseBody(final Stub stub, final Map<String, Project> projectsByArtifact, final AgentReadService agentService) {
        super(stub, projectsByArtifact);
        agentTags = agentService.readAgentTags(stub.domainId);
        instances = createStubInstancesResources(stub, agentService);
    }

    // Skips LOST agents and engines with no deployment, and keeps each instance whose
    // managedStubId, or stubDefinitionId when that is absent, equals the stub id. The set is a
    // HashSet, so the order of instances in the JSON is unspecified.
    private Set<StubInstanceResource> createStubInstancesResources(final Stub stub, final AgentReadService agentService) {
        final Set<StubInstanceResource> instanceResources = new HashSet<>();
        for (final Agent agent : agentService.readAgents()) {
            if (agent.state == AgentState.LOST) {
                continue;
            }
            for (final Engine engine : agent.engines) {
                if (engine.deployment.isPresent()) {
                    final Deployment deployment = engine.deployment.get();
                    for (final StubInstance stubInstance : deployment.stubInstances) {
                        // For example, an instance with no managedStubId and stubDefinitionId "s1"
                        // matches stub "s1". An instance with managedStubId "m1" does not match,
                        // even if its stubDefinitionId is "s1".
                        if (stub.id.equals(stubInstance.managedStubId.or(stubInstance.stubDefinitionId))) {
                            instanceResources.add(new StubInstanceResource(stubInstance, agent, engine));
                        }
                    }
                }
            }
        }
        return instanceResources;
    }

    @JsonGetter("description")
    @JsonInclude(Include.NON_EMPTY)
    public String getDescription() {
        // Uses the inherited definition; a null definition gives null, and NON_EMPTY also drops an
        // empty description.
        return definition != null ? definition.description : null;
    }

    @Override
    @JsonGetter("activity")
    public StubActivityResource getActivity() {
        // Builds a new activity resource on each call from the stub and the inherited
        // allDefinitions, passing true as the third argument.
        return new StubActivityResource(stub, allDefinitions, true);
    }

    @JsonGetter("instances")
    public Set<StubInstanceResource> getInstances() {
        return instances;
    }

    // Flattens one matched instance, together with its agent and engine, into the identifiers of a
    // single "instances" entry.
    public final static class StubInstanceResource {
        private final StubInstance instance;
        private final Agent agent;
        private final Engine engine;

        public StubInstanceResource(final StubInstance instance, final Agent agent, final Engine engine) {
            this.instance = instance;
            this.agent = agent;
            this.engine = engine;
        }

        @JsonProperty("id")
        public String getInstanceId() {
            return instance.id;
        }

        @JsonProperty("agent_id")
        public String getAgentId() {
            return agent.id;
        }

        @JsonProperty("agent_identifier")
        public String getAgentIdentifier() {
            return agent.identifierName;
        }

        @JsonProperty("agent_host")
        public String getAgentHost() {
            // Keeps only the host and drops the port; when the agent has no hostAndPort this gives
            // null, which is still written because there is no JsonInclude rule.
            return agent.hostAndPort.transform(hostAndPort -> hostAndPort.getHost()).orNull();
        }

        @JsonProperty("engine_id")
        public String getEngineId() {
            return engine.id;
        }

        @JsonProperty("engine_name")
        public String getEngineName() {
            return engine.name;
        }

        @JsonProperty("deployment_id")
        public String getDeploymentId() {
            return instance.deploymentId;
        }
    }

    // Returns a new view on each call, so stub.configuration is read when the body is serialized,
    // not when it is constructed.
    @JsonGetter("configuration")
    public StubConfigurationResource getConfiguration() {
        return new StubConfigurationResource();
    }

    // Inner class, so it and its own inner classes read the outer stub, allDefinitions and domain
    // agent tags directly.
    public class StubConfigurationResource {

        @JsonProperty("logging_level")
        public String getLoggingLevel() {
            // Any log level other than NORMAL or DEBUG is reported as "none".
            switch (stub.configuration.logLevel) {
                case NORMAL:
                    return "normal";
                case DEBUG:
                    return "debug";
                default:
                    return "none";
            }
        }

        @JsonGetter("available_versions")
        public Set<AlternateVersion> getAvailableVersions() {
            // The TreeSet orders entries through AlternateVersion.compareTo, that is by version.
            // Two StubVersions with equal versions collapse into one entry.
            final Set<AlternateVersion> versions = new TreeSet<AlternateVersion>();
            for (final Stub.StubVersion version : stub.availableVersions) {
                versions.add(new AlternateVersion(version));
            }
            return versions;
        }

        @JsonGetter("agent_tags")
        public AgentTags getAgentTags() {
            return new AgentTags(stub.configuration);
        }

        @JsonGetter("input_tags")
        public Collection<InputTag> getInputTags() {
            final List<InputTag> result = new ArrayList<>();
            for (final Input input : stub.configuration.inputs) {
                result.add(new InputTag(input));
            }
            return result;
        }

        @JsonGetter("optimize_for_performance")
        @JsonInclude(Include.NON_NULL)
        public Boolean getOptimiseForPerformance() {
            // The stored flag disables optimisation, so it is inverted, and an absent flag
            // defaults to TRUE. Absent gives false, Optional.of(false) gives true. The result is
            // never null, so NON_NULL never drops it.
            return !stub.configuration.disablePerformanceOptimisations.or(Boolean.TRUE);
        }

        @JsonGetter("worker_thread_count")
        @JsonInclude(Include.NON_NULL)
        public Integer getWorkerThreadCount() {
            // Falls back to StubConfiguration.DEFAULT_WORKER_COUNT, so this is never null either.
            return stub.configuration.workerThreadCount.or(StubConfiguration.DEFAULT_WORKER_COUNT);
        }

        @JsonGetter("response_time")
        @JsonInclude(Include.NON_NULL)
        public ResponseTime getResponseTime() {
            // An absent distribution becomes ResponseTimeDistribution.noDelay(), so
            // "response_time" is always present.
            return new ResponseTime(stub.configuration.responseTimeDistribution.or(ResponseTimeDistribution.noDelay()));
        }

        @JsonGetter("dedicated_engine")
        public DedicatedEngine getDedicateEngine() {
            return new DedicatedEngine(stub.configuration);
        }

        @JsonGetter("passthrough")
        public List<PassthroughEvent> getPassthrough() {
            // Wraps each passthrough event in configuration order.
            return stub.configuration.passthroughEvents.stream().map(PassthroughEvent::new).collect(Collectors.toList());
        }

        @JsonPropertyOrder({"name", "stub_alias"})
        public class AlternateVersion implements Comparable<AlternateVersion> {
            private final Stub.StubVersion version;
            private final StubDefinition definition;

            private AlternateVersion(final Stub.StubVersion version) {
                this.version = version;
                this.definition = allDefinitions.get(version.version);
            }

            @JsonGetter("name")
            public String getName() {
                return version.version.toDotSeparatedString();
            }

            @JsonGetter("published_at")
            @JsonInclude(Include.NON_EMPTY)
            public String getPublishedAt() {
                if (definition != null && definition.published != null && definition.published.at != null) {
                    // published.at is read as epoch milliseconds and written as an ISO-8601 UTC
                    // instant; for example, 0 becomes "1970-01-01T00:00:00Z".
                    return Instant.ofEpochMilli(definition.published.at).toString();
                }
                return null;
            }

            @JsonGetter("published_by")
            @JsonInclude(Include.NON_EMPTY)
            public String getPublishedBy() {
                // Unlike getPublishedAt, this still returns published.by when published.at is
                // null.
                if (definition != null && definition.published != null) {
                    return definition.published.by;
                }
                return null;
            }

            @JsonGetter("stub_alias")
            @JsonInclude(Include.NON_EMPTY)
            public String getAlias() {
                return definition != null ? definition.name : null;
            }

            @Override
            public int compareTo(final AlternateVersion that) {
                return this.version.version.compareTo(that.version.version);
            }
        }

        @JsonPropertyOrder({"selected", "available"})
        public class AgentTags {
            private final StubConfiguration configuration;

            public AgentTags(final StubConfiguration configuration) {
                this.configuration = configuration;
            }

            @JsonGetter("selected")
            public Collection<String> getSelected() {
                // The stub's selected tags are returned as stored.
                return configuration.agentTags;
            }

            @JsonGetter("available")
            public Collection<String> getAvailable() {
                // Union of the domain's tags and the selected tags. ImmutableSet keeps insertion
                // order, so domain tags come first and a selected tag already in the domain set
                // appears once. A selected tag the domain no longer has is still listed.
                return ImmutableSet.<String>builder().addAll(agentTags).addAll(configuration.agentTags).build();
            }
        }

        public class InputTag {
            private final Input input;

            public InputTag(final Input input) {
                this.input = input;
            }

            @JsonGetter("name")
            public String getName() {
                return input.name;
            }

            @JsonGetter("value")
            public String getValue() {
                return input.value;
            }

            @JsonGetter("applicable_versions")
            public Collection<String> getApplicableVersions() {
                final List<String> versions = new ArrayList<>();
                // Copying into a TreeSet puts versions in Version's natural order and removes
                // duplicates before they are formatted as dot-separated strings.
                for (final Version version : new TreeSet<Version>(input.applicableVersions)) {
                    versions.add(version.toDotSeparatedString());
                }
                return versions;
            }
        }
    }

    // Exposes only the numbers the distribution type uses. value is set only for FIXED, and min
    // and max only for GAUSSIAN and UNIFORM. Any other type gives "none" with no numbers.
    public static class ResponseTime {
        private final ResponseTimeDistribution distribution;

        public ResponseTime(final ResponseTimeDistribution responseTimeDistribution) {
            this.distribution = responseTimeDistribution;
        }

        @JsonGetter("type")
        public String getType() {
            switch (distribution.distributionType) {
                case FIXED:
                    return "fixed";
                case GAUSSIAN:
                    return "gaussian";
                case UNIFORM:
                    return "uniform";
                default:
                    return "none";
            }
        }

        @JsonGetter("value")
        @JsonInclude(Include.NON_NULL)
        public Integer getValue() {
            // For example, UNIFORM with min 100 and max 300 serializes as
            // {"type":"uniform","min":100,"max":300}, and "value" is omitted.
            return distribution.distributionType == DistributionType.FIXED ? distribution.value : null;
        }

        @JsonGetter("min")
        @JsonInclude(Include.NON_NULL)
        public Integer getMin() {
            switch (distribution.distributionType) {
                case GAUSSIAN:
                case UNIFORM:
                    return distribution.min;
                default:
                    return null;
            }
        }

        @JsonGetter("max")
        @JsonInclude(Include.NON_NULL)
        public Integer getMax() {
            switch (distribution.distributionType) {
                case GAUSSIAN:
                case UNIFORM:
                    return distribution.max;
                default:
                    return null;
            }
        }

    }

    // Passes the stub's JVM arguments and dedicated-engine flag through unchanged.
    public static class DedicatedEngine {
        private final StubConfiguration configuration;

        public DedicatedEngine(final StubConfiguration configuration) {
            this.configuration = configuration;
        }

        @JsonGetter("jvm_options")
        public Collection<String> getJvmOptions() {
            return configuration.jvmArguments;
        }

        @JsonGetter("dedicated")
        public Boolean isDedicated() {
            // The Boolean is returned as stored; with no JsonInclude rule a null is still written.
            return configuration.dedicatedEngine;
        }
    }

    // JSON view of one wire event's passthrough settings. When the event has no passthrough,
    // transport, behaviour, http, wmis and ctg are null and omitted.
    public static class PassthroughEvent {
        private static final String HTTP = "http";
        private static final String CICS_TG = "ctg";
        private static final String WMIS = "wmis";
        private static final String JAVA = "java";
        private final WireEvent event;

        public PassthroughEvent(final WireEvent event) {
            this.event = event;
        }

        @JsonGetter("uuid")
        public String getUuid() {
            return event.getUuid();
        }

        @JsonGetter("name")
        public String getName() {
            return event.getName();
        }

        @JsonGetter("transport")
        @JsonInclude(Include.NON_NULL)
        public TransportReference getTransport() {
            if (event.getPassThrough() == null) {
                return null;
            }
            return new TransportReference();
        }

        @JsonGetter("behaviour")
        @JsonInclude(Include.NON_NULL)
        public String getBehaviour() {
            if (event.getPassThrough() == null) {
                return null;
            }
            return passthroughBehaviours.get(event.getPassThrough().getBehaviour());
        }

        @JsonGetter("delayPeriod")
        @JsonInclude(Include.NON_NULL)
        public Integer getDelayPeriod() {
            // Unlike the other getters, this returns 0 rather than null without a passthrough, so
            // "delayPeriod" is always written.
            if (event.getPassThrough() == null) {
                return 0;
            }
            try {
                // A missing property reaches Integer.valueOf as null and throws
                // NumberFormatException, as a non-numeric value does. Both are caught and give 0,
                // while "250" gives 250.
                return Integer.valueOf(event.getPassThrough().getProperties().getProperty("delayPeriod"));
            } catch (final NumberFormatException ex) {
                return 0;
            }
        }

        @JsonGetter("http")
        @JsonInclude(Include.NON_NULL)
        public HttpProperties getHttp() {
            if (event.getPassThrough() == null) {
                return null;
            }
            // Each call builds a new TransportReference to map the raw transport type to a code.
            // Only the block matching that code is filled, so at most one of http, wmis and ctg
            // appears, and the "java" code gets none.
            if (HTTP.equals(getTransport().getCode())) {
                // Passes the passthrough's inner string map to the view, which reads individual
                // keys from it.
                return new HttpProperties(event.getPassThrough().getProperties().getProperties());
            }
            return null;
        }

        @JsonGetter("wmis")
        @JsonInclude(Include.NON_NULL)
        public WmisProperties getWmis() {
            if (event.getPassThrough() == null) {
                return null;
            }
            if (WMIS.equals(getTransport().getCode())) {
                return new WmisProperties(event.getPassThrough().getProperties().getProperties());
            }
            return null;
        }

        @JsonGetter("ctg")
        @JsonInclude(Include.NON_NULL)
        public CtgProperties getCtg() {
            if (event.getPassThrough() == null) {
                return null;
            }
            if (CICS_TG.equals(getTransport().getCode())) {
                return new CtgProperties(event.getPassThrough().getProperties().getProperties());
            }
            return null;
        }

        public class TransportReference {

            @JsonGetter("code")
            public String getCode() {
                // Maps known raw transport type names to short codes, passes unknown names through
                // unchanged and turns null into null. For example, "ctg_transport" becomes "ctg".
                final String transportType = event.getPassThrough().getTransportType();
                if (transportType == null) {
                    return null;
                }
                switch (transportType) {
                case "http_transport":
                    return HTTP;
                case "ctg_transport":
                    return CICS_TG;
                case "webMethods Integration Server":
                    return WMIS;
                case "java_method_transport":
                    return JAVA;
                default:
                    return transportType;
                }
            }

            @JsonGetter("name")
            public String getName() {
                // Derives the display name from the code rather than the raw type.
                // "http_transport" gives "http" and then "HTTP", and "java_method_transport" gives
                // "java", which falls to the default.
                final String code = getCode();
                if (code == null) {
                    return null;
                }
                switch (code) {
                case HTTP:
                    return "HTTP";
                case WMIS:
                    return "webMethods Integration Server";
                case CICS_TG:
                    return "CICS TG";
                default:
                    return code;
                }
            }

        }

        public static class HttpProperties {
            private final Map<String, String> properties;

            public HttpProperties(final Map<String, String> properties) {
                this.properties = properties;
            }

            @JsonGetter("statusCode")
            public Integer getStatusCode() {
                // Reads the status from the "errorCode" property; "503" gives 503, while a missing
                // or non-numeric value gives null.
                final String value = properties.get("errorCode");
                if (value == null) {
                    return null;
                }
                try {
                    return Integer.valueOf(value);
                } catch (final NumberFormatException ex) {
                    return null;
                }

            }

            @JsonGetter("reasonPhrase")
            public String getName() {
                // The JSON name "reasonPhrase" comes from the annotation; the method name does not
                // match it.
                return properties.get("statusText");
            }
        }

        public static class WmisProperties {
            private final Map<String, String> properties;

            public WmisProperties(final Map<String, String> properties) {
                this.properties = properties;
            }

            @JsonGetter("exceptionClass")
            public String getExClass() {
                return properties.get("exceptionClass");
            }
            
            @JsonGetter("exceptionClassOptions")
            public List<String> getExClassChoice() {
                // Returns a fixed list of choices that does not depend on the stored properties.
                return ImmutableList.of("com.wm.lang.flow.FlowException", "com.wm.app.b2b.server.ServiceException");
            }

            @JsonGetter("exceptionMessage")
            public String getExMsg() {
                return properties.get("exceptionMessage");
            }
        }

        public static class CtgProperties {
            private final Map<String, String> properties;

            public CtgProperties(final Map<String, String> properties) {
                this.properties = properties;
            }

            @JsonGetter("rc")
            public String getExClass() {
                // The annotations set the JSON names; the method names do not match the "rc" and
                // "abendCode" fields they serve.
                return properties.get("cicsRC");
            }

            @JsonGetter("abendCode")
            public String getExMsg() {
                return properties.get("abendCode");
            }
        }

    }
}
