/*
 * Assembles a StartTask message for an agent from values collected through chained setters. Each
 * setter stores its argument and returns the builder, and nothing is checked or converted until
 * build runs. build creates the task through AgentFactory, copies the plain string fields, turns
 * each behaviour triple into a BehaviourParameter and turns the other settings into name/value
 * Property entries. The static createProperties overloads do the conversion for response time,
 * agent criteria and engine criteria and can also be called on their own; the agent-criteria
 * overload hands off to either the tag variant or the id-and-host variant.
 */
package com.zaldarex.server.vie.server.agent;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Optional;
import com.zaldarex.server.container.shared.tuple.Triple;
import com.zaldarex.server.container.shared.utils.CollectionUtils;
import com.zaldarex.server.vie.server.dashboard.StubConfigurationConverter;
import com.zaldarex.server.vie.shared.datamodel.AgentCriteria;
import com.zaldarex.server.vie.shared.datamodel.AgentIdAndHost;
import com.zaldarex.server.vie.shared.datamodel.BehaviourParameterDetails;
import com.zaldarex.server.vie.shared.datamodel.EngineCriteria;
import com.zaldarex.server.vie.shared.datamodel.LogLevel;
import com.zaldarex.server.vie.shared.datamodel.ResponseTimeDetails;
import com.zaldarex.server.vie.shared.datamodel.StubDisablePerformanceOptimisationStateDetails;
import com.zaldarex.server.vie.shared.datamodel.StubInputTagDetails;
import com.zaldarex.server.vie.shared.datamodel.StubWorkerThreadCountDetails;
import com.zaldarex.vie.comms.deployment1.Event;
import com.zaldarex.vie.comms1.agent.AgentFactory;
import com.zaldarex.vie.comms1.agent.BehaviourParameter;
import com.zaldarex.vie.comms1.agent.Property;
import com.zaldarex.vie.comms1.agent.PropertyType;
import com.zaldarex.vie.comms1.agent.StartTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class StartTaskBuilder {

    private String instanceName;

    private String environmentName;

    private String stubDefinitionId;

    private String group;

    /**
     * Each triple holds the behaviour name, the parameter details whose name field becomes the
     * parameter name, and the parameter value; build reads the second element's field directly, so
     * it must be non-null.
     */
    private List<Triple<String, BehaviourParameterDetails, String>> behaviours;

    private ResponseTimeDetails responseTime;

    private List<StubInputTagDetails> inputTags;

    /**
     * Must be non-null when build runs, because createProperties reads its agentTags field
     * directly; when agentTags is null its agent field is used instead and must then be non-null
     * as well.
     */
    private AgentCriteria agentCriteria;

    private EngineCriteria engineCriteria;

    private LogLevel logLevel;

    private StubDisablePerformanceOptimisationStateDetails perfOpState;

    private StubWorkerThreadCountDetails workerThreadCount;

    private String token;

    /**
     * Passed to addAll in build without a null check, unlike behaviours and inputTags, so it has
     * to be set, if only to an empty list, before build.
     */
    private List<Event> events;

    private Long scenarioId;

    /**
     * All fields start null; build treats null behaviours, input tags, response time, engine
     * criteria, performance state, worker count and scenario as absent, and treats a null log
     * level as NONE.
     */
    public StartTaskBuilder() {
        // Create empty builder
    }

    /**
     * Set the instance name.
     * 
     * @param instanceName the name of the instance to assign to the task.
     */
    public StartTaskBuilder instanceName(final String instanceName) {
        // Setters return this so calls can be chained, and none of them checks its argument.
        this.instanceName = instanceName;
        return this;
    }

    /**
     * Set the environment name.
     * 
     * @param environmentName the name of the environment to assign to the task.
     */
    public StartTaskBuilder environmentName(final String environmentName) {
        this.environmentName = environmentName;
        return this;
    }

    /**
     * Set the stub definition id.
     * 
     * @param stubDefinitionId the id of the stub definition to assign to the task.
     */
    public StartTaskBuilder stubDefinitionId(final String stubDefinitionId) {
        this.stubDefinitionId = stubDefinitionId;
        return this;
    }

    /**
     * Set the group name.
     * 
     * @param group the name of the deployment group to assign to the task.
     */
    public StartTaskBuilder group(final String group) {
        this.group = group;
        return this;
    }

    /**
     * Set the list of behaviours.
     * 
     * @param behaviours the enabled behaviours that the start task operation will define in the
     *            engine.
     */
    public StartTaskBuilder behaviours(final List<Triple<String, BehaviourParameterDetails, String>> behaviours) {
        // Lists and detail objects are stored by reference, not copied, so changes made to them
        // after this call but before build appear in the built task.
        this.behaviours = behaviours;
        return this;
    }

    /**
     * Set the response time details.
     * 
     * @param responseTime the response time details that the engine will use to sleep the trigger of
     *            the event and it's response.
     */
    public StartTaskBuilder responseTime(final ResponseTimeDetails responseTime) {
        this.responseTime = responseTime;
        return this;
    }

    /**
     * Set the list of input tags.
     * 
     * @param inputTags the input tags that the start task operation will define in the engine.
     */
    public StartTaskBuilder inputTags(final List<StubInputTagDetails> inputTags) {
        this.inputTags = inputTags;
        return this;
    }

    /**
     * Set the agent criteria.
     * 
     * @param agentCriteria the details of the criteria for the agent to use for matching agents.
     */
    public StartTaskBuilder agentCriteria(final AgentCriteria agentCriteria) {
        this.agentCriteria = agentCriteria;
        return this;
    }

    /**
     * Set the engine criteria.
     * 
     * @param engineCriteria the criteria for the engine that will run the task.
     */
    public StartTaskBuilder engineCriteria(final EngineCriteria engineCriteria) {
        this.engineCriteria = engineCriteria;
        return this;
    }

    /**
     * Set the stub log level.
     * 
     * @param logLevel the log level to enable on the engine.
     */
    public StartTaskBuilder logLevel(final LogLevel logLevel) {
        this.logLevel = logLevel;
        return this;
    }

    public StartTaskBuilder perfOpState(final StubDisablePerformanceOptimisationStateDetails perfOpState) {
        this.perfOpState = perfOpState;
        return this;
    }

    public StartTaskBuilder workerThreadCount(final StubWorkerThreadCountDetails workerThreadCount) {
        this.workerThreadCount = workerThreadCount;
        return this;
    }

    public StartTaskBuilder token(final String token) {
        this.token = token;
        return this;
    }

    public StartTaskBuilder events(final List<Event> events) {
        this.events = events;
        return this;
    }

    public StartTaskBuilder scenarioId(final Long scenarioId) {
        this.scenarioId = scenarioId;
        return this;
    }

    /**
     * Build an {@link StartTask} instance with the current configured values.
     * 
     * @return the object representation of the {@link StartTask} operation with the fields given by
     *         the informed values.
     */
    public StartTask build() {
        StartTask startTask = AgentFactory.eINSTANCE.createStartTask();

        startTask.setInstanceName(instanceName);
        startTask.setEnvironmentName(environmentName);
        // The stub definition id travels in the task's uuid field.
        startTask.setUuid(stubDefinitionId);
        startTask.setGroup(group);

        if (behaviours != null) {
            for (Triple<String, BehaviourParameterDetails, String> input : behaviours) {
                BehaviourParameter parameter = AgentFactory.eINSTANCE.createBehaviourParameter();
                parameter.setBehaviourName(input.getFirst());
                parameter.setParameterName(input.getSecond().name);
                parameter.setParameterValue(input.getThird());
                startTask.getBehaviourParameters().add(parameter);
            }
        }

        // Properties are appended in a fixed order: response time, agent selection, engine, input
        // tags, log level, then the optional performance, worker thread and scenario entries.
        startTask.getProperties().addAll(createProperties(responseTime));

        startTask.getProperties().addAll(createProperties(agentCriteria));

        startTask.getProperties().addAll(createProperties(engineCriteria));

        if (inputTags != null) {
            for (StubInputTagDetails wireTag : inputTags) {
                Property property = AgentFactory.eINSTANCE.createProperty();
                // Each input tag gets a "tag." prefix, so a tag with key region and value east
                // yields the property tag.region=east.
                property.setName("tag." + wireTag.key);
                property.setValue(wireTag.value);
                startTask.getProperties().add(property);
            }
        }

        // The log level property is always present; a null level falls back to LogLevel.NONE, and
        // the constant's name is sent typed as STRING.
        Property property = AgentFactory.eINSTANCE.createProperty();
        property.setName("stub.log.level");
        property.setType(PropertyType.STRING);
        property.setValue(Optional.fromNullable(logLevel).or(LogLevel.NONE).name());
        startTask.getProperties().add(property);

        if (perfOpState != null) {
            Property perfOpProperty = AgentFactory.eINSTANCE.createProperty();
            perfOpProperty.setName("stub.disablePerformanceOptimisationsState");
            perfOpProperty.setType(PropertyType.BOOLEAN);
            // The value is the text true or false from isOptimisationDisabled, typed BOOLEAN.
            perfOpProperty.setValue(String.valueOf(perfOpState.isOptimisationDisabled()));
            startTask.getProperties().add(perfOpProperty);
        }

        if (workerThreadCount != null) {
            Property workerThreadProperty = AgentFactory.eINSTANCE.createProperty();
            workerThreadProperty.setName("stub.workerThreadCount");
            // Unlike the scenario entry, this numeric value is given no property type.
            workerThreadProperty.setValue(String.valueOf(workerThreadCount.getWorkerThreadCount()));
            startTask.getProperties().add(workerThreadProperty);
        }

        if (scenarioId != null) {
            Property scenarioProperty = AgentFactory.eINSTANCE.createProperty();
            scenarioProperty.setType(PropertyType.INTEGER);
            scenarioProperty.setName("stub.scenario");
            // The scenario id is sent as its decimal text, so 42 becomes "42", typed INTEGER.
            scenarioProperty.setValue(String.valueOf(scenarioId));
            startTask.getProperties().add(scenarioProperty);
        }

        startTask.getEvents().addAll(events);

        startTask.setSecurityToken(token);

        return startTask;
    }

    /**
     * Returns an empty immutable list when the response time or its type is missing; otherwise it
     * returns three properties in the order distribution, minimum, maximum.
     */
    public static List<Property> createProperties(final ResponseTimeDetails responseTime) {
        if (responseTime == null || responseTime.type == null) {
            return Collections.emptyList();
        }

        List<Property> properties = new ArrayList<Property>();

        Property property = AgentFactory.eINSTANCE.createProperty();
        property.setName("stub.responseDistribution");
        switch (responseTime.type) {
        case FIXED:
        case UNIFORM:
        case GAUSSIAN:
            // FIXED, UNIFORM and GAUSSIAN are sent as their enum ordinal, so a constant declared
            // third would be sent as 2; any other type is sent as 0.
            property.setValue(String.valueOf(responseTime.type.ordinal()));
            break;
        default:
            property.setValue("0");
        }
        properties.add(property);

        Property minResponseTimeProperty = AgentFactory.eINSTANCE.createProperty();
        minResponseTimeProperty.setName("stub.minResponseTime");
        // Min and max are written with String.valueOf, so a minimum of 250 becomes the text 250
        // with no unit attached.
        minResponseTimeProperty.setValue(String.valueOf(responseTime.min));
        properties.add(minResponseTimeProperty);

        Property maxResponseTimeProperty = AgentFactory.eINSTANCE.createProperty();
        maxResponseTimeProperty.setName("stub.maxResponseTime");
        maxResponseTimeProperty.setValue(String.valueOf(responseTime.max));
        properties.add(maxResponseTimeProperty);

        return properties;
    }

    /**
     * Tags take priority: a non-null tag set, even an empty one, produces the tag property, and
     * the agent id and host are then ignored.
     */
    @VisibleForTesting
    public static List<Property> createProperties(final AgentCriteria agentCriteria) {
        if (agentCriteria.agentTags != null) {
            return createProperties(agentCriteria.agentTags);
        } else {
            return createProperties(agentCriteria.agent);
        }
    }

    /**
     * Always returns exactly two entries, agent.id and agent.host; a missing agentId gives
     * agent.id a null value instead of dropping the entry. The list comes from Arrays.asList and
     * is fixed-size, so callers must copy it before adding to it.
     */
    private static List<Property> createProperties(final AgentIdAndHost selectedAgent) {
        final Property agentIdProperty = AgentFactory.eINSTANCE.createProperty();
        agentIdProperty.setName("agent.id");
        if (selectedAgent.agentId != null) {
            agentIdProperty.setValue(selectedAgent.agentId.uuid);
        } else {
            agentIdProperty.setValue(null);
        }

        final Property agentHostProperty = AgentFactory.eINSTANCE.createProperty();
        agentHostProperty.setName("agent.host");
        agentHostProperty.setValue(selectedAgent.hostname);

        return Arrays.asList(agentIdProperty, agentHostProperty);
    }

    /**
     * Produces a single agent.search.tags property whose value is the tags joined with commas, in
     * the set's iteration order. The returned singleton list cannot be modified.
     */
    @VisibleForTesting
    public static List<Property> createProperties(final Set<String> selectedAgentTags) {
        Property property;
        property = AgentFactory.eINSTANCE.createProperty();
        property.setName("agent.search.tags");
        property.setValue(CollectionUtils.join(selectedAgentTags, ","));

        final List<Property> properties = Collections.singletonList(property);

        return properties;
    }

    /**
     * Null criteria yield an empty list. Otherwise instance.dedicated is always added, typed
     * BOOLEAN, and instance.jvmOptions is added only when the option list is non-empty, encoded by
     * StubConfigurationConverter. The result is a mutable LinkedList.
     */
    @VisibleForTesting
    public static Collection<? extends Property> createProperties(final EngineCriteria engineCriteria) {
        final List<Property> engineProperties = new LinkedList<Property>();

        if (engineCriteria != null) {

            Property dedicatedProperty = AgentFactory.eINSTANCE.createProperty();
            dedicatedProperty.setName("instance.dedicated");
            dedicatedProperty.setType(PropertyType.BOOLEAN);
            dedicatedProperty.setValue(Boolean.toString(engineCriteria.isDedicated()));
            engineProperties.add(dedicatedProperty);

            if (!engineCriteria.getJvmOptions().isEmpty()) {
                Property jvmOptionsProperty = AgentFactory.eINSTANCE.createProperty();
                jvmOptionsProperty.setName("instance.jvmOptions");

                jvmOptionsProperty.setValue(StubConfigurationConverter.encodeJvmOptions(engineCriteria.getJvmOptions()));

                engineProperties.add(jvmOptionsProperty);
            }

        }
        return engineProperties;
    }
}
