/*
 * Turns two different source forms of a stub into the WireStubDefinition that the browser
 * displays. The StubDefinition path reads typed configuration fields and optional values directly.
 * The Stub path recovers the same settings by scanning the stub's name/value properties for fixed
 * keys such as stub.responseDistribution and stub.workerThreadCount. Both paths leave settings
 * they cannot find as null or as defaults instead of failing, except for an unknown distribution
 * type in the StubDefinition path, which throws. Event conversion goes to one WireFactory, created
 * in the constructor and reused for every call.
 */
package com.zaldarex.server.vie.server.dispatch;

import com.google.common.base.Optional;
import com.zaldarex.server.container.shared.utils.CollectionUtils;
import com.zaldarex.server.container.shared.utils.Function;
import com.zaldarex.server.vie.server.StubDefinition;
import com.zaldarex.server.vie.server.agent.StubInstance;
import com.zaldarex.server.vie.server.dispatch.handler.WireFactory;
import com.zaldarex.server.vie.server.stub.StubConfiguration;
import com.zaldarex.server.vie.shared.datamodel.BehaviourDetails;
import com.zaldarex.server.vie.shared.datamodel.BehaviourParameterDetails;
import com.zaldarex.server.vie.shared.datamodel.EnvironmentTaskDetails;
import com.zaldarex.server.vie.shared.datamodel.ResponseDistribution;
import com.zaldarex.server.vie.shared.datamodel.ResponseTimeDetails;
import com.zaldarex.server.vie.shared.datamodel.StubDisablePerformanceOptimisationStateDetails;
import com.zaldarex.server.vie.shared.datamodel.StubInputTagDetails;
import com.zaldarex.server.vie.shared.datamodel.StubWorkerThreadCountDetails;
import com.zaldarex.server.vie.shared.datamodel.WireEvent;
import com.zaldarex.server.vie.shared.datamodel.WireStubDefinition;
import com.zaldarex.vie.comms.deployment1.Behaviour;
import com.zaldarex.vie.comms.deployment1.BehaviourParameter;
import com.zaldarex.vie.comms.deployment1.EnvironmentTask;
import com.zaldarex.vie.comms.deployment1.Event;
import com.zaldarex.vie.comms.deployment1.Property;
import com.zaldarex.vie.comms.deployment1.Stub;
import com.zaldarex.vie.comms.deployment1.Tag;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Logger;

public class WireStubFactory {

    private static final Logger logger = Logger.getLogger(WireStubFactory.class.getName());
    private final WireFactory wireFactory;

    public WireStubFactory() {
        wireFactory = new WireFactory();
    }

    /**
     * Converts from an actual StubDefinition object in local memory to the wire format for
     * transmission to the browser for display
     */
    public WireStubDefinition create(final StubDefinition definition) {
        String uuid = definition.id;
        String name = definition.name;
        String version = definition.version.toDotSeparatedString();
        List<StubInputTagDetails> properties = new ArrayList<StubInputTagDetails>();
        // Each configuration input becomes a tag detail with its middle argument left null, the
        // same shape that generateProperties gives to Stub tags.
        for (StubConfiguration.Input input : definition.configuration.inputs) {
            properties.add(new StubInputTagDetails(input.name, null, input.value));
        }
        String projectId = definition.artifactId;
        // Stays null when no distribution is configured, so the wire definition then carries no
        // default response time.
        ResponseTimeDetails defaultResponseTime = null;
        if (definition.configuration.responseTimeDistribution.isPresent()) {
            StubInstance.ResponseTimeDistribution distribution =
                    definition.configuration.responseTimeDistribution.get();
            // The two numeric slots mean different things for each type: FIXED puts its single
            // value first and 0 second, GAUSSIAN and UNIFORM pass min then max, and NO_DELAY sends
            // 0 and 0; for example, a FIXED delay of 250 becomes (FIXED, 250, 0).
            switch (distribution.distributionType) {
            case NO_DELAY:
                defaultResponseTime = new ResponseTimeDetails(ResponseDistribution.NO_DELAY, 0, 0);
                break;
            case FIXED:
                defaultResponseTime = new ResponseTimeDetails(ResponseDistribution.FIXED, distribution.value, 0);
                break;
            case GAUSSIAN:
                defaultResponseTime =
                        new ResponseTimeDetails(ResponseDistribution.GAUSSIAN, distribution.min, distribution.max);
                break;
            case UNIFORM:
                defaultResponseTime =
                        new ResponseTimeDetails(ResponseDistribution.UNIFORM, distribution.min, distribution.max);
                break;
            // Any distribution type not listed above aborts the whole conversion with
            // IllegalStateException instead of producing a partial definition.
            default:
                throw new IllegalStateException("Unknown distribution type: " + distribution.distributionType);
            }
        }
        List<BehaviourDetails> behaviours = new ArrayList<BehaviourDetails>();
        List<EnvironmentTaskDetails> environmentTasks = new ArrayList<EnvironmentTaskDetails>();
        for (StubDefinition.LifecycleTask task : definition.lifecycleTasks) {
            environmentTasks.add(new EnvironmentTaskDetails(task.name, task.resourceId));
        }

        StubDisablePerformanceOptimisationStateDetails disableOptimisation = null;
        if (definition.configuration.disablePerformanceOptimisations.isPresent()) {
            disableOptimisation = new StubDisablePerformanceOptimisationStateDetails(
                    definition.configuration.disablePerformanceOptimisations.get());
        }

        StubWorkerThreadCountDetails workerCount = null;
        if (definition.configuration.workerThreadCount.isPresent()) {
            // The count is sent in its string form, which matches the Stub path, where the raw
            // property text is passed through.
            workerCount = new StubWorkerThreadCountDetails(definition.configuration.workerThreadCount.get().toString());
        }

        String description = definition.description;
        // Missing values become an empty external id and 0 for each timestamp, so the wire object
        // never holds a null time; the matching "by" fields are passed as they are and may be
        // null.
        String externalId = definition.externalId.or("");
        long created = Optional.fromNullable(definition.created.at).or(0L);
        String createdBy = definition.created.by;
        long updated = Optional.fromNullable(definition.lastUpdated.at).or(0L);
        String updatedBy = definition.lastUpdated.by;
        long published = Optional.fromNullable(definition.published.at).or(0L);
        String publishedBy = definition.published.by;

        List<String> stubbed = new ArrayList<String>();
        List<WireEvent> events = new ArrayList<WireEvent>();
        return new WireStubDefinition(uuid, name, version, properties, projectId, defaultResponseTime, behaviours,
                environmentTasks, disableOptimisation, workerCount, description, externalId, created, createdBy,
                updated, updatedBy, published, publishedBy, stubbed, events);
    }

    /**
     * Converts from the stub's internal protobuf format to the wire format for transmission to
     * the browser for display.
     */
    public List<WireStubDefinition> create(final List<Stub> stubs, final String version, final String projectId) {
        // Every converted stub gets the same version and project id from the arguments, plus an
        // empty stubbed list.
        return CollectionUtils.transform(stubs, new Function<Stub, WireStubDefinition>() {

            @Override
            public WireStubDefinition apply(final Stub stub) {
                return create(stub, version, projectId, Collections.<String> emptyList());
            }
        });
    }

    /**
     * Each part is built by its own helper; description, external id, timestamps and authors are
     * copied unchanged from the stub's getters, and events go through createEvents.
     */
    private WireStubDefinition create(final Stub stub, final String version, final String projectId,
            final List<String> stubbed) {
        List<StubInputTagDetails> properties = generateProperties(stub.getInputTags());

        ResponseTimeDetails defaultResponseTime = generateDefaultResponseTime(stub);

        List<BehaviourDetails> behaviours = generateBehaviours(stub.getBehaviours());

        List<EnvironmentTaskDetails> environmentTasks = generateEnvironmentTasks(stub.getEnvironmentTasks());

        StubDisablePerformanceOptimisationStateDetails perfOpState = extractStubPerformanceOptimisationState(stub);

        StubWorkerThreadCountDetails workerThreadCount = extractWorkerThreadCount(stub);

        String description = stub.getDescription();
        String externalId = stub.getExternalId();
        long created = stub.getCreated();
        String createdBy = stub.getCreatedBy();
        long updated = stub.getUpdated();
        String updatedBy = stub.getUpdatedBy();
        WireStubDefinition definition =
                new WireStubDefinition(stub.getUuid(), stub.getName(), version, properties, projectId,
                        defaultResponseTime, behaviours, environmentTasks, perfOpState, workerThreadCount, description,
                        externalId, created, createdBy, updated, updatedBy, stub.getPublished(), stub.getPublishedBy(),
                        stubbed, createEvents(stub.getEvents()));
        return definition;
    }

    private StubDisablePerformanceOptimisationStateDetails extractStubPerformanceOptimisationState(final Stub stub) {
        // Only the first property with this exact name counts; Boolean.valueOf yields true only
        // for "true" in any letter case, so "yes", "1" or a null value all give false.
        for (Property property : stub.getProperties()) {
            if (property.getName().equals("stub.disablePerformanceOptimisationsState")) {
                boolean optimisationsEnabled = Boolean.valueOf(property.getValue());
                return new StubDisablePerformanceOptimisationStateDetails(optimisationsEnabled);
            }
        }
        // Returns null when the property is absent, which matches the StubDefinition path, where
        // this also stays null when no setting exists.
        return null;
    }

    private StubWorkerThreadCountDetails extractWorkerThreadCount(final Stub stub) {
        for (Property property : stub.getProperties()) {
            if (property.getName().equals("stub.workerThreadCount")) {
                // The raw text is passed on unparsed, so a non-numeric value reaches the wire
                // object unchanged.
                return new StubWorkerThreadCountDetails(property.getValue());
            }
        }
        return null;
    }

    /**
     * Public so that events can be converted on their own; each event goes through the shared
     * WireFactory.
     */
    public List<WireEvent> createEvents(final List<Event> events) {
        return CollectionUtils.transform(events, new Function<Event, WireEvent>() {

            @Override
            public WireEvent apply(final Event input) {
                return wireFactory.createEvent(input);
            }
        });
    }

    /**
     * Starts from a default ResponseTimeDetails and overwrites its type, max and min fields from
     * matching properties. Every property is visited, so when a name appears more than once, the
     * last parseable value wins; a bad value is logged at FINER and the field keeps whatever it
     * already had.
     */
    protected ResponseTimeDetails generateDefaultResponseTime(final Stub stub) {
        ResponseTimeDetails defaultResponseTime = new ResponseTimeDetails();
        for (Property property : stub.getProperties()) {
            if ("stub.responseDistribution".equals(property.getName())) {
                try {
                    // The value is an index into ResponseDistribution.values(), so its meaning
                    // depends on the order in which the enum constants are declared. "abc" fails
                    // to parse, and "-1" or an index past the last constant is caught as out of
                    // bounds; both leave type unchanged.
                    int ordinal = Integer.valueOf(property.getValue());
                    defaultResponseTime.type = ResponseDistribution.values()[ordinal];
                } catch (NumberFormatException e) {
                    logger.finer("Default response time distribution " + property.getValue()
                            + " could not be parsed as an integer");
                } catch (ArrayIndexOutOfBoundsException e) {
                    logger.finer("Default response time distribution " + property.getValue()
                            + " was not a recognised distribution ordinal");
                }
            } else if ("stub.maxResponseTime".equals(property.getName())) {
                try {
                    // Parsed as a long, so text such as "1.5" throws NumberFormatException and
                    // leaves max as it was.
                    long max = Long.valueOf(property.getValue());
                    defaultResponseTime.max = max;
                } catch (NumberFormatException e) {
                    logger.finer("Default response time maximum delay " + property.getValue()
                            + " could not be parsed as a long integer");
                }
            } else if ("stub.minResponseTime".equals(property.getName())) {
                try {
                    long min = Long.valueOf(property.getValue());
                    defaultResponseTime.min = min;
                } catch (NumberFormatException e) {
                    logger.finer("Default response time minimum delay " + property.getValue()
                            + " could not be parsed as a long integer");
                }
            }
            // TODO handle other properties
            // TODO don't just assign defaults if a bad property is found
        }
        return defaultResponseTime;
    }

    private List<StubInputTagDetails> generateProperties(final List<Tag> tags) {
        // Presized to the tag count because exactly one detail is added per tag.
        List<StubInputTagDetails> properties = new ArrayList<StubInputTagDetails>(tags.size());
        for (Tag tag : tags) {
            StubInputTagDetails property = new StubInputTagDetails(tag.getName(), null, tag.getValue());
            properties.add(property);
        }
        return properties;
    }

    private List<BehaviourDetails> generateBehaviours(final List<Behaviour> behaviours) {
        // Each behaviour's parameters are converted as well, so the result carries the full tree
        // of behaviours and their parameters.
        return CollectionUtils.transform(behaviours, new Function<Behaviour, BehaviourDetails>() {

            @Override
            public BehaviourDetails apply(final Behaviour behaviour) {
                return new BehaviourDetails(behaviour.getName(), behaviour.getType(), behaviour.getDescription(),
                        generateBehaviourParameters(behaviour.getParameters()));
            }
        });
    }

    private List<BehaviourParameterDetails> generateBehaviourParameters(final List<BehaviourParameter> parameters) {
        return CollectionUtils.transform(parameters, new Function<BehaviourParameter, BehaviourParameterDetails>() {

            @Override
            public BehaviourParameterDetails apply(final BehaviourParameter parameter) {
                // Only the name, description and default value of each parameter are carried over.
                return new BehaviourParameterDetails(parameter.getName(), parameter.getDescription(), parameter
                        .getDefaultValue());
            }
        });
    }

    private List<EnvironmentTaskDetails> generateEnvironmentTasks(final List<EnvironmentTask> environmentTasks) {
        return CollectionUtils.transform(environmentTasks, new Function<EnvironmentTask, EnvironmentTaskDetails>() {

            @Override
            public EnvironmentTaskDetails apply(final EnvironmentTask environmentTask) {
                // Maps each task to its name and resource id, the same two fields the
                // StubDefinition path takes from its lifecycle tasks.
                return new EnvironmentTaskDetails(environmentTask.getName(), environmentTask.getResourceId());
            }
        });
    }
}
