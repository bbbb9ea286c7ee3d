/*
 * Defines the callbacks fired when agents, engines, deployments and stub instances are created,
 * updated or deleted, plus the helpers around them. FairDelegate is itself a listener that fans
 * every event out to its registered listeners: each call is wrapped in a Runnable that logs and
 * swallows runtime failures, and the batch for one event is handed to a NotificationService in a
 * single call. Adapter supplies empty bodies so a listener overrides only the events it cares
 * about. The three update classes hold a before and after snapshot, work out up front which fields
 * differ, and render only the differing fields in toString.
 */
package com.zaldarex.server.vie.server.agent.alt;

import com.google.common.base.Objects;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableSet;
import com.zaldarex.server.container.server.util.NotificationService;
import com.zaldarex.server.vie.server.agent.StubInstance;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Create and delete events carry the affected object itself, and most update events carry a
 * before/after pair object; engine updates differ and receive only the Engine passed in.
 */
public interface AgentStoreListener {

    public void onAgentCreated(final Agent agent);

    public void onAgentUpdated(final AgentMetadataUpdate update);

    public void onAgentDeleted(final Agent agent);

    public void onEngineCreated(final Engine engine);

    public void onEngineUpdated(final Engine engine);

    public void onEngineDeleted(final Engine engine);

    public void onDeploymentCreated(final Deployment deployment);

    public void onDeploymentUpdated(final DeploymentUpdate update);

    public void onDeploymentDeleted(final Deployment deployment);

    public void onStubInstanceCreated(final StubInstance instance);

    public void onStubInstanceUpdated(final StubInstanceUpdate update);

    public void onStubInstanceDeleted(final StubInstance instance);

    /**
     * Listeners may be added or removed while an event is being dispatched, because each dispatch
     * iterates the listener list as it stood when that dispatch began.
     */
    public static class FairDelegate implements AgentStoreListener {

        private static final Logger logger = LoggerFactory.getLogger(FairDelegate.class);
        /**
         * Copy-on-write, so the loop in notifyListeners walks a fixed snapshot even if addListener
         * or removeListener run at the same time; duplicates are kept, so a listener added twice
         * receives every event twice.
         */
        private final List<AgentStoreListener> delegates = new CopyOnWriteArrayList<AgentStoreListener>();
        private final NotificationService notificationService;

        public FairDelegate(final NotificationService notificationService) {
            this.notificationService = notificationService;
        }

        /**
         * Null is ignored rather than stored, so the dispatch loop never meets a null element.
         */
        public void addListener(final AgentStoreListener listener) {
            if (listener != null) {
                delegates.add(listener);
            }
        }

        /**
         * List.remove drops only the first entry equal to the argument, so a listener added twice
         * must be removed twice to stop its events; removing a listener that is not registered
         * does nothing.
         */
        public void removeListener(final AgentStoreListener listener) {
            if (listener != null) {
                delegates.remove(listener);
            }
        }

        /**
         * Every callback below works the same way: the lambda captures the event argument and
         * notifyListeners applies it to each delegate.
         */
        @Override
        public void onAgentCreated(final Agent created) {
            notifyListeners(listener -> listener.onAgentCreated(created));
        }

        @Override
        public void onAgentUpdated(final AgentMetadataUpdate update) {
            notifyListeners(listener -> listener.onAgentUpdated(update));
        }

        @Override
        public void onAgentDeleted(final Agent agent) {
            notifyListeners(listener -> listener.onAgentDeleted(agent));
        }

        @Override
        public void onEngineCreated(final Engine created) {
            notifyListeners(listener -> listener.onEngineCreated(created));
        }

        @Override
        public void onEngineUpdated(final Engine engine) {
            notifyListeners(listener -> listener.onEngineUpdated(engine));
        }

        @Override
        public void onEngineDeleted(final Engine engine) {
            notifyListeners(listener -> listener.onEngineDeleted(engine));
        }

        @Override
        public void onDeploymentCreated(final Deployment deployment) {
            notifyListeners(listener -> listener.onDeploymentCreated(deployment));
        }

        @Override
        public void onDeploymentUpdated(final DeploymentUpdate update) {
            notifyListeners(listener -> listener.onDeploymentUpdated(update));
        }

        @Override
        public void onDeploymentDeleted(final Deployment deployment) {
            notifyListeners(listener -> listener.onDeploymentDeleted(deployment));
        }

        @Override
        public void onStubInstanceCreated(final StubInstance instance) {
            notifyListeners(listener -> listener.onStubInstanceCreated(instance));
        }

        @Override
        public void onStubInstanceUpdated(final StubInstanceUpdate update) {
            notifyListeners(listener -> listener.onStubInstanceUpdated(update));
        }

        @Override
        public void onStubInstanceDeleted(final StubInstance instance) {
            notifyListeners(listener -> listener.onStubInstanceDeleted(instance));
        }

        /**
         * Builds one Runnable per listener registered at the moment of the call, in registration
         * order, and passes the whole list to the notification service in one addAndNotify call;
         * with no listeners an empty list is still passed.
         */
        private void notifyListeners(Consumer<AgentStoreListener> method) {
            final List<Runnable> newNotifications = new ArrayList<Runnable>();
            for (final AgentStoreListener listener : delegates) {
                newNotifications.add(toRunnable(listener, method));
            }
            notificationService.addAndNotify(newNotifications);
        }

        /**
         * Wraps one listener and one event so that a RuntimeException thrown by the listener is
         * logged with the listener's class name and does not escape run(); throwables other than
         * RuntimeException are not caught here.
         */
        private static Runnable toRunnable(final AgentStoreListener listener,
                                           final Consumer<AgentStoreListener> method) {
            return new Runnable() {
                @Override
                public void run() {
                    try {
                        method.accept(listener);
                    } catch (final RuntimeException ex) {
                        logger.error("{} failed when notified", listener.getClass().getName(), ex);
                    }
                }
            };
        }
    }

    /**
     * Package-private no-op implementation of every callback; subclasses such as the engine-name
     * tracker in AgentTaskRequestService override only the events they need.
     */
    static class Adapter implements AgentStoreListener {

        @Override
        public void onAgentCreated(final Agent agent) {
        }

        @Override
        public void onAgentUpdated(final AgentMetadataUpdate update) {
        }

        @Override
        public void onAgentDeleted(final Agent agent) {
        }

        @Override
        public void onEngineCreated(final Engine engine) {
        }

        @Override
        public void onEngineUpdated(final Engine engine) {
        }

        @Override
        public void onEngineDeleted(final Engine engine) {
        }

        @Override
        public void onDeploymentCreated(final Deployment deployment) {
        }

        @Override
        public void onDeploymentUpdated(final DeploymentUpdate update) {
        }

        @Override
        public void onDeploymentDeleted(final Deployment deployment) {
        }

        @Override
        public void onStubInstanceCreated(final StubInstance instance) {
        }

        @Override
        public void onStubInstanceUpdated(final StubInstanceUpdate update) {
        }

        @Override
        public void onStubInstanceDeleted(final StubInstance instance) {
        }
    }

    /**
     * Change record for one agent: the four flags say which of state, lastPollTimestamp,
     * freeMemory and loadAverage differ between the two snapshots.
     */
    public static class AgentMetadataUpdate {

        /**
         * Separator placed between the old and the new value of each field in toString.
         */
        private static final char TO = '\u00BB';

        public final Agent before;
        public final Agent after;
        public final boolean stateChange;
        public final boolean lastPollTimestampChange;
        public final boolean freeMemoryChange;
        public final boolean loadAverageChange;

        /**
         * The flags are fixed here and never recomputed; Objects.equal treats two nulls as equal,
         * so a field that is null in both snapshots counts as unchanged.
         */
        public AgentMetadataUpdate(final Agent before, final Agent after) {
            this.before = before;
            this.after = after;
            this.stateChange = !Objects.equal(before.state, after.state);
            this.lastPollTimestampChange = !Objects.equal(before.lastPollTimestamp, after.lastPollTimestamp);
            this.freeMemoryChange = !Objects.equal(before.freeMemory, after.freeMemory);
            this.loadAverageChange = !Objects.equal(before.loadAverage, after.loadAverage);
            Preconditions.checkArgument(before != null, "Missing before");
            Preconditions.checkArgument(after != null, "Missing after");
        }

        /**
         * Lists only changed fields, always in the order state, lastPollTimestamp, freeMemory,
         * loadAverage, and the comma flag puts separators only between entries: with state and
         * freeMemory changed the text is
         * AgentUpdate[id](state[old<TO>new],freeMemory[old<TO>new]), and with nothing changed it
         * is AgentUpdate[id]().
         */
        @Override
        public String toString() {
            final StringBuilder buffer = new StringBuilder();
            buffer.append("AgentUpdate[").append(before.id).append("](");
            boolean comma = false;
            if (stateChange) {
                buffer.append("state[").append(before.state).append(TO).append(after.state).append("]");
                comma = true;
            }
            if (lastPollTimestampChange) {
                if (comma) buffer.append(",");
                buffer.append("lastPollTimestamp[")
                        .append(before.lastPollTimestamp).append(TO).append(after.lastPollTimestamp)
                        .append("]");
                comma = true;
            }
            if (freeMemoryChange) {
                if (comma) buffer.append(",");
                buffer.append("freeMemory[")
                        .append(before.freeMemory).append(TO).append(after.freeMemory)
                        .append("]");
                comma = true;
            }
            if (loadAverageChange) {
                if (comma) buffer.append(",");
                buffer.append("loadAverage[")
                        .append(before.loadAverage).append(TO).append(after.loadAverage)
                        .append("]");
                comma = true;
            }
            return buffer.append(")").toString();
        }
    }

    /**
     * Change record for one deployment: a bit mask of changed top-level fields plus a per-instance
     * diff of the stub instances that appear in both snapshots.
     */
    public static class DeploymentUpdate {

        private static final char TO = '\u00BB';
        /**
         * SimpleDateFormat keeps mutable state and is not thread-safe, so each use of this shared
         * instance in toString is wrapped in synchronized (TIME); it prints only hours, minutes
         * and seconds, in the JVM default time zone.
         */
        private static final DateFormat TIME = new SimpleDateFormat("HH:mm:ss");

        /**
         * Each constant is a distinct bit, so several changes fit in one int and can be tested
         * together with changed().
         */
        public static final int STATE = (1 << 0);
        public static final int ERROR = (1 << 1);
        public static final int EXPIRES_AT = (1 << 2);

        /**
         * All three bits set, which is 7; changed() uses it as the upper bound for masks it
         * accepts.
         */
        public static final int ALL = 0
                | STATE
                | ERROR
                | EXPIRES_AT
                ;

        public final String deploymentId;
        public final Deployment before;
        public final Deployment after;
        public final int changes;
        /**
         * One StubInstanceUpdate for each instance id found in both before and after, built even
         * when that instance has no changes; instances only in before (removed) or only in after
         * (added) get no entry.
         */
        public final Set<StubInstanceUpdate> stubInstances;

        public DeploymentUpdate(final Deployment before, final Deployment after) {
            Preconditions.checkArgument(before.id.equals(after.id), "Not the same instance");
            Preconditions.checkArgument(before != null, "Missing before");
            Preconditions.checkArgument(after != null, "Missing after");

            // Taken from before; the id check above ensures it equals after.id.
            this.deploymentId = before.id;
            this.before = before;
            this.after = after;
            int changes = 0;
            // Each comparison adds its bit or nothing: a changed state and expiresAt with an equal
            // error gives 1 | 4 = 5.
            changes |= !Objects.equal(before.state, after.state) ? STATE : 0;
            changes |= !Objects.equal(before.error, after.error) ? ERROR : 0;
            changes |= !Objects.equal(before.expiresAt, after.expiresAt) ? EXPIRES_AT : 0;
            this.changes = changes;

            // Indexes the old instances by id so each new instance is matched with one map lookup;
            // if two old instances share an id, the later one wins.
            final Map<String, StubInstance> instancesBefore = new HashMap<String, StubInstance>();
            for (final StubInstance instance : before.stubInstances) {
                instancesBefore.put(instance.id, instance);
            }
            final ImmutableSet.Builder<StubInstanceUpdate> instanceUpdates = ImmutableSet.builder();
            for (final StubInstance instance : after.stubInstances) {
                final StubInstance instanceBefore = instancesBefore.get(instance.id);
                if (instanceBefore != null) {
                    instanceUpdates.add(new StubInstanceUpdate(instanceBefore, instance));
                }
            }
            this.stubInstances = instanceUpdates.build();
        }

        /**
         * True when any bit of the given mask changed, not all of them: changed(STATE | ERROR)
         * with changes = 2 returns true. A mask above ALL is rejected with
         * IllegalArgumentException, while 0 is accepted and returns false.
         */
        public boolean changed(final int changes) {
            Preconditions.checkArgument(changes <= ALL, "Invalid change specified");
            return (this.changes & changes) != 0;
        }

        @Override
        public String toString() {
            final StringBuilder buffer = new StringBuilder();
            buffer.append("DeploymentUpdate[").append(before.id).append("](");

            int changes = this.changes;
            // Walks the set bits from lowest to highest, so fields print in bit order; a comma
            // goes before every entry but the first, which is recognised by the working copy still
            // equalling the original mask.
            while (changes != 0) {
                if (changes != this.changes) {
                    buffer.append(",");
                }
                // changes & -changes isolates the lowest set bit and changes & (changes - 1)
                // clears it: for changes = 5 the first pass yields 1 (STATE) and leaves 4, the
                // second yields 4 (EXPIRES_AT) and leaves 0, ending the loop.
                final int change = changes & (-changes);
                changes &= changes - 1;
                switch (change) {
                    case STATE:
                        buffer.append("state[").append(before.state).append(TO).append(after.state).append("]");
                        break;
                    case ERROR:
                        buffer.append("error[")
                                .append(before.error.orNull()).append(TO).append(after.error.orNull())
                                .append("]");
                        break;
                    // An absent expiresAt prints as never on that side, giving for example
                    // expiration[never<TO>HH:mm:ss] when an expiry has been set.
                    case EXPIRES_AT:
                        buffer.append("expiration[");
                        if (before.expiresAt.isPresent()) {
                            synchronized (TIME) {
                                buffer.append(TIME.format(before.expiresAt.get())).append(TO);
                            }
                        } else {
                            buffer.append("never").append(TO);
                        }
                        if (after.expiresAt.isPresent()) {
                            synchronized (TIME) {
                                buffer.append(TIME.format(after.expiresAt.get()));
                            }
                        } else {
                            buffer.append("never");
                        }
                        buffer.append("]");
                        break;
                    default:
                        break;
                }
            }
            return buffer.append(")").toString();
        }
    }

    /**
     * Change record for one stub instance across eleven fields, using the same bit-mask scheme as
     * DeploymentUpdate.
     */
    public static class StubInstanceUpdate {

        private static final char TO = '\u00BB';

        public static final int STATE = (1 << 0);
        public static final int REMOTE_TASK_ID = (1 << 1);
        public static final int INVOCATION_COUNT = (1 << 2);
        public static final int REQUESTED_RESPONSE_TIME_DISTRIBUTION = (1 << 3);
        public static final int ERROR = (1 << 4);
        public static final int STUB_ID = (1 << 5);
        public static final int RESPONSE_TIME_DISTRIBUTION = (1 << 6);
        public static final int LOG_LEVEL = (1 << 7);
        public static final int REQUESTED_LOG_LEVEL = (1 << 8);
        public static final int INPUTS = (1 << 9);
        public static final int REQUESTED_INPUTS = (1 << 10);

        /**
         * All eleven bits set, which is 2047.
         */
        public static final int ALL = 0
                | STATE
                | REMOTE_TASK_ID
                | INVOCATION_COUNT
                | REQUESTED_RESPONSE_TIME_DISTRIBUTION
                | ERROR
                | STUB_ID
                | RESPONSE_TIME_DISTRIBUTION
                | LOG_LEVEL
                | REQUESTED_LOG_LEVEL
                | INPUTS
                | REQUESTED_INPUTS
                ;

        public final String instanceId;
        public final StubInstance before;
        public final StubInstance after;
        public final int changes;

        /**
         * Null arguments are rejected with IllegalArgumentException before the id comparison reads
         * them, and snapshots with different ids are rejected as well.
         */
        public StubInstanceUpdate(final StubInstance before, final StubInstance after) {
            Preconditions.checkArgument(before != null, "Missing before");
            Preconditions.checkArgument(after != null, "Missing after");
            Preconditions.checkArgument(before.id.equals(after.id), "Not the same instance");

            this.instanceId = before.id;
            this.before = before;
            this.after = after;
            int changes = 0;
            // Bits are set here in a different order from their numbering; that has no effect on
            // the mask, but toString prints by bit number.
            changes |= !Objects.equal(before.state, after.state) ? STATE : 0;
            changes |= !Objects.equal(before.remoteTaskId, after.remoteTaskId) ? REMOTE_TASK_ID : 0;
            changes |= !Objects.equal(before.invocationCount, after.invocationCount) ? INVOCATION_COUNT : 0;
            changes |= !Objects.equal(before.error, after.error) ? ERROR : 0;
            changes |= !Objects.equal(before.stubRequestId, after.stubRequestId) ? STUB_ID : 0;
            changes |= !Objects.equal(before.responseTimeDistribution, after.responseTimeDistribution) ? RESPONSE_TIME_DISTRIBUTION : 0;
            changes |= !Objects.equal(before.requestedResponseTimeDistribution, after.requestedResponseTimeDistribution) ? REQUESTED_RESPONSE_TIME_DISTRIBUTION : 0;
            changes |= !Objects.equal(before.logLevel, after.logLevel) ? LOG_LEVEL : 0;
            changes |= !Objects.equal(before.requestedLogLevel, after.requestedLogLevel) ? REQUESTED_LOG_LEVEL : 0;
            changes |= !Objects.equal(before.inputs, after.inputs) ? INPUTS : 0;
            changes |= !Objects.equal(before.requestedInputs, after.requestedInputs) ? REQUESTED_INPUTS : 0;
            this.changes = changes;
        }

        /**
         * Same any-bit test and ALL bound as in DeploymentUpdate.changed.
         */
        public boolean changed(final int changes) {
            Preconditions.checkArgument(changes <= ALL, "Invalid change specified");
            return (this.changes & changes) != 0;
        }

        @Override
        public String toString() {
            final StringBuilder buffer = new StringBuilder();
            buffer.append("StubInstanceUpdate[").append(before.id).append("](");

            int changes = this.changes;
            // Same lowest-bit-first walk as DeploymentUpdate.toString, so with ERROR (16) and
            // STATE (1) set, state is printed before error.
            while (changes != 0) {
                if (changes != this.changes) {
                    buffer.append(",");
                }
                final int change = changes & (-changes);
                changes &= changes - 1;
                switch (change) {
                    case STATE:
                        buffer.append("state[").append(before.state).append(TO).append(after.state).append("]");
                        break;
                    case REMOTE_TASK_ID:
                        buffer.append("taskId[").append(before.remoteTaskId).append(TO).append(after.remoteTaskId).append("]");
                        break;
                    case INVOCATION_COUNT:
                        buffer.append("invocationCount[")
                                .append(before.invocationCount).append(TO).append(after.invocationCount)
                                .append("]");
                        break;
                    // Optional fields are unwrapped with orNull so an absent value prints as null
                    // rather than as the Optional's own text.
                    case REQUESTED_RESPONSE_TIME_DISTRIBUTION:
                        buffer.append("requestedResponseTimeDistribution[")
                                .append(before.requestedResponseTimeDistribution.orNull()).append(TO).append(after.requestedResponseTimeDistribution.orNull())
                                .append("]");
                        break;
                    case ERROR:
                        buffer.append("error[")
                                .append(before.error.orNull()).append(TO).append(after.error.orNull())
                                .append("]");
                        break;
                    case STUB_ID:
                        buffer.append("stub[")
                                .append(before.stubRequestId).append(TO).append(after.stubRequestId)
                                .append("]");
                        break;
                    case RESPONSE_TIME_DISTRIBUTION:
                        buffer.append("responseTimeDistribution[")
                                .append(before.responseTimeDistribution.orNull()).append(TO).append(after.responseTimeDistribution.orNull())
                                .append("]");
                        break;
                    case LOG_LEVEL:
                        buffer.append("logLevel[")
                                .append(before.logLevel).append(TO).append(after.logLevel)
                                .append("]");
                        break;
                    case REQUESTED_LOG_LEVEL:
                        buffer.append("requestedLogLevel[")
                                .append(before.requestedLogLevel.orNull()).append(TO).append(after.requestedLogLevel.orNull())
                                .append("]");
                        break;
                    case INPUTS:
                        buffer.append("inputs[")
                                .append(before.inputs).append(TO).append(after.inputs)
                                .append("]");
                        break;
                    case REQUESTED_INPUTS:
                        buffer.append("requestedInputs[")
                                .append(before.requestedInputs.orNull()).append(TO).append(after.requestedInputs.orNull())
                                .append("]");
                        break;
                    default:
                        break;
                }
            }
            return buffer.append(")").toString();
        }
    }
}
