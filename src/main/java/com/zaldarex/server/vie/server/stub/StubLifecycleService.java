/*
 * Keeps each managed stub's lifecycle state in step with the worker requests that run it,
 * listening to both the stub store and the stub request store. Stub events (create, switch on or
 * off, version, artifact or configuration change, delete) start, stop, reconfigure or delete
 * requests through the request write service. Request events (state change, delete) are turned
 * back into stub state, error and broken reason through the stub write service. A request-id to
 * stub-id index routes request events to their stub. The constructor builds it from every stored
 * stub's current and obsolete request ids, and the callbacks keep it up to date. A stub has one
 * current request plus a set of obsolete ones: obsolete requests are stopped if they report a live
 * state and forgotten once they report STOPPED or ABORTED.
 */
package com.zaldarex.server.vie.server.stub;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Sets;
import com.zaldarex.server.vie.server.VetoReason;
import com.zaldarex.server.vie.server.agent.StubInstanceRequest;
import com.zaldarex.server.vie.server.agent.alt.ProjectArtifact;
import com.zaldarex.server.vie.server.project.ProjectType;
import com.zaldarex.server.vie.server.stub.cmd.UpdateStubCommand;
import com.zaldarex.server.vie.server.stub.request.StubRequest;
import com.zaldarex.server.vie.server.stub.request.StubRequestState;
import com.zaldarex.server.vie.server.stub.request.StubRequestUpdate;
import com.zaldarex.server.vie.server.stub.request.StubRequestWriteService;
import com.zaldarex.server.vie.server.stub.request.store.StubRequestStore;
import com.zaldarex.server.vie.server.stub.request.store.StubRequestStoreListener;
import com.zaldarex.server.vie.server.stub.store.StubConfigurationUpdate;
import com.zaldarex.server.vie.server.stub.store.StubStore;
import com.zaldarex.server.vie.server.stub.store.StubStoreListener;
import com.zaldarex.server.vie.server.stub.store.StubUpdate;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Handles the lifecycle state transitions of Stubs i.e. when created and
 * destroyed.
 *
 */
@Service
public class StubLifecycleService implements StubStoreListener, StubRequestStoreListener {

    private static final Logger logger = LoggerFactory.getLogger(StubLifecycleService.class);

    /**
     * Target stub state after a first start, on creation or switch-on, when the new request comes
     * back STARTING: WAITING becomes STARTING, while RUNNING and BROKEN both become REPAIRING.
     */
    private static final Map<StubState, StubState> initialSuccessStateTransitions = ImmutableMap.of(StubState.WAITING, StubState.STARTING, StubState.RUNNING,
            StubState.REPAIRING, StubState.BROKEN, StubState.REPAIRING);
    /**
     * Target state when that first start does not come back STARTING; only STARTING, RUNNING,
     * RECONFIGURING and REPAIRING are keys, and each of them maps to BROKEN.
     */
    private static final Map<StubState, StubState> initialFailureStateTransitions = ImmutableMap.of(StubState.STARTING, StubState.BROKEN, StubState.RUNNING, StubState.BROKEN,
            StubState.RECONFIGURING, StubState.BROKEN, StubState.REPAIRING, StubState.BROKEN);
    /**
     * Target state when a replacement started by reconfigure(stub, true) comes back STARTING;
     * unlike the initial map, a RUNNING stub goes to RECONFIGURING rather than REPAIRING.
     */
    private static final Map<StubState, StubState> replaceSuccessStateTransitions = ImmutableMap.of(StubState.WAITING, StubState.STARTING, StubState.RUNNING,
            StubState.RECONFIGURING, StubState.BROKEN, StubState.REPAIRING);
    /**
     * A failed replacement start uses the same BROKEN mapping as a failed first start.
     */
    private static final Map<StubState, StubState> replaceFailureStateTransitions = initialFailureStateTransitions;
    /**
     * Used by reconfigure(stub, false) for an in-place settings change; RUNNING is the only key.
     */
    private static final Map<StubState, StubState> reconfigureStateTransitions = ImmutableMap.of(StubState.RUNNING, StubState.RECONFIGURING);

    private final StubWriteService stubWriteService;
    private final StubReadService stubReadService;
    private final StubRequestWriteService requestWriteService;
    /**
     * Reverse index from each known request id, current or obsolete, to its stub id, used by
     * onStubRequestUpdated and onStubRequestDeleted to find the stub for a request event. Entries
     * are added whenever a stub gets a new request id, and removed when the request or the stub is
     * deleted.
     */
    private final Map<String, String> stubIdByRequestId = new HashMap<>();

    /**
     * Registers with both stores, then rebuilds the reverse index and reconciles each stored stub
     * against its request, so stubs left mid-transition at the last RTCP shutdown end up in a
     * state the callbacks can carry on from.
     */
    @Autowired
    public StubLifecycleService(StubStore stubStore, StubRequestStore requestStore, StubWriteService stubWriteService, StubReadService stubReadService,
            StubRequestWriteService requestWriteService) {

        this.stubWriteService = stubWriteService;
        this.stubReadService = stubReadService;
        this.requestWriteService = requestWriteService;

        stubStore.addListener(this);
        requestStore.addListener(this);

        // Both loops use the same snapshot; the whole index is filled before any reconciliation
        // step writes to a store, so existing request ids already resolve when those writes
        // happen.
        Set<Stub> all = stubStore.readStubs();
        for (Stub stub : all) {
            if (null != stub.requestId) {
                stubIdByRequestId.put(stub.requestId, stub.id);
            }
            // Obsolete ids are indexed too, so late events from old requests still reach their
            // stub and are stopped or forgotten there.
            for (String requestId : stub.obsoleteRequestIds) {
                stubIdByRequestId.put(requestId, stub.id);
            }
        }

        for (Stub stub : all) {
            switch (stub.state) {
                // A WAITING or BROKEN stub with no request gets a fresh one, whose id is indexed
                // and written straight to the stub store; one that already has a request is left
                // to wait for that request's updates.
                case WAITING:
                case BROKEN:
                    // Start if it has no worker
                    if (null == stub.requestId) {
                        logger.info("Stub {} has no request when RTCP shutdown so starting", stub.id);
                        StubRequest request = requestWriteService.start(buildStartCmd(stub), true);
                        stubIdByRequestId.put(request.id, stub.id);
                        // Only requestId is set and the stub's state is left unchanged, so the
                        // stub moves on when the new request reports its own state through
                        // onStubRequestUpdated.
                        stubStore.updateStub(UpdateStubCommand.builder(stub.id).requestId(request.id).build());
                    }
                    break;

                // No request is stopped here; the stub is simply marked STOPPED.
                case STOPPING:
                    logger.info("Stub {} was stopping when RTCP shutdown so moving to stopped", stub.id);
                    // Just put it into stopped state
                    UpdateStubCommand cmd = UpdateStubCommand.builder(stub.id).state(StubState.STOPPED).build();
                    stubStore.updateStub(cmd);
                    break;

                case STARTING:
                case RECONFIGURING:
                case REPAIRING:
                case RUNNING:
                    // Wait for a state update
                    if (null == stub.requestId && stub.state != StubState.STOPPED) {
                        logger.info("Stub {} has no request when RTCP shutdown so starting", stub.id);
                        StubRequest request = requestWriteService.start(buildStartCmd(stub), true);
                        stubIdByRequestId.put(request.id, stub.id);
                        stubStore.updateStub(UpdateStubCommand.builder(stub.id).requestId(request.id).build());
                        break;
                    }
                    logger.info("Stub {} was starting/running when RTCP shutdown so waiting for update from request {}", stub.id, stub.requestId);
                    break;
            }
        }
    }

    @Override
    public void onStubCreated(Stub stub) {
        // Stubs created in an off state need nothing; an on stub gets a request at once, and its
        // state is picked from the initial success or failure map by whether that request came
        // back STARTING.
        if (stub.state.isOff()) {
            return;
        }

        logger.info("Starting a stub because managed stub {} has been created as already running", stub.id);
        // Request the stub starts itself running if it exists
        StubRequest request = requestWriteService.start(buildStartCmd(stub), true);
        UpdateStubCommand.Builder update = UpdateStubCommand.builder(stub.id);
        update.requestId(request.id);
        if (request.state == StubRequestState.STARTING) {
            update.state(initialSuccessStateTransitions.get(stub.state));
        } else {
            // E.g. a stub created RUNNING whose request is not STARTING maps to BROKEN, tagged
            // NO_AGENT_CAPACITY, with the stub's own existing error copied into the command.
            StubState state = initialFailureStateTransitions.get(stub.state);
            update.state(state);
            if (state == StubState.BROKEN) {
                update.brokenReason(BrokenReason.NO_AGENT_CAPACITY);
                update.error(stub.error);
            }
        }
        stubWriteService.updateStub(update.build());
    }

    @Override
    public void onStubUpdated(StubUpdate update) {
        // The new request id is indexed before anything else, so request events raised by the
        // later steps of this method can be routed back to this stub.
        if (update.changed(StubUpdate.REQUEST_ID)) {
            if (null != update.after.requestId) {
                stubIdByRequestId.put(update.after.requestId, update.stubId);
            }
        }
        if (update.changed(StubUpdate.STATE)) {
            // Only an on-to-off edge acts. With a request, it is asked to stop, and the stub later
            // follows that request's STOPPED or ABORTED report in onStateChangeWhilstStopping.
            // With no request, a STOPPING stub has nothing to wait for and is set STOPPED at once,
            // and the method returns.
            if (update.after.state.isOff() && update.before.state.isOn()) {
                if (null != update.after.requestId) {
                    logger.info("Stopping stub {} as managed stub {} has been switched off", update.after.requestId, update.stubId);
                    requestWriteService.stop(update.after.requestId);
                } else if (update.after.state == StubState.STOPPING) {
                    UpdateStubCommand.Builder cmd = UpdateStubCommand.builder(update.stubId);
                    cmd.state(StubState.STOPPED);
                    stubWriteService.updateStub(cmd.build());
                    return;
                }
            }
            // Auto-delete applies whenever a state change ends in STOPPED or BROKEN and the stub
            // has autoDeleteOnStop set; the delete call is passed STUB_RUNNING as its veto reason.
            if ((update.after.state == StubState.STOPPED || update.after.state == StubState.BROKEN) && update.after.autoDeleteOnStop) {
                logger.info("Deleting managed stub {} because it was set to auto-delete on stop", update.stubId);
                stubWriteService.deleteStub(update.stubId, VetoReason.STUB_RUNNING);
            }
        }

        // Everything below applies only to stubs that are on after this update.
        if (update.after.state.isOff()) {
            return;
        }

        // Switching on starts a fresh request; the previous request id is recorded as obsolete in
        // the same command that sets the new one, and the state comes from the initial maps as in
        // onStubCreated.
        if (update.before.state.isOff() && update.after.state.isOn()) {
            Stub stub = update.after;
            logger.info("Starting a stub because managed stub {} has been switched on", stub.id);
            UpdateStubCommand.Builder cmd = UpdateStubCommand.builder(stub.id);
            // Create a worker 
            StubRequest request = requestWriteService.start(buildStartCmd(stub), true);
            if (request.state == StubRequestState.STARTING) {
                cmd.state(initialSuccessStateTransitions.get(stub.state));
            } else {
                StubState state = initialFailureStateTransitions.get(stub.state);
                cmd.state(state);
                if (state == StubState.BROKEN) {
                    cmd.brokenReason(BrokenReason.NO_AGENT_CAPACITY);
                    cmd.error(stub.error);
                }
            }
            cmd.obsoleteRequestIdsToAdd(stub.requestId);
            cmd.requestId(request.id);

            stubWriteService.updateStub(cmd.build());

        }
        // A version or artifact change needs a request built from the new values, so it takes the
        // restart path; a configuration-only change is analysed field by field to choose between
        // restart, in-place reconfigure or nothing.
        if (update.changed(StubUpdate.VERSION) || update.changed(StubUpdate.ARTIFACT_ID)) {
            logger.info("Replacing stub {} as the version either changed or was replaced", update.stubId);
            reconfigure(update.after, true);
        } else if (update.changed(StubUpdate.CONFIGURATION)) {
            // A CONFIGURATION change must carry its diff, since get() on an absent Guava Optional
            // throws.
            onStubConfigurationChanged(update.after, update.configurationChange.get());
        }
    }

    /**
     * Walks each changed configuration field and sets three flags: restart (a new request is
     * needed), couldFix (a new request might help a stub that could not start) and reconfigure
     * (the current request can take the change in place). Restart or couldFix wins over
     * reconfigure.
     */
    public void onStubConfigurationChanged(Stub stub, StubConfigurationUpdate update) {
        boolean couldFix = false;
        boolean restart = false;
        boolean reconfigure = false;
        int changes = update.changes;
        while (changes != 0) {
            // changes & -changes isolates the lowest set bit and changes &= changes - 1 clears it,
            // so each flag is visited once; e.g. changes 6 (binary 110) yields mask 2, then mask
            // 4, then the loop ends at 0. A case constant with more than one bit set could never
            // equal mask.
            int mask = changes & -changes;

            switch (mask) {
                case StubConfigurationUpdate.AGENT_TAGS:
                    // Adding tags (after not contained in before) forces a restart; removing tags
                    // only marks a possible fix. E.g. before {a}, after {a,b}: restart true,
                    // couldFix false; before {a,b}, after {a}: restart false, couldFix true.
                    restart |= !update.before.agentTags.containsAll(update.after.agentTags);
                    couldFix |= !update.after.agentTags.containsAll(update.before.agentTags);
                    break;
                case StubConfigurationUpdate.DEDICATED_ENGINE:
                    // Turning a dedicated engine on forces a restart; turning it off only counts
                    // as a possible fix.
                    restart |= update.after.dedicatedEngine;
                    couldFix |= !update.after.dedicatedEngine;
                    break;
                case StubConfigurationUpdate.JVM_ARGS:
                    // JVM arguments force a restart only when the stub uses a dedicated engine.
                    restart |= update.after.dedicatedEngine;
                    break;
                case StubConfigurationUpdate.INPUTS:
                    // Reconfigure only if a changed input applies to this version
                    Iterator<StubConfiguration.Input> inputs = Sets.symmetricDifference(update.before.inputs, update.after.inputs).iterator();
                    while(inputs.hasNext() && !reconfigure) {
                        reconfigure |= inputs.next().applicableVersions.contains(stub.projectVersion);
                    }
                    break;
                case StubConfigurationUpdate.LOG_LEVEL:
                case StubConfigurationUpdate.RESPONSE_TIME_DIST:
                    // Log level and response-time distribution are among the settings that
                    // updateReconfigrableSettings pushes to a live request.
                    reconfigure = true;
                    break;
                case StubConfigurationUpdate.DISABLE_PERF_OPS:
                case StubConfigurationUpdate.WORKER_THREAD_COUNT:
                case StubConfigurationUpdate.PASSTHROUGH_EVENTS:
                    // These settings are sent only in the start command and are not among those
                    // updateReconfigrableSettings sends, so they need a new request.
                    restart = true;
                    break;
                default:
                    break;
            }
            changes &= changes - 1;
        }
        // Only fix a worker that is broken or waiting
        couldFix &= stub.state == StubState.BROKEN || stub.state == StubState.WAITING;

        // Restart and couldFix both lead to a replacement through reconfigure(stub, true);
        // reconfigure alone sends the settings to the current request; with no flag set nothing is
        // written.
        if (restart || couldFix) {
            // Start a new worker and stop the old one
            logger.info("Replacing stub {} as the managed configuration changed", stub.id);
            reconfigure(stub, true);
        } else if (reconfigure) {
            // Update reconfigurable settings and change to reconfiguring state
            logger.info("Reconfiguring stub {} as the managed configuration changed", stub.id);
            reconfigure(stub, false);
        }

    }

    @Override
    public void onStubDeleted(Stub stub) {
        // Removing through the values view deletes every index entry, current or obsolete, that
        // points at this stub.
        stubIdByRequestId.values().removeAll(Collections.singleton(stub.id));
        // Only the current request is deleted here; this method leaves obsolete requests
        // untouched.
        if (stub.requestId != null) {
            logger.debug("Deleting stub {} as managed stub {} has been deleted", stub.requestId, stub.id);
            requestWriteService.delete(stub.requestId);
        }
    }

    @Override
    public void onStubRequestCreated(StubRequest stubRequest) {
        // Ignore for now
    }

    @Override
    public void onStubRequestUpdated(StubRequestUpdate update) {

        // Events for requests not in the index belong to no managed stub and are ignored.
        String stubId = stubIdByRequestId.get(update.stubRequestId);
        if (stubId == null) {
            return;
        }
        UpdateStubCommand.Builder cmd = UpdateStubCommand.builder(stubId);
        // Only request state changes are acted on. The stub is reread so the handler sees its
        // current state and request id, and each handler only adds settings to cmd.
        if (update.changed(StubRequestUpdate.STATE)) {
            Stub stub = stubReadService.readStub(stubId);
            switch (stub.state) {
                case WAITING:
                    onStateChangeWhilstWaiting(stub, update, cmd);
                    break;
                case BROKEN:
                    onStateChangeWhilstBroken(stub, update, cmd);
                    break;
                case STOPPED:
                    onStateChangeWhilstStopped(stub, update, cmd);
                    break;
                case STOPPING:
                    onStateChangeWhilstStopping(stub, update, cmd);
                    break;
                case STARTING:
                    onStateChangeWhilstStarting(stub, update, cmd);
                    break;
                case RECONFIGURING:
                    onStateChangeWhilstReconfiguring(stub, update, cmd);
                    break;
                case REPAIRING:
                    onStateChangeWhilstRepairing(stub, update, cmd);
                    break;
                case RUNNING:
                    onStateChangeWhilstRunning(stub, update, cmd);
                    break;
            }
        }

        // The command is written for every indexed request event, even when nothing was set on it.
        stubWriteService.updateStub(cmd.build());
    }

    @Override
    public void onStubRequestDeleted(StubRequest stubRequest) {
        // The index entry is removed first, whether the request was current or obsolete.
        String stubId = stubIdByRequestId.remove(stubRequest.id);
        if (stubId == null) {
            return;
        }

        Stub stub = stubReadService.readStub(stubId);
        UpdateStubCommand.Builder cmd = UpdateStubCommand.builder(stubId);
        // If the deleted request was the stub's current one, the stub must either get a new
        // request or, when stopping or stopped, lose its request id.
        if (Objects.equals(stub.requestId, stubRequest.id)) {
            switch (stub.state) {
                case WAITING:
                    logger.debug("Replacing stub as it was deleted for waiting managed stub: {}", stub);
                    // Request a new stub
                    StubRequest request = requestWriteService.start(buildStartCmd(stub), true);
                    // A WAITING stub moves to STARTING only if the new request is STARTING;
                    // otherwise it stays WAITING with the new id.
                    if (request.state == StubRequestState.STARTING) {
                        cmd.state(StubState.STARTING);
                    }
                    cmd.requestId(request.id);
                    break;
                case BROKEN:
                    logger.debug("Replacing stub as it was deleted for broken managed stub: {}", stub);
                    // Request a new stub
                    request = requestWriteService.start(buildStartCmd(stub), true);
                    // A BROKEN stub becomes REPAIRING on a STARTING request and otherwise stays
                    // BROKEN.
                    if (request.state == StubRequestState.STARTING) {
                        cmd.state(StubState.REPAIRING);
                    }
                    cmd.requestId(request.id);
                    break;
                case STOPPED:
                    // A stopped stub gets no replacement; its request id is set to the empty
                    // string.
                    cmd.requestId("");
                    break;
                case STOPPING:
                    logger.debug("Updating stub to stopped as request was deleted");
                    cmd.state(StubState.STOPPED);
                    cmd.requestId("");
                    break;
                case STARTING:
                    logger.debug("Replacing stub as it was deleted for starting managed stub: {}", stub);
                    // Request a new stub
                    request = requestWriteService.start(buildStartCmd(stub), true);
                    // STARTING, RECONFIGURING and REPAIRING stubs keep their state if the
                    // replacement starts and become BROKEN if not; none of these three cases sets
                    // a broken reason or error.
                    if (request.state != StubRequestState.STARTING) {
                        cmd.state(StubState.BROKEN);
                    }
                    cmd.requestId(request.id);
                    break;
                case RECONFIGURING:
                    logger.debug("Replacing stub as it was deleted for reconfiguring managed stub: {}", stub);
                    // Request a new stub
                    request = requestWriteService.start(buildStartCmd(stub), true);
                    if (request.state != StubRequestState.STARTING) {
                        cmd.state(StubState.BROKEN);
                    }
                    cmd.requestId(request.id);
                    break;
                case REPAIRING:
                    logger.debug("Replacing stub as it was deleted for repairing managed stub: {}", stub);
                    // Request a new stub
                    request = requestWriteService.start(buildStartCmd(stub), true);
                    if (request.state != StubRequestState.STARTING) {
                        cmd.state(StubState.BROKEN);
                    }
                    cmd.requestId(request.id);
                    break;
                case RUNNING:
                    logger.debug("Replacing stub as it was deleted for running managed stub: {}", stub);

                    // Request a new stub
                    request = requestWriteService.start(buildStartCmd(stub), true);
                    // A RUNNING stub does not stay RUNNING on a fresh request: it becomes
                    // REPAIRING, or BROKEN if the start failed.
                    if (request.state == StubRequestState.STARTING) {
                        cmd.state(StubState.REPAIRING);
                    } else {
                        cmd.state(StubState.BROKEN);
                    }
                    cmd.requestId(request.id);
                    break;

            }
        } else {
            logger.debug("Removing stub {} from managed ownership as deleted", stubRequest.id);
            // A deleted obsolete request is just dropped from the stub's obsolete set; the stub's
            // state is not touched.
            cmd.obsoleteRequestIdsToRemove(stubRequest.id);
        }
        stubWriteService.updateStub(cmd.build());
    }

    /**
     * Maps a state change of a WAITING stub's current request onto the stub. Events from any other
     * of its requests are treated as obsolete: live states are stopped and STOPPED or ABORTED ones
     * are forgotten. The handlers for STARTING, RUNNING, RECONFIGURING, BROKEN and REPAIRING stubs
     * share this split.
     */
    void onStateChangeWhilstWaiting(Stub stub, StubRequestUpdate update, UpdateStubCommand.Builder cmd) {
        if (Objects.equals(stub.requestId, update.stubRequestId)) {
            switch (update.after.state) {
                case WAITING:
                    // A request reporting WAITING is rejected; the exception leaves
                    // onStubRequestUpdated before its command is written.
                    throw new UnsupportedOperationException("Illegal transition");
                case STARTING:
                    logger.debug("Updating managed stub {} as starting as stub is starting", stub.id);
                    cmd.state(StubState.STARTING);
                    break;
                // For a stub that was waiting, a reconfiguring request still counts as starting.
                case RECONFIGURING:
                    logger.debug("Updating managed stub {} as starting as stub is reconfiguring", stub.id);
                    cmd.state(StubState.STARTING);
                    break;
                case RUNNING:
                    logger.debug("Updating managed stub {} as running as stub is running", stub.id);
                    cmd.state(StubState.RUNNING);
                    break;
                case RESTARTING:
                    logger.warn("Updating managed stub {} as started despite being a restart", stub.id);
                    cmd.state(StubState.STARTING);
                    break;
                // An aborted request leaves the stub BROKEN with INSTANCE_NOT_STARTING and the
                // request's error, or null if it has none.
                case ABORTED:
                    logger.debug("Updating managed stub {} as aborted as stub failed", stub.id);
                    cmd.state(StubState.BROKEN);
                    cmd.brokenReason(BrokenReason.INSTANCE_NOT_STARTING);
                    cmd.error(update.after.error.orNull());
                    break;
                case STOPPING:
                // A stopped request is replaced and the stub stays WAITING if the replacement is
                // not STARTING; the old id is kept as obsolete, so its later events are still
                // routed here.
                case STOPPED: {
                    logger.info("Replacing stub as the stub (was) stopped: {}", stub);
                    // Request a new stub
                    StubRequest request = requestWriteService.start(buildStartCmd(stub), true);
                    if (request.state == StubRequestState.STARTING) {
                        cmd.state(StubState.STARTING);
                    } else {
                        cmd.state(StubState.WAITING);
                    }

                    cmd.obsoleteRequestIdsToAdd(stub.requestId);
                    cmd.requestId(request.id);
                }
                break;
            }
        } else {
            // Not the current request, so an obsolete one: any state other than STOPPED or ABORTED
            // means it is still live, and it is told to stop.
            switch (update.after.state) {
                case BROKEN:
                case STARTING:
                case RESTARTING:
                case RECONFIGURING:
                case RUNNING:
                case WAITING:
                    logger.warn("Stopping stub {} as it has already been marked as obsolete", update.stubRequestId);
                    requestWriteService.stop(update.stubRequestId);
                    break;
                case STOPPED:
                case ABORTED:
                    // Forget about it
                    logger.debug("Removing stub {} from managed ownership as terminated", update.stubRequestId);
                    cmd.obsoleteRequestIdsToRemove(update.stubRequestId);
                    break;
            }
        }
    }

    /**
     * Handles request events while the stub is STARTING; STARTING and RECONFIGURING reports from
     * the current request match no case and change nothing.
     */
    void onStateChangeWhilstStarting(Stub stub, StubRequestUpdate update, UpdateStubCommand.Builder cmd) {
        if (Objects.equals(stub.requestId, update.stubRequestId)) {
            switch (update.after.state) {
                case WAITING:
                    throw new UnsupportedOperationException("Illegal transition");
                case RUNNING:
                    logger.debug("Updating managed stub {} to running as stub is running", stub.id);
                    cmd.state(StubState.RUNNING);
                    break;
                case RESTARTING:
                    logger.warn("Unexpected notification about stub {} restarting when already starting", stub.id);
                    break;
                case BROKEN: {
                    logger.debug("Updating managed stub {} to broken as stub is broken", stub.id);
                    cmd.state(StubState.BROKEN);
                    cmd.error(update.after.error.orNull());
                }
                break;
                case ABORTED:
                    logger.debug("Updating managed stub {} to aborted as stub failed", stub.id);
                    // Here an ABORTED current request is also removed from the obsolete set as the
                    // stub becomes BROKEN, and no broken reason is set.
                    cmd.obsoleteRequestIdsToRemove(update.stubRequestId);
                    cmd.state(StubState.BROKEN);
                    cmd.error(update.after.error.orNull());
                    break;
                case STOPPING:
                case STOPPED:
                    // A STOPPED report that follows STOPPING ends a stop already handled: the id
                    // is dropped from the obsolete set and no new request is started.
                    if (update.after.state == StubRequestState.STOPPED && update.before.state == StubRequestState.STOPPING) {
                        logger.debug("Removing stub {} from managed ownership as terminated", update.stubRequestId);
                        cmd.obsoleteRequestIdsToRemove(update.stubRequestId);
                        break;
                    }
                    logger.info("Replacing stub as the stub is {}: {}", update.after.state.name().toLowerCase(), stub);
                    // Request a new stub 
                    StubRequest request = requestWriteService.start(buildStartCmd(stub), true);
                    if (request.state == StubRequestState.STARTING) {
                        // Leave the state as starting
                    } else {
                        cmd.state(StubState.BROKEN);
                        cmd.error(request.error.orNull());
                    }

                    // A request already STOPPED needs no more tracking and is dropped. One still
                    // STOPPING is kept as obsolete, so its final STOPPED event comes back here and
                    // takes the obsolete branch, because requestId has since changed.
                    if (update.after.state == StubRequestState.STOPPED) {
                        // Forget about it
                        logger.debug("Removing stub {} from managed ownership as terminated", update.stubRequestId);
                        cmd.obsoleteRequestIdsToRemove(update.stubRequestId);
                    } else {
                        // It was obsoleted by us (RTCP)
                        cmd.obsoleteRequestIdsToAdd(update.stubRequestId);
                    }
                    cmd.requestId(request.id);
            }
        } else {
            switch (update.after.state) {
                case BROKEN:
                case STARTING:
                case RESTARTING:
                case RECONFIGURING:
                case RUNNING:
                case WAITING:
                    logger.warn("Stopping stub {} as it has already been marked as obsolete", update.stubRequestId);
                    requestWriteService.stop(update.stubRequestId);
                    break;
                case STOPPED:
                case ABORTED:
                    // Forget about it
                    logger.debug("Removing stub {} from managed ownership as terminated", update.stubRequestId);
                    cmd.obsoleteRequestIdsToRemove(update.stubRequestId);
                    break;
            }
        }
    }

    /**
     * Handles request events while the stub is RUNNING; a current request that starts or restarts
     * sends the stub to REPAIRING, and a reconfiguring one sends it to RECONFIGURING.
     */
    void onStateChangeWhilstRunning(Stub stub, StubRequestUpdate update, UpdateStubCommand.Builder cmd) {
        if (Objects.equals(stub.requestId, update.stubRequestId)) {
            switch (update.after.state) {
                case WAITING:
                    throw new UnsupportedOperationException("Illegal transition");
                case STARTING:
                case RESTARTING:
                    logger.warn("Updating managed stub {} as repairing as stub is (re)starting", stub.id);
                    cmd.state(StubState.REPAIRING);
                    break;
                case RECONFIGURING:
                    logger.debug("Updating managed stub {} as reconfiguring as stub is reconfiguring", stub.id);
                    cmd.state(StubState.RECONFIGURING);
                    break;
                case RUNNING:
                    logger.warn("Unexpected notification about stub {} running when already running", stub.id);
                    break;
                case BROKEN: {
                    logger.debug("Updating managed stub {} to broken as stub is broken {}", stub.id, update.after.error.or("for unknown reason"));
                    cmd.state(StubState.BROKEN);
                    cmd.error(update.after.error.orNull());
                }
                break;
                // ABORTED and BROKEN both end as BROKEN with the request's error; neither sets a
                // broken reason here.
                case ABORTED:
                    logger.debug("Updating managed stub {} to aborted as stub failed", stub.id);
                    cmd.state(StubState.BROKEN);
                    cmd.error(update.after.error.orNull());
                    break;
                case STOPPING:
                case STOPPED:
                    logger.info("Replacing stub as the stub (was) stopped: {}", stub);
                    // Request a new stub
                    StubRequest request = requestWriteService.start(buildStartCmd(stub), true);
                    if (request.state == StubRequestState.STARTING) {
                        cmd.state(StubState.REPAIRING);
                    } else {
                        cmd.state(StubState.BROKEN);
                        cmd.error(request.error.orNull());
                    }

                    // It was obsoleted by us (RTCP)
                    cmd.obsoleteRequestIdsToAdd(stub.requestId);
                    cmd.requestId(request.id);
                    break;
            }
        } else {
            switch (update.after.state) {
                case BROKEN:
                case STARTING:
                case RESTARTING:
                case RECONFIGURING:
                case RUNNING:
                case WAITING:
                    logger.warn("Stopping stub {} as it has already been marked as obsolete", update.stubRequestId);
                    requestWriteService.stop(update.stubRequestId);
                    break;
                case STOPPED:
                case ABORTED:
                    // Forget about it
                    logger.debug("Removing stub {} from managed ownership as terminated", update.stubRequestId);
                    cmd.obsoleteRequestIdsToRemove(update.stubRequestId);
                    break;
            }
        }
    }

    /**
     * Handles request events while the stub is RECONFIGURING; STARTING, RESTARTING and
     * RECONFIGURING reports from the current request match no case and change nothing.
     */
    void onStateChangeWhilstReconfiguring(Stub stub, StubRequestUpdate update, UpdateStubCommand.Builder cmd) {
        if (Objects.equals(stub.requestId, update.stubRequestId)) {
            switch (update.after.state) {
                case WAITING:
                    throw new UnsupportedOperationException("Illegal transition");
                case RUNNING:
                    logger.debug("Updating managed stub {} to running as stub is now running", stub.id);
                    cmd.state(StubState.RUNNING);
                    break;
                case BROKEN: {
                    logger.debug("Updating managed stub {} to broken as stub is broken", stub.id);
                    cmd.state(StubState.BROKEN);
                    cmd.error(update.after.error.orNull());
                }
                break;
                case ABORTED:
                    logger.debug("Updating managed stub {} to aborted as stub failed", stub.id);
                    cmd.state(StubState.BROKEN);
                    cmd.brokenReason(BrokenReason.INSTANCE_NOT_STARTING);
                    cmd.error(update.after.error.orNull());
                    break;
                case STOPPING:
                case STOPPED: {
                    logger.info("Replacing stub as the stub (was) stopped: {}", stub);
                    // Request a new stub
                    StubRequest request = requestWriteService.start(buildStartCmd(stub), true);
                    // The stub stays RECONFIGURING when the replacement comes back STARTING.
                    if (request.state != StubRequestState.STARTING) {
                        cmd.state(StubState.BROKEN);
                        cmd.error(request.error.orNull());
                    }

                    // It was obsoleted by us (RTCP)
                    cmd.obsoleteRequestIdsToAdd(stub.requestId);
                    cmd.requestId(request.id);
                }
                break;
            }
        } else {
            switch (update.after.state) {
                case BROKEN:
                case STARTING:
                case RESTARTING:
                case RECONFIGURING:
                case RUNNING:
                case WAITING:
                    logger.warn("Stopping stub {} as it has already been marked as obsolete", update.stubRequestId);
                    requestWriteService.stop(update.stubRequestId);
                    break;
                case STOPPED:
                case ABORTED:
                    // Forget about it
                    logger.debug("Removing stub {} from managed ownership as terminated", update.stubRequestId);
                    cmd.obsoleteRequestIdsToRemove(update.stubRequestId);
                    break;
            }

        }
    }

    /**
     * Handles request events while the stub is BROKEN; any sign of life from the current request
     * lifts the stub to REPAIRING, RECONFIGURING or RUNNING.
     */
    void onStateChangeWhilstBroken(Stub stub, StubRequestUpdate update, UpdateStubCommand.Builder cmd) {

        if (Objects.equals(stub.requestId, update.stubRequestId)) {
            switch (update.after.state) {
                case WAITING:
                    throw new UnsupportedOperationException("Illegal transition");
                case STARTING:
                case RESTARTING:
                    logger.debug("Updating managed stub {} as repairing as stub is now (re)starting", stub.id);
                    cmd.state(StubState.REPAIRING);
                    break;
                case RECONFIGURING:
                    logger.debug("Updating managed stub {} as reconfiguring as stub is reconfiguring", stub.id);
                    cmd.state(StubState.RECONFIGURING);
                    break;
                case RUNNING:
                    logger.debug("Updating managed stub {} as running as stub is now running", stub.id);
                    cmd.state(StubState.RUNNING);
                    break;
                case BROKEN:
                    logger.warn("Unexpected notification about stub {} being broken when already broken", stub.id);
                    break;
                case ABORTED:
                    logger.debug("Updating managed stub {} as aborted as stub failed", stub.id);
                    cmd.state(StubState.BROKEN);
                    cmd.brokenReason(BrokenReason.INSTANCE_NOT_STARTING);
                    cmd.error(update.after.error.orNull());
                    break;
                case STOPPING:
                case STOPPED: {
                    logger.info("Replacing stub as the stub (was) stopped: {}", stub);
                    // Request a new stub
                    StubRequest request = requestWriteService.start(buildStartCmd(stub), true);
                    // On a failed replacement the stub stays BROKEN, and no new error is recorded
                    // here.
                    if (request.state == StubRequestState.STARTING) {
                        cmd.state(StubState.REPAIRING);
                    }

                    // It was obsoleted by us (RTCP)
                    cmd.obsoleteRequestIdsToAdd(stub.requestId);
                    cmd.requestId(request.id);
                }
                break;
            }
        } else {
            switch (update.after.state) {
                case BROKEN:
                case STARTING:
                case RESTARTING:
                case RECONFIGURING:
                case RUNNING:
                case WAITING:
                    logger.warn("Stopping stub {} as it has already been marked as obsolete", update.stubRequestId);
                    requestWriteService.stop(update.stubRequestId);
                    break;
                case STOPPED:
                case ABORTED:
                    // Forget about it
                    logger.debug("Removing stub {} from managed ownership as terminated", update.stubRequestId);
                    cmd.obsoleteRequestIdsToRemove(update.stubRequestId);
                    break;
            }
        }
    }

    /**
     * Handles request events while the stub is REPAIRING; STARTING, RESTARTING and RECONFIGURING
     * reports from the current request match no case and change nothing.
     */
    void onStateChangeWhilstRepairing(Stub stub, StubRequestUpdate update, UpdateStubCommand.Builder cmd) {

        if (Objects.equals(stub.requestId, update.stubRequestId)) {
            switch (update.after.state) {
                case WAITING:
                    throw new UnsupportedOperationException("Illegal transition");
                case RUNNING:
                    logger.debug("Updating managed stub {} as running as stub is now running", stub.id);
                    cmd.state(StubState.RUNNING);
                    break;
                case BROKEN:
                    logger.debug("Updating managed stub {} as broken as stub is broken", stub.id);
                    cmd.state(StubState.BROKEN);
                    cmd.error(update.after.error.orNull());
                    break;
                case ABORTED:
                    logger.debug("Updating managed stub {} as aborted as stub failed", stub.id);
                    cmd.state(StubState.BROKEN);
                    cmd.brokenReason(BrokenReason.INSTANCE_NOT_STARTING);
                    cmd.error(update.after.error.orNull());
                    break;
                case STOPPING:
                case STOPPED: {
                    logger.info("Replacing stub as the stub (was) stopped: {}", stub);
                    // Request a new stub
                    StubRequest request = requestWriteService.start(buildStartCmd(stub), true);
                    // The stub stays REPAIRING if the replacement starts, otherwise it becomes
                    // BROKEN with the start error.
                    if (request.state != StubRequestState.STARTING) {
                        cmd.state(StubState.BROKEN);
                        cmd.error(request.error.orNull());
                    }

                    // It was obsoleted by us (RTCP)
                    cmd.obsoleteRequestIdsToAdd(stub.requestId);
                    cmd.requestId(request.id);
                }
                break;
            }
        } else {
            switch (update.after.state) {
                case BROKEN:
                case STARTING:
                case RESTARTING:
                case RECONFIGURING:
                case RUNNING:
                case WAITING:
                    logger.warn("Stopping stub {} as it has already been marked as obsolete", update.stubRequestId);
                    requestWriteService.stop(update.stubRequestId);
                    break;
                case STOPPED:
                case ABORTED:
                    // Forget about it
                    logger.debug("Removing stub {} from managed ownership as terminated", update.stubRequestId);
                    cmd.obsoleteRequestIdsToRemove(update.stubRequestId);
                    break;
            }
        }
    }

    /**
     * While the stub is STOPPING, every live request, current or obsolete, is told to stop. The
     * stub reaches STOPPED only when its current request reports STOPPED or ABORTED; obsolete ones
     * are just dropped.
     */
    void onStateChangeWhilstStopping(Stub stub, StubRequestUpdate update, UpdateStubCommand.Builder cmd) {
        switch (update.after.state) {
            case WAITING:
            case STARTING:
            case RECONFIGURING:
            case RUNNING:
            case RESTARTING:
            case BROKEN:
                // Request that it is stopped
                logger.info("Stopping stub {} as the managed stub is stopping", update.stubRequestId);
                requestWriteService.stop(update.stubRequestId);
                break;
            case ABORTED:
            case STOPPED:
                if (Objects.equals(stub.requestId, update.stubRequestId)) {
                    logger.debug("Updating managed stub {} as stopped as stub stopped/aborted", stub.id);
                    cmd.state(StubState.STOPPED);
                } else {
                    // Forget about it
                    logger.debug("Removing stub {} from managed ownership as terminated", update.stubRequestId);
                    cmd.obsoleteRequestIdsToRemove(update.stubRequestId);
                }
                break;
        }
    }

    /**
     * A stopped stub keeps no live request: any of its requests reporting a live state is stopped,
     * and terminal ones are removed from the obsolete set.
     */
    void onStateChangeWhilstStopped(Stub stub, StubRequestUpdate update, UpdateStubCommand.Builder cmd) {
        switch (update.after.state) {
            case BROKEN:
            case STARTING:
            case RESTARTING:
            case RECONFIGURING:
            case RUNNING:
            case WAITING:
                logger.info("Stopping stub {} as the managed stub is off", update.stubRequestId);
                requestWriteService.stop(update.stubRequestId);
                break;
            case STOPPED:
            case ABORTED:
                // Forget about it
                logger.debug("Removing stub {} from managed ownership as terminated", update.stubRequestId);
                cmd.obsoleteRequestIdsToRemove(update.stubRequestId);
                break;

        }
    }

    /**
     * With requireRestart, starts a replacement request, asks the old one to stop and moves its id
     * to the obsolete set, taking the new state from the replace maps. Without it, pushes
     * response-time distribution, log level and inputs to the current request and looks up the
     * state in reconfigureStateTransitions.
     */
    private void reconfigure(Stub stub, boolean requireRestart) {
        UpdateStubCommand.Builder update = UpdateStubCommand.builder(stub.id);
        if (requireRestart) {
            // Request a new stub, then stop the old one
            StubRequest request = requestWriteService.start(buildStartCmd(stub), true);
            if (request.state == StubRequestState.STARTING) {
                // E.g. RUNNING becomes RECONFIGURING, BROKEN becomes REPAIRING and WAITING becomes
                // STARTING.
                update.state(replaceSuccessStateTransitions.get(stub.state));
            } else {
                StubState state = replaceFailureStateTransitions.get(stub.state);
                update.state(state);
                // When the start fails, a live stub becomes BROKEN with NO_AGENT_CAPACITY and the
                // error reported by the failed request.
                if (state == StubState.BROKEN) {
                    update.brokenReason(BrokenReason.NO_AGENT_CAPACITY);
                    update.error(request.error.orNull());
                }
            }
            requestWriteService.stop(stub.requestId);
            update.obsoleteRequestIdsToAdd(stub.requestId);
            update.requestId(request.id);
        } else {
            // Update the reconfigurable settings of the existing request
            requestWriteService.updateReconfigrableSettings(stub.requestId, stub.configuration.responseTimeDistribution.orNull(), stub.configuration.logLevel,
                    stub.configuration.inputs);
            update.state(reconfigureStateTransitions.get(stub.state));
        }
        stubWriteService.updateStub(update.build());
    }

    /**
     * Builds the worker start command from the stub's definition, configuration and project
     * coordinates; Optional settings are passed as null when absent. The stub's request id, as it
     * stands before any replacement is recorded, goes in as stubRequestId.
     */
    private StubInstanceRequest buildStartCmd(Stub stub) {
        StubInstanceRequest.Builder request = StubInstanceRequest.builder();
        request.stubDefinitionId(stub.stubDefinitionId);
        request.managedStubId(stub.id);
        request.stubRequestId(stub.requestId);
        request.agentTags(stub.configuration.agentTags);
        request.dedicatedEngine(stub.configuration.dedicatedEngine);
        request.workerThreadCount(stub.configuration.workerThreadCount.orNull());
        request.disablePerformanceOptimisations(stub.configuration.disablePerformanceOptimisations.orNull());
        // Only inputs whose applicableVersions contain the stub's project version are sent, keyed
        // by input name; onStubConfigurationChanged uses the same test to decide whether an input
        // change matters.
        for (StubConfiguration.Input input : stub.configuration.inputs) {
            if (input.applicableVersions.contains(stub.projectVersion)) {
                request.inputs().put(input.name, input.value);
            }
        }
        request.jvmArguments(stub.configuration.jvmArguments);
        request.logLevel(stub.configuration.logLevel);
        request.responseTimeDistribution(stub.configuration.responseTimeDistribution.orNull());
        request.passthroughEvents(stub.configuration.passthroughEvents);
        ProjectArtifact.Builder project = ProjectArtifact.builder();
        project.artifactId(stub.artifactId);
        project.version(stub.projectVersion);
        // The project type is always VIRTUALIZATION; artifact, version, domain and environment
        // come from the stub.
        project.type(ProjectType.VIRTUALIZATION);
        project.domainId(stub.domainId);
        project.environment(stub.environmentName);
        request.projectArtifact(project.build());
        return request.build();
    }
}
