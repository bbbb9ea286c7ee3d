/*
 * Converts between the server's stub, component and deployment model and the wire objects sent to
 * the client. Stub request state becomes a display status through a static table and becomes
 * metric values through localized messages. Response-time settings become ResponseTimeDetails, and
 * components become WireComponent objects with their operations and databases. Events and their
 * pass-through settings are converted in both directions: the create methods build wire objects
 * from deployment objects, and the convert methods rebuild deployment objects through
 * DeploymentFactory, with behaviour enums matched by constant name.
 */
package com.zaldarex.server.vie.server.dispatch.handler;

import com.google.common.collect.ImmutableMap;
import com.zaldarex.server.container.shared.utils.CollectionUtils;
import com.zaldarex.server.container.shared.utils.Function;
import com.zaldarex.server.vie.server.agent.StubInstance;
import com.zaldarex.server.vie.server.model.vie1.Component;
import com.zaldarex.server.vie.server.model.vie1.Operation;
import com.zaldarex.server.vie.server.model.vie1.Stubbable;
import com.zaldarex.server.vie.server.nls.VieNLSResources;
import com.zaldarex.server.vie.server.stub.request.StubRequest;
import com.zaldarex.server.vie.server.stub.request.StubRequestState;
import com.zaldarex.server.vie.shared.datamodel.ResponseDistribution;
import com.zaldarex.server.vie.shared.datamodel.ResponseTimeDetails;
import com.zaldarex.server.vie.shared.datamodel.StubInstanceStatus;
import com.zaldarex.server.vie.shared.datamodel.WireComponent;
import com.zaldarex.server.vie.shared.datamodel.WireDatabase;
import com.zaldarex.server.vie.shared.datamodel.WireEvent;
import com.zaldarex.server.vie.shared.datamodel.WireMetricValue;
import com.zaldarex.server.vie.shared.datamodel.WireOperation;
import com.zaldarex.server.vie.shared.datamodel.WirePassThrough;
import com.zaldarex.server.vie.shared.datamodel.WirePassThroughBehaviour;
import com.zaldarex.server.vie.shared.datamodel.WirePassThroughBehaviourProperties;
import com.zaldarex.vie.comms.deployment1.DeploymentFactory;
import com.zaldarex.vie.comms.deployment1.Event;
import com.zaldarex.vie.comms.deployment1.PassThrough;
import com.zaldarex.vie.comms.deployment1.PassThroughBehaviour;
import com.zaldarex.vie.comms.deployment1.PassThroughBehaviourProperties;
import com.zaldarex.vie.comms.deployment1.Property;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Utility class for creating wire objects
 */
public class WireFactory {
    /**
     * Map keys under which createMetrics reports the status text and the two invocation counts.
     */
    private static final String METRIC_STATUS = "taskPhase"; //$NON-NLS-1$

    private static final String METRIC_COUNT = "completedCount"; //$NON-NLS-1$

    private static final String METRIC_RESET_COUNT =
            "completedSinceResetCount"; //$NON-NLS-1$

    /**
     * Immutable table from internal request state to the status shown to clients. Several states
     * share a status: WAITING, STARTING and RESTARTING all show DEPLOYING, while BROKEN and
     * ABORTED both show ERROR.
     */
    public static final Map<StubRequestState, StubInstanceStatus> stubInstanceStatuses;

    static {
        // TODO: Might need some better consideration of which statuses are set
        // for which internal states
        ImmutableMap.Builder<StubRequestState, StubInstanceStatus> builder =
                new ImmutableMap.Builder<StubRequestState, StubInstanceStatus>();
        builder.put(StubRequestState.WAITING, StubInstanceStatus.DEPLOYING);
        builder.put(StubRequestState.STARTING, StubInstanceStatus.DEPLOYING);
        builder.put(StubRequestState.RUNNING, StubInstanceStatus.RUNNING);
        builder.put(StubRequestState.BROKEN, StubInstanceStatus.ERROR);
        builder.put(StubRequestState.RESTARTING, StubInstanceStatus.DEPLOYING);
        builder.put(StubRequestState.RECONFIGURING, StubInstanceStatus.SETTING);
        builder.put(StubRequestState.STOPPING, StubInstanceStatus.STOPPING);
        builder.put(StubRequestState.STOPPED, StubInstanceStatus.STOPPED);
        builder.put(StubRequestState.ABORTED, StubInstanceStatus.ERROR);
        // ImmutableMap.Builder rejects duplicate keys at build time, so each state may be put only
        // once.
        stubInstanceStatuses = builder.build();
    }

    /**
     * Returns null when no distribution is configured. A FIXED distribution puts its value first
     * and 0 second, so a fixed value of 200 gives (FIXED, 200, 0). UNIFORM and GAUSSIAN pass min
     * and max, each through intValue, and any other type gives NO_DELAY with zeros.
     */
    public static ResponseTimeDetails createResponseTime(final StubRequest stub) {
        if (stub.configuration.responseTimeDistribution.isPresent()) {
            StubInstance.ResponseTimeDistribution distribution =
                    stub.configuration.responseTimeDistribution.get();
            switch (distribution.distributionType) {
                case FIXED:
                    return new ResponseTimeDetails(
                            ResponseDistribution.FIXED,
                            distribution.value.intValue(),
                            0);
                case UNIFORM:
                    return new ResponseTimeDetails(
                            ResponseDistribution.UNIFORM,
                            distribution.min.intValue(),
                            distribution.max.intValue());
                case GAUSSIAN:
                    return new ResponseTimeDetails(
                            ResponseDistribution.GAUSSIAN,
                            distribution.min.intValue(),
                            distribution.max.intValue());
                default:
                    return new ResponseTimeDetails(
                            ResponseDistribution.NO_DELAY,
                            0,
                            0);
            }
        }
        return null;
    }

    /**
     * Builds a fresh metric map for one request. Every handled state yields a status message from
     * the localized resources, and only RUNNING also adds the total and since-reset invocation
     * counts, giving three entries instead of one. A state not listed raises
     * IllegalStateException.
     */
    public static Map<String, WireMetricValue> createMetrics(final StubRequest instance) {
        Map<String, WireMetricValue> metrics = new HashMap<String, WireMetricValue>();
        VieNLSResources vieMessages = VieNLSResources.getInstance();

        switch (instance.state) {
            case WAITING:
            case STARTING:
            case RESTARTING:
                metrics.put(METRIC_STATUS, new WireMetricValue(vieMessages.get("stubStatus_deploying")));
                break;
            case RECONFIGURING:
                metrics.put(METRIC_STATUS, new WireMetricValue(vieMessages.get("stubStatus_setting")));
                break;
            case STOPPING:
                metrics.put(METRIC_STATUS, new WireMetricValue(vieMessages.get("stubStatus_stopping")));
                break;
            case STOPPED:
                metrics.put(METRIC_STATUS, new WireMetricValue(vieMessages.get("stubStatus_completed")));
                break;
            case BROKEN:
            case ABORTED:
                // The error text is optional; when it is absent an empty string is attached, so
                // the error metric always has a detail value.
                String msg = instance.error.or("");
                metrics.put(
                        METRIC_STATUS,
                        new WireMetricValue(vieMessages.get("stubStatus_error"), msg));
                break;
            case RUNNING:
                // TODO use formatted values
                metrics.put(METRIC_COUNT, new WireMetricValue(instance.invocationCount()));
                metrics.put(
                        METRIC_RESET_COUNT,
                        new WireMetricValue(instance.invocationCountSinceReset()));
                metrics.put(METRIC_STATUS, new WireMetricValue(vieMessages.get("stubStatus_running")));
                break;
            default:
                throw new IllegalStateException("Unknown instance state: " + instance.state);
        }

        return metrics;
    }

    /**
     * The wire component is created with the operation and database lists before they are filled,
     * because each WireOperation and WireDatabase is built with that component as its parent. Both
     * lists are presized to the operation count.
     */
    public WireComponent createComponent(final Component component) {
        List<WireOperation> operations = new ArrayList<WireOperation>(component.getOperations().size());
        List<WireDatabase> databases = new ArrayList<WireDatabase>(component.getOperations().size());

        boolean hasStubDefinitions = hasStubDefinitions(component);
        WireComponent comp = new WireComponent(component.getName(), operations, databases, hasStubDefinitions);
        createOperations(component, comp, operations, databases);

        return comp;
    }

    /**
     * A component or operation counts as having stub definitions when it has at least one stub
     * link.
     */
    private boolean hasStubDefinitions(final Stubbable stubbable) {
        boolean hasStubDefinitions = stubbable.getStubLinks().size() > 0;

        return hasStubDefinitions;
    }

    /**
     * Sorts each operation by type: STANDARD goes into operations, DB goes into databases, and any
     * other type is added to neither list.
     */
    private void createOperations(final Component component, final WireComponent wireComponent,
            final List<WireOperation> operations, final List<WireDatabase> databases) {
        for (Operation operation : component.getOperations()) {
            boolean hasStubDefinitions = hasStubDefinitions(operation);
            switch (operation.getType()) {
                case STANDARD:
                    operations.add(new WireOperation(
                            wireComponent,
                            operation.getName(),
                            hasStubDefinitions));
                    break;
                case DB:
                    databases.add(new WireDatabase(wireComponent, operation.getName(), hasStubDefinitions));
            }
        }
    }

    public WireEvent createEvent(final Event event) {
        return new WireEvent(event.getUuid(), event.getName(), createPassThrough(event.getPassThrough()));
    }

    /**
     * Returns null when the pass-through is null or has no transport type. Each behaviour's
     * property list becomes a name-to-value map, keyed in the result by its mapped behaviour. A
     * later property with a repeated name, or a later entry with the same behaviour, replaces the
     * earlier one.
     */
    public WirePassThrough createPassThrough(final PassThrough passThrough) {
        if (passThrough != null && passThrough.getTransportType() != null) {
            Map<WirePassThroughBehaviour, WirePassThroughBehaviourProperties> properties = new HashMap<WirePassThroughBehaviour, WirePassThroughBehaviourProperties>();
            for (PassThroughBehaviourProperties behaviourProperties : passThrough.getProperties()) {
                Map<String, String> values = new HashMap<String, String>();
                for (Property property : behaviourProperties.getProperties()) {
                    values.put(property.getName(), property.getValue());
                }
                WirePassThroughBehaviourProperties passThroughBehaviourProperties =
                        new WirePassThroughBehaviourProperties(
                                mapBehaviour(behaviourProperties.getBehaviour()),
                                values);
                properties.put(passThroughBehaviourProperties.getBehaviour(), passThroughBehaviourProperties);
            }
            return new WirePassThrough(
                    mapBehaviour(passThrough.getBehaviour()),
                    properties,
                    passThrough.getTransportType());
        }
        return null;
    }

    /**
     * Converts by constant name, so valueOf throws IllegalArgumentException for a name the wire
     * enum lacks; a null behaviour maps to null.
     */
    private WirePassThroughBehaviour mapBehaviour(final PassThroughBehaviour behaviour) {
        return behaviour == null ? null : WirePassThroughBehaviour.valueOf(behaviour.name());
    }

    /**
     * Rebuilds a deployment Event with the same name and uuid and a converted pass-through,
     * reversing createEvent.
     */
    protected static Event convertEvent(final WireEvent wireEvent) {
        Event event = DeploymentFactory.eINSTANCE.createEvent();
        event.setName(wireEvent.getName());
        event.setUuid(wireEvent.getUuid());
        event.setPassThrough(convertPassThrough(wireEvent.getPassThrough()));
        return event;
    }

    /**
     * Applies convertEvent to each wire event through CollectionUtils.transform.
     */
    public static List<Event> convertEvents(final List<WireEvent> wireEvents) {
        return CollectionUtils.transform(wireEvents, new Function<WireEvent, Event>() {
            @Override
            public Event apply(final WireEvent wireEvent) {
                return convertEvent(wireEvent);
            }
        });
    }

    /**
     * Copies the behaviour and transport type, then adds one PassThroughBehaviourProperties to the
     * new object's property list for each value in the wire map.
     */
    private static PassThrough convertPassThrough(final WirePassThrough wirePassThrough) {
        PassThrough passThrough = DeploymentFactory.eINSTANCE.createPassThrough();
        passThrough.setBehaviour(convertPassThroughBehaviour(wirePassThrough.getBehaviour()));
        passThrough.setTransportType(wirePassThrough.getTransportType());
        for (WirePassThroughBehaviourProperties wireProperties : wirePassThrough.getBehaviourProperties().values()) {
            passThrough.getProperties().add(convertPassThroughProperties(wireProperties));
        }
        return passThrough;
    }

    /**
     * Requires a non-null behaviour, since its name is read, and matches the deployment enum by
     * constant name.
     */
    private static PassThroughBehaviour convertPassThroughBehaviour(final WirePassThroughBehaviour wirePassThroughBehaviour) {
        return PassThroughBehaviour.valueOf(wirePassThroughBehaviour.name());
    }

    /**
     * Turns each map entry into a new Property with the same name and value, added in the wire
     * map's iteration order.
     */
    private static PassThroughBehaviourProperties convertPassThroughProperties(final WirePassThroughBehaviourProperties wireProperties) {
        PassThroughBehaviourProperties properties = DeploymentFactory.eINSTANCE.createPassThroughBehaviourProperties();
        properties.setBehaviour(convertPassThroughBehaviour(wireProperties.getBehaviour()));
        for (Map.Entry<String, String> entry : wireProperties.getProperties().entrySet()) {
            Property property = DeploymentFactory.eINSTANCE.createProperty();
            property.setName(entry.getKey());
            property.setValue(entry.getValue());
            properties.getProperties().add(property);
        }
        return properties;
    }
}
