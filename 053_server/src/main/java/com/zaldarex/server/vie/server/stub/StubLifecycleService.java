/*
 * Keeps managed stubs and the stub requests that run them in step, reacting to events from both
 * stores. Stub events (create, update, configuration change, delete) become request commands
 * through the request write service: start a replacement, stop, delete, or push a new
 * response-time distribution. Request events are traced back to their stub through
 * stubIdByRequestId, which maps each current and obsolete request id to a stub id. They are then
 * dispatched on the stub's state to one handler per state, which fills a single UpdateStubCommand
 * written through the stub write service. A stub holds one current request id plus a list of
 * obsolete ids; a replaced request is moved to that list so its later updates are still matched,
 * stopped and finally dropped.
 */
package com.zaldarex.server.vie.server.stub;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Sets;
import com.zaldarex.server.vie.server.VetoReason;
import com.zaldarex.server.vie.server.agent.StubInstance;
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
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * As a Spring service this is a single bean that receives the callbacks of both store listeners,
 * and every callback shares the one unsynchronized stubIdByRequestId map.
 */
@Service
public class StubLifecycleService implements StubStoreListener, StubRequestStoreListener {
    private static final Logger logger = LoggerFactory.getLogger(StubLifecycleService.class);
    /**
     * Stub state to adopt after starting a request for a stub that has just been created or
     * switched on, when the new request comes back STARTING. Example: a BROKEN stub whose new
     * request is STARTING becomes REPAIRING. States not listed give null from get.
     */
    private static final Map<StubState, StubState> initialSuccessStateTransitions =
            ImmutableMap.of(
                    StubState.WAITING, StubState.STARTING,
                    StubState.RUNNING, StubState.REPAIRING,
                    StubState.BROKEN, StubState.REPAIRING);
    /**
     * Stub state to adopt when the new request does not come back STARTING; every listed state
     * leads to BROKEN, and callers then record NO_AGENT_CAPACITY. WAITING and BROKEN are absent,
     * so get returns null for them.
     */
    private static final Map<StubState, StubState> initialFailureStateTransitions = ImmutableMap.of(
            StubState.STARTING, StubState.BROKEN,
            StubState.RUNNING, StubState.BROKEN,
            StubState.RECONFIGURING, StubState.BROKEN,
            StubState.REPAIRING, StubState.BROKEN
    );
    /**
     * Same as the initial success map except that a RUNNING stub goes to RECONFIGURING rather than
     * REPAIRING; used by reconfigure when a configuration change forces a replacement request.
     */
    private static final Map<StubState, StubState> replaceSuccessStateTransitions =
        ImmutableMap.of(
                StubState.WAITING, StubState.STARTING,
                StubState.RUNNING, StubState.RECONFIGURING,
                StubState.BROKEN, StubState.REPAIRING);

    /**
     * Replacement failures use the same mapping as initial failures and share the same immutable
     * instance.
     */
    private static final Map<StubState, StubState> replaceFailureStateTransitions = initialFailureStateTransitions;

    /**
     * Used for a live reconfiguration that keeps the current request: only a RUNNING stub changes
     * state, and for any other state get returns null.
     */
    private static final Map<StubState, StubState> reconfigureStateTransitions =
            ImmutableMap.of(
                    StubState.RUNNING, StubState.RECONFIGURING);

    private final StubWriteService stubWriteService;
    private final StubReadService stubReadService;
    private final StubRequestWriteService requestWriteService;
    /**
     * Reverse lookup from every request id a stub still tracks, current or obsolete, to that
     * stub's id; request events whose id is missing here are ignored. Entries are added in the
     * constructor and in onStubUpdated, removed one at a time in onStubRequestDeleted and all at
     * once per stub in onStubDeleted.
     */
    private final Map<String, String> stubIdByRequestId = new HashMap<>();

    @Autowired
    public StubLifecycleService(StubStore stubStore, StubRequestStore requestStore, StubWriteService stubWriteService, StubReadService stubReadService, StubRequestWriteService requestWriteService) {
        this.stubWriteService = stubWriteService;
        this.stubReadService = stubReadService;
        this.requestWriteService = requestWriteService;
        // Registering with both stores is what routes every later stub and request event into the
        // callbacks below.
        stubStore.addListener(this);
        requestStore.addListener(this);

        // Build the reverse lookup from current and obsolete request ids to their stub.
        Set<Stub> all = stubStore.readStubs();
        // Obsolete ids are included so that updates from replaced requests still reach the right
        // stub and can be stopped or cleared.
        for (Stub stub : all) {
            if (stub.requestId != null) {
                stubIdByRequestId.put(stub.requestId, stub.id);
            }
            for (String requestId : stub.obsoleteRequestIds) {
                stubIdByRequestId.put(requestId, stub.id);
            }
        }

        // This handles the case where shutdown happened mid-way though a stub operation.  It
        // also makes sure that if we can't find a running request then we give the stub a
        // kick to get it started.
        for (Stub stub: all) {
            // STOPPED has no case and is left as it is. Unlike the callbacks, the writes here go
            // straight to the stub store rather than through the stub write service.
            switch (stub.state) {
                case WAITING:
                case BROKEN:
                    if (stub.requestId == null) {
                        logger.debug("Stub {} has no request when RTCP shutdown so starting", stub.id);
                        StubRequest request = requestWriteService.start(buildStartCmd(stub), true);
                        // The new id is put in the lookup before the stub is updated, so the
                        // request's first state update can already be matched.
                        stubIdByRequestId.put(request.id, stub.id);
                        stubStore.updateStub(UpdateStubCommand.builder(stub.id).requestId(request.id).build());
                    }
                    break;
                case STOPPING:
                    logger.debug("Stub {} was stopping when RTCP shutdown so moving to stopped", stub.id);
                    // The stop is completed directly, whether or not a request id is still
                    // recorded, so nothing waits on a request after a restart.
                    UpdateStubCommand cmd = UpdateStubCommand.builder(stub.id).state(StubState.STOPPED).build();
                    stubStore.updateStub(cmd);
                    break;
                case STARTING:
                case RECONFIGURING:
                case REPAIRING:
                case RUNNING:
                    if (stub.requestId == null && stub.state != StubState.STOPPED) {
                        logger.debug("Stub {} has no request when RTCP shutdown so starting", stub.id);
                        StubRequest request = requestWriteService.start(buildStartCmd(stub), true);
                        stubIdByRequestId.put(request.id, stub.id);
                        stubStore.updateStub(UpdateStubCommand.builder(stub.id).requestId(request.id).build());
                    }
                    else {
                        // A recorded request is expected to report its state later, and
                        // onStubRequestUpdated then moves the stub on from its current state.
                        logger.debug("Stub {} was starting/running when RTCP shutdown so waiting for update from request {}", stub.id, stub.requestId);
                    }
                    break;
            }
        }
    }

    @Override
    public void onStubCreated(Stub stub) {
        // A stub created off gets no request here; starting it is left to onStubUpdated when it is
        // switched on.
        if (stub.state.isOff()) {
            // Nothing to start for a stub that is off.
            return;
        }

        logger.info("Starting a stub because managed stub {} has been created as already running", stub.id);
        // Nothing is added to stubIdByRequestId here; the new id reaches the lookup through
        // onStubUpdated when the stub update carrying it is reported back.
        StubRequest request = requestWriteService.start(buildStartCmd(stub), true);
        UpdateStubCommand.Builder update = UpdateStubCommand.builder(stub.id);
        update.requestId(request.id);

        // Example: a stub created RUNNING whose request comes back STARTING is set to REPAIRING;
        // with any other request state it becomes BROKEN with NO_AGENT_CAPACITY and keeps its
        // existing error. A WAITING stub in the failure case gets null from the map, so no broken
        // reason is set.
        if (request.state == StubRequestState.STARTING) {
            update.state(initialSuccessStateTransitions.get(stub.state));
        }
        else {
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
        // State management comes first and triggers other paths in turn which can overwrite
        // the original state change.

        // Make sure we have a reverse look up for new requests.
        if (update.changed(1024) && update.after.requestId != null) {
            // Only the new id is added; the previous id keeps the entry it got when it was
            // current, so its updates still reach this stub.
            stubIdByRequestId.put(update.after.requestId, update.stubId);
        }

        // This needs to be handled first as it can impact how other changes are
        // handled.
        if (update.changed(1)) {
            // Switching off stops the live request, and the request's STOPPED or ABORTED update
            // later finishes the stub through onStateChangeWhilstStopping. Without a request a
            // STOPPING stub is finished here, and the early return skips auto-delete and the rest
            // for this event.
            if (update.after.state.isOff() && update.before.state.isOn()) {
                if (update.after.requestId != null) {
                    logger.info("Stopping stub {} as managed stub {} has been switched off", update.after.requestId, update.stubId);
                    requestWriteService.stop(update.after.requestId);
                }
                else if (update.after.state == StubState.STOPPING) {
                    // With no live request there is nothing to wait for, so complete the stop directly.
                    UpdateStubCommand.Builder cmd = UpdateStubCommand.builder(update.stubId);
                    cmd.state(StubState.STOPPED);
                    stubWriteService.updateStub(cmd.build());
                    return;
                }
            }

            // If the associated stub has changed state then we should check if we
            // need to take any action on that.
            if (update.after.state == StubState.STOPPED || update.after.state == StubState.BROKEN) {
                // Auto-delete runs on any state change into STOPPED or BROKEN, not only on a
                // switch off; VetoReason.STUB_RUNNING is handed on to deleteStub.
                if (update.after.autoDeleteOnStop) {
                    logger.info("Deleting managed stub {} because it was set to auto-delete on stop", update.stubId);
                    stubWriteService.deleteStub(update.stubId, VetoReason.STUB_RUNNING);
                }
            }
        }

        // This will be handled by other operations so if the stub is still off then
        // won't bother with the rest.
        if (update.after.state.isOff()) {
            return;
        }

        // Startup has priority over other mutations as some changes need to know precisely the state of the
        // request they should be targeting.

        // If the stub originally wasn't running but now is then move to running.
        if (update.before.state.isOff() && update.after.state.isOn()) {
            // A fresh request is started even if one is already recorded, and the old id is moved
            // to the obsolete list so the state handlers later stop or clear it. Example: a stub
            // switched on as RUNNING whose new request is STARTING becomes REPAIRING.
            Stub stub = update.after;
            logger.info("Starting a stub because managed stub {} has been switched on", stub.id);
            UpdateStubCommand.Builder cmd = UpdateStubCommand.builder(stub.id);
            StubRequest request = requestWriteService.start(buildStartCmd(stub), true);
            if (request.state == StubRequestState.STARTING) {
                cmd.state(initialSuccessStateTransitions.get(stub.state));
            }
            else {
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

        // Reconfigure if the version of the stub has been changed or if the virtual
        // stub definition changes.
        if (update.changed(16) ||
            update.changed(512)) {
            // A version or definition change always replaces the request, and because of the else
            // branch a configuration change in the same event is not examined separately.
            logger.info("Replacing stub {} as the version either changed or was replaced", update.stubId);
            reconfigure(update.after, true);
        }
        else if (update.changed(128)) {
            // The configuration diff is unwrapped with get, which throws if the update flagged
            // this change without carrying it.
            onStubConfigurationChanged(update.after, update.configurationChange.get());
        }
    }

    /**
     * Combines three outcomes from the diff: restart replaces the request, couldFix replaces it
     * only when the stub is BROKEN or WAITING, and reconfigure pushes the response-time
     * distribution to the running request. Restart or couldFix wins over reconfigure.
     */
    public void onStubConfigurationChanged(Stub stub, StubConfigurationUpdate update) {
        // Each set bit of the change mask marks one changed configuration option; decide per option
        // whether a restart, a fix attempt or a live reconfiguration is needed.
        boolean couldFix = false;
        boolean restart = false;
        boolean reconfigure = false;
        // changes & -changes isolates the lowest set bit and changes &= changes - 1 clears it, so
        // each set bit is visited once, lowest first. Example: changes = 6 visits 2, then 6 & 5 =
        // 4 visits 4, then 4 & 3 = 0 ends the loop.
        for (int changes = update.changes; changes != 0; changes &= changes - 1) {
            switch (changes & -changes) {
                case 1:
                    // Tags gained force a restart, while tags lost only allow a fix. Example:
                    // before {a, b}, after {a}: before contains all of after so there is no
                    // restart, but after lacks b so couldFix is true, and a BROKEN stub will be
                    // replaced.
                    restart |= !update.before.agentTags.containsAll(update.after.agentTags);
                    couldFix |= !update.after.agentTags.containsAll(update.before.agentTags);
                    break;
                case 2:
                    // Both branches test the new dedicatedEngine value: true forces a restart,
                    // false only allows a fix.
                    restart |= update.after.dedicatedEngine;
                    couldFix |= !update.after.dedicatedEngine;
                    break;
                case 4:
                    // Here only a true dedicatedEngine forces a restart; false changes nothing.
                    restart |= update.after.dedicatedEngine;
                    break;
                case 16:
                    // Only inputs added, removed or changed are examined, and only those whose
                    // applicableVersions include the stub's projectVersion count, the same filter
                    // buildStartCmd uses. The loop stops once restart is true, including when an
                    // earlier bit already set it.
                    for (StubConfiguration.Input input : Sets.symmetricDifference(update.before.inputs, update.after.inputs)) {
                        if (restart) {
                            break;
                        }
                        restart |= input.applicableVersions.contains(stub.projectVersion);
                    }
                    break;
                case 8:
                case 32:
                case 128:
                case 256:
                    // These bits always force a replacement request.
                    restart = true;
                    break;
                case 64:
                    // This bit on its own asks only for a live update; bits with no case are
                    // ignored.
                    reconfigure = true;
                    break;
            }
        }
        // couldFix counts only for a stub that is BROKEN or WAITING; for example, a RUNNING stub
        // that loses a tag keeps its request.
        couldFix &= (stub.state == StubState.BROKEN || stub.state == StubState.WAITING);
        if (restart || couldFix) {
            logger.info("Replacing stub {} as the managed configuration changed", stub.id);
            reconfigure(stub, true);
        }
        else if (reconfigure) {
            logger.info("Reconfiguring stub {} as the managed configuration changed", stub.id);
            reconfigure(stub, false);
        }
    }

    @Override
    public void onStubDeleted(Stub stub) {
        // Removing through the values view drops every entry that points at this stub, current and
        // obsolete ids alike, so later events from those requests are ignored. Only the current
        // request is deleted below; obsolete requests are not deleted here.
        stubIdByRequestId.values().removeAll(Collections.singleton(stub.id));
        if (stub.requestId != null) {
            logger.debug("Deleting stub {} as managed stub {} has been deleted", stub.requestId, stub.id);
            requestWriteService.delete(stub.requestId);
        }
    }

    /**
     * Creation needs no action; a request matters only once its id is in the lookup and its state
     * changes.
     */
    @Override
    public void onStubRequestCreated(StubRequest stubRequest) {
    }

    @Override
    public void onStubRequestUpdated(StubRequestUpdate update) {
        // We find the stub request relationship through either a managed virtual stub or one that has
        // been obsoleted.
        String stubId = stubIdByRequestId.get(update.stubRequestId);
        // Requests never linked to a stub, or already dropped from the lookup, are ignored.
        if (stubId == null) {
            return;
        }

        UpdateStubCommand.Builder cmd = UpdateStubCommand.builder(stubId);


        // The stub is re-read through the read service and the handler is chosen by its stored
        // state. Each handler only adds to cmd or issues request commands; a handler throwing on a
        // WAITING request state leaves before the write below.
        if (update.changed(1)) {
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

        // Written whenever control reaches here, even if the state bit was not set or no handler
        // added anything to cmd.
        stubWriteService.updateStub(cmd.build());
    }

    @Override
    public void onStubRequestDeleted(StubRequest stubRequest) {
        // Only this request's entry is removed; the stub's other ids keep theirs.
        String stubId = stubIdByRequestId.remove(stubRequest.id);
        if (stubId == null) {
            return;
        }

        Stub stub = stubReadService.readStub(stubId);
        UpdateStubCommand.Builder cmd = UpdateStubCommand.builder(stubId);

        // A deleted obsolete request is just removed from the obsolete list; a deleted current
        // request is replaced or cleared depending on the stub state.
        if (!Objects.equals(stub.requestId, stubRequest.id)) {
            logger.debug("Removing stub {} from managed ownership as deleted", stubRequest.id);
            cmd.obsoleteRequestIdsToRemove(stubRequest.id);
        }
        else {
            switch (stub.state) {
                case WAITING:
                    // A waiting stub still needs a request, so replace the deleted one.
                    logger.debug("Replacing stub as it was deleted for waiting managed stub: {}", stub);
                    // No replacement started in this switch adds its id to the lookup; it arrives
                    // through onStubUpdated when the stub update with the new id is reported back.
                    // A WAITING stub whose replacement is not STARTING keeps its state.
                    StubRequest request = requestWriteService.start(buildStartCmd(stub), true);
                    if (request.state == StubRequestState.STARTING) {
                        cmd.state(StubState.STARTING);
                    }
                    cmd.requestId(request.id);
                    break;
                case BROKEN:
                    // A broken stub still needs a request, so replace the deleted one.
                    logger.debug("Replacing stub as it was deleted for broken managed stub: {}", stub);
                    request = requestWriteService.start(buildStartCmd(stub), true);
                    // A BROKEN stub moves to REPAIRING only if the replacement is STARTING;
                    // otherwise it stays BROKEN with its reason and error untouched.
                    if (request.state == StubRequestState.STARTING) {
                        cmd.state(StubState.REPAIRING);
                    }
                    cmd.requestId(request.id);
                    break;
                case STOPPED:
                    // If the stub is stopped then we don't care about the request.
                    cmd.requestId("");
                    break;
                case STOPPING:
                    logger.debug("Updating stub to stopped as request was deleted");
                    // With its request gone there is nothing left to wait for, so the stop
                    // completes here.
                    cmd.state(StubState.STOPPED);
                    cmd.requestId("");
                    break;
                case STARTING:
                    logger.debug("Replacing stub as it was deleted for starting managed stub: {}", stub);
                    request = requestWriteService.start(buildStartCmd(stub), true);
                    // For STARTING, RECONFIGURING and REPAIRING a STARTING replacement leaves the
                    // state as it is; any other state makes the stub BROKEN with no broken reason
                    // or error set.
                    if (request.state != StubRequestState.STARTING) {
                        cmd.state(StubState.BROKEN);
                    }
                    cmd.requestId(request.id);
                    break;
                case RECONFIGURING:
                    logger.debug("Replacing stub as it was deleted for reconfiguring managed stub: {}", stub);
                    request = requestWriteService.start(buildStartCmd(stub), true);
                    if (request.state != StubRequestState.STARTING) {
                        cmd.state(StubState.BROKEN);
                    }
                    cmd.requestId(request.id);
                    break;
                case REPAIRING:
                    logger.debug("Replacing stub as it was deleted for repairing managed stub: {}", stub);
                    request = requestWriteService.start(buildStartCmd(stub), true);
                    if (request.state != StubRequestState.STARTING) {
                        cmd.state(StubState.BROKEN);
                    }
                    cmd.requestId(request.id);
                    break;
                case RUNNING:
                    logger.debug("Replacing stub as it was deleted for running managed stub: {}", stub);
                    request = requestWriteService.start(buildStartCmd(stub), true);
                    // Unlike the other active states, RUNNING always changes: REPAIRING if the
                    // replacement is STARTING, BROKEN otherwise.
                    if (request.state == StubRequestState.STARTING) {
                        cmd.state(StubState.REPAIRING);
                    }
                    else {
                        cmd.state(StubState.BROKEN);
                    }
                    cmd.requestId(request.id);
                    break;
            }
        }
        stubWriteService.updateStub(cmd.build());
    }

    /**
     * Every state handler has this shape: for the stub's current request it turns the request
     * state into a stub state; for an obsolete request any live state stops it, and ABORTED or
     * STOPPED drops it from the obsolete list. A WAITING request state is rejected, and request
     * states with no case, such as BROKEN for the current request here, leave cmd unchanged.
     */
    void onStateChangeWhilstWaiting(Stub stub, StubRequestUpdate update, UpdateStubCommand.Builder cmd) {
        if (Objects.equals(stub.requestId, update.stubRequestId)) {
            switch (update.after.state) {
                case WAITING:
                    throw new UnsupportedOperationException("Illegal transition");
                case STARTING:
                    logger.debug("Updating managed stub {} as starting as stub is starting", stub.id);
                    cmd.state(StubState.STARTING);
                    break;
                case RECONFIGURING:
                    logger.debug("Updating managed stub {} as starting as stub is reconfiguring", stub.id);
                    // For a WAITING stub a reconfiguring request still counts as starting.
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
                case ABORTED:
                    logger.debug("Updating managed stub {} as aborted as stub failed", stub.id);
                    cmd.state(StubState.BROKEN);
                    cmd.brokenReason(BrokenReason.INSTANCE_NOT_STARTING);
                    cmd.error(update.after.error.orNull());
                    break;
                case STOPPING:
                case STOPPED:
                    logger.info("Replacing stub as the stub (was) stopped: {}", stub);
                    // The ended request is replaced; if the replacement is not STARTING the stub
                    // stays WAITING. The old id goes to the obsolete list so its later updates or
                    // its deletion can clear it.
                    StubRequest request = requestWriteService.start(buildStartCmd(stub), true);
                    if (request.state == StubRequestState.STARTING) {
                        cmd.state(StubState.STARTING);
                    }
                    else {
                        cmd.state(StubState.WAITING);
                    }
                    cmd.obsoleteRequestIdsToAdd(stub.requestId);
                    cmd.requestId(request.id);
                    break;
            }
        }
        else {
            switch (update.after.state) {
                case WAITING:
                case STARTING:
                case RECONFIGURING:
                case RUNNING:
                case RESTARTING:
                case BROKEN:
                    // A live obsolete request is stopped, and its STOPPED or ABORTED update then
                    // comes back into the branch below.
                    logger.warn("Stopping stub {} as it has already been marked as obsolete", update.stubRequestId);
                    requestWriteService.stop(update.stubRequestId);
                    break;
                case ABORTED:
                case STOPPED:
                    logger.debug("Removing stub {} from managed ownership as terminated", update.stubRequestId);
                    cmd.obsoleteRequestIdsToRemove(update.stubRequestId);
                    break;
            }
        }
    }

    /**
     * Cases that return skip the replacement code after the switch; only STOPPING, and STOPPED not
     * preceded by STOPPING, fall through to it. STARTING and RECONFIGURING request states take the
     * default and change nothing.
     */
    void onStateChangeWhilstStarting(Stub stub, StubRequestUpdate update, UpdateStubCommand.Builder cmd) {
        if (Objects.equals(stub.requestId, update.stubRequestId)) {
            switch (update.after.state) {
                case WAITING:
                    throw new UnsupportedOperationException("Illegal transition");
                case RUNNING:
                    logger.debug("Updating managed stub {} to running as stub is running", stub.id);
                    cmd.state(StubState.RUNNING);
                    return;
                case RESTARTING:
                    logger.warn("Unexpected notification about stub {} restarting when already starting", stub.id);
                    return;
                case BROKEN:
                    logger.debug("Updating managed stub {} to broken as stub is broken", stub.id);
                    cmd.state(StubState.BROKEN);
                    cmd.error(update.after.error.orNull());
                    return;
                case ABORTED:
                    logger.debug("Updating managed stub {} to aborted as stub failed", stub.id);
                    // ABORTED also removes the id from the obsolete list and, unlike the WAITING
                    // handler, sets no broken reason.
                    cmd.obsoleteRequestIdsToRemove(update.stubRequestId);
                    cmd.state(StubState.BROKEN);
                    cmd.error(update.after.error.orNull());
                    return;
                case STOPPING:
                    break;
                case STOPPED:
                    // A STOPPED that follows STOPPING is handled as an end: the id is dropped from
                    // the obsolete list and no replacement is started.
                    if (update.before.state == StubRequestState.STOPPING) {
                        logger.debug("Removing stub {} from managed ownership as terminated", update.stubRequestId);
                        cmd.obsoleteRequestIdsToRemove(update.stubRequestId);
                        return;
                    }
                    break;
                default:
                    return;
            }
            // The request is stopping or stopped unexpectedly, so replace it.
            logger.info("Replacing stub as the stub is {}: {}", update.after.state.name().toLowerCase(), stub);
            // Example: the request drops to STOPPING while the stub is STARTING: a replacement is
            // started, the stub stays STARTING if the replacement is STARTING, and the stopping id
            // becomes obsolete so its later STOPPED update is matched.
            StubRequest request = requestWriteService.start(buildStartCmd(stub), true);
            if (request.state != StubRequestState.STARTING) {
                cmd.state(StubState.BROKEN);
                cmd.error(request.error.orNull());
            }
            // A request already STOPPED is removed from the obsolete list rather than added, while
            // a STOPPING one is kept there so its final update still matches.
            if (update.after.state == StubRequestState.STOPPED) {
                logger.debug("Removing stub {} from managed ownership as terminated", update.stubRequestId);
                cmd.obsoleteRequestIdsToRemove(update.stubRequestId);
            }
            else {
                cmd.obsoleteRequestIdsToAdd(update.stubRequestId);
            }
            cmd.requestId(request.id);
        }
        else {
            switch (update.after.state) {
                case WAITING:
                case STARTING:
                case RECONFIGURING:
                case RUNNING:
                case RESTARTING:
                case BROKEN:
                    logger.warn("Stopping stub {} as it has already been marked as obsolete", update.stubRequestId);
                    requestWriteService.stop(update.stubRequestId);
                    break;
                case ABORTED:
                case STOPPED:
                    logger.debug("Removing stub {} from managed ownership as terminated", update.stubRequestId);
                    cmd.obsoleteRequestIdsToRemove(update.stubRequestId);
                    break;
            }
        }
    }

    void onStateChangeWhilstRunning(Stub stub, StubRequestUpdate update, UpdateStubCommand.Builder cmd) {
        if (Objects.equals(stub.requestId, update.stubRequestId)) {
            // STARTING or RESTARTING from the current request moves the stub to REPAIRING, and
            // ABORTED sets BROKEN without a broken reason.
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
                case BROKEN:
                    logger.debug("Updating managed stub {} to broken as stub is broken {}", stub.id, update.after.error.or("for unknown reason"));
                    cmd.state(StubState.BROKEN);
                    cmd.error(update.after.error.orNull());
                    break;
                case ABORTED:
                    logger.debug("Updating managed stub {} to aborted as stub failed", stub.id);
                    cmd.state(StubState.BROKEN);
                    cmd.error(update.after.error.orNull());
                    break;
                case STOPPING:
                case STOPPED:
                    logger.info("Replacing stub as the stub (was) stopped: {}", stub);
                    // Replacement: REPAIRING if the new request is STARTING, otherwise BROKEN with
                    // the new request's error; the old id becomes obsolete.
                    StubRequest request = requestWriteService.start(buildStartCmd(stub), true);
                    if (request.state == StubRequestState.STARTING) {
                        cmd.state(StubState.REPAIRING);
                    }
                    else {
                        cmd.state(StubState.BROKEN);
                        cmd.error(request.error.orNull());
                    }
                    cmd.obsoleteRequestIdsToAdd(stub.requestId);
                    cmd.requestId(request.id);
                    break;
            }
        }
        else {
            switch (update.after.state) {
                case WAITING:
                case STARTING:
                case RECONFIGURING:
                case RUNNING:
                case RESTARTING:
                case BROKEN:
                    logger.warn("Stopping stub {} as it has already been marked as obsolete", update.stubRequestId);
                    requestWriteService.stop(update.stubRequestId);
                    break;
                case ABORTED:
                case STOPPED:
                    logger.debug("Removing stub {} from managed ownership as terminated", update.stubRequestId);
                    cmd.obsoleteRequestIdsToRemove(update.stubRequestId);
                    break;
            }
        }
    }

    void onStateChangeWhilstReconfiguring(Stub stub, StubRequestUpdate update, UpdateStubCommand.Builder cmd) {
        if (Objects.equals(stub.requestId, update.stubRequestId)) {
            // STARTING, RESTARTING and RECONFIGURING from the current request have no case and
            // leave the stub RECONFIGURING.
            switch (update.after.state) {
                case WAITING:
                    throw new UnsupportedOperationException("Illegal transition");
                case RUNNING:
                    logger.debug("Updating managed stub {} to running as stub is now running", stub.id);
                    cmd.state(StubState.RUNNING);
                    break;
                case BROKEN:
                    logger.debug("Updating managed stub {} to broken as stub is broken", stub.id);
                    cmd.state(StubState.BROKEN);
                    cmd.error(update.after.error.orNull());
                    break;
                case ABORTED:
                    logger.debug("Updating managed stub {} to aborted as stub failed", stub.id);
                    cmd.state(StubState.BROKEN);
                    cmd.brokenReason(BrokenReason.INSTANCE_NOT_STARTING);
                    cmd.error(update.after.error.orNull());
                    break;
                case STOPPING:
                case STOPPED:
                    logger.info("Replacing stub as the stub (was) stopped: {}", stub);
                    // A STARTING replacement leaves the stub RECONFIGURING; any other state makes
                    // it BROKEN with the replacement's error.
                    StubRequest request = requestWriteService.start(buildStartCmd(stub), true);
                    if (request.state != StubRequestState.STARTING) {
                        cmd.state(StubState.BROKEN);
                        cmd.error(request.error.orNull());
                    }
                    cmd.obsoleteRequestIdsToAdd(stub.requestId);
                    cmd.requestId(request.id);
                    break;
            }
        }
        else {
            switch (update.after.state) {
                case WAITING:
                case STARTING:
                case RECONFIGURING:
                case RUNNING:
                case RESTARTING:
                case BROKEN:
                    logger.warn("Stopping stub {} as it has already been marked as obsolete", update.stubRequestId);
                    requestWriteService.stop(update.stubRequestId);
                    break;
                case ABORTED:
                case STOPPED:
                    logger.debug("Removing stub {} from managed ownership as terminated", update.stubRequestId);
                    cmd.obsoleteRequestIdsToRemove(update.stubRequestId);
                    break;
            }
        }
    }

    void onStateChangeWhilstBroken(Stub stub, StubRequestUpdate update, UpdateStubCommand.Builder cmd) {
        if (Objects.equals(stub.requestId, update.stubRequestId)) {
            // A BROKEN stub follows its request back: STARTING or RESTARTING gives REPAIRING,
            // while RECONFIGURING and RUNNING are copied as they are.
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
                case STOPPED:
                    logger.info("Replacing stub as the stub (was) stopped: {}", stub);
                    // If the replacement is not STARTING the stub stays BROKEN, keeping its
                    // existing reason and error.
                    StubRequest request = requestWriteService.start(buildStartCmd(stub), true);
                    if (request.state == StubRequestState.STARTING) {
                        cmd.state(StubState.REPAIRING);
                    }
                    cmd.obsoleteRequestIdsToAdd(stub.requestId);
                    cmd.requestId(request.id);
                    break;
            }
        }
        else {
            switch (update.after.state) {
                case WAITING:
                case STARTING:
                case RECONFIGURING:
                case RUNNING:
                case RESTARTING:
                case BROKEN:
                    logger.warn("Stopping stub {} as it has already been marked as obsolete", update.stubRequestId);
                    requestWriteService.stop(update.stubRequestId);
                    break;
                case ABORTED:
                case STOPPED:
                    logger.debug("Removing stub {} from managed ownership as terminated", update.stubRequestId);
                    cmd.obsoleteRequestIdsToRemove(update.stubRequestId);
                    break;
            }
        }
    }

    void onStateChangeWhilstRepairing(Stub stub, StubRequestUpdate update, UpdateStubCommand.Builder cmd) {
        if (Objects.equals(stub.requestId, update.stubRequestId)) {
            // STARTING, RESTARTING and RECONFIGURING from the current request have no case and
            // leave the stub REPAIRING.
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
                case STOPPED:
                    logger.info("Replacing stub as the stub (was) stopped: {}", stub);
                    // A replacement that is not STARTING makes the stub BROKEN with the
                    // replacement's error; a STARTING one keeps it REPAIRING.
                    StubRequest request = requestWriteService.start(buildStartCmd(stub), true);
                    if (request.state != StubRequestState.STARTING) {
                        cmd.state(StubState.BROKEN);
                        cmd.error(request.error.orNull());
                    }
                    cmd.obsoleteRequestIdsToAdd(stub.requestId);
                    cmd.requestId(request.id);
                    break;
            }
        }
        else {
            switch (update.after.state) {
                case WAITING:
                case STARTING:
                case RECONFIGURING:
                case RUNNING:
                case RESTARTING:
                case BROKEN:
                    logger.warn("Stopping stub {} as it has already been marked as obsolete", update.stubRequestId);
                    requestWriteService.stop(update.stubRequestId);
                    break;
                case ABORTED:
                case STOPPED:
                    logger.debug("Removing stub {} from managed ownership as terminated", update.stubRequestId);
                    cmd.obsoleteRequestIdsToRemove(update.stubRequestId);
                    break;
            }
        }
    }

    void onStateChangeWhilstStopping(Stub stub, StubRequestUpdate update, UpdateStubCommand.Builder cmd) {
        // Every request reporting a live state is stopped, current or obsolete. Only the current
        // request's ABORTED or STOPPED completes the stub to STOPPED; an obsolete one is just
        // dropped from the list. STOPPING itself has no case.
        switch (update.after.state) {
            case WAITING:
            case STARTING:
            case RECONFIGURING:
            case RUNNING:
            case RESTARTING:
            case BROKEN:
                logger.info("Stopping stub {} as the managed stub is stopping", update.stubRequestId);
                requestWriteService.stop(update.stubRequestId);
                break;
            case ABORTED:
            case STOPPED:
                if (Objects.equals(stub.requestId, update.stubRequestId)) {
                    logger.debug("Updating managed stub {} as stopped as stub stopped/aborted", stub.id);
                    cmd.state(StubState.STOPPED);
                    break;
                }
                logger.debug("Removing stub {} from managed ownership as terminated", update.stubRequestId);
                cmd.obsoleteRequestIdsToRemove(update.stubRequestId);
                break;
        }
    }

    void onStateChangeWhilstStopped(Stub stub, StubRequestUpdate update, UpdateStubCommand.Builder cmd) {
        // A STOPPED stub keeps no running request: any live request is stopped, and ABORTED or
        // STOPPED drops the id from the obsolete list whether or not it is the current one.
        switch (update.after.state) {
            case WAITING:
            case STARTING:
            case RECONFIGURING:
            case RUNNING:
            case RESTARTING:
            case BROKEN:
                logger.info("Stopping stub {} as the managed stub is off", update.stubRequestId);
                requestWriteService.stop(update.stubRequestId);
                break;
            case ABORTED:
            case STOPPED:
                logger.debug("Removing stub {} from managed ownership as terminated", update.stubRequestId);
                cmd.obsoleteRequestIdsToRemove(update.stubRequestId);
                break;
        }
    }

    /**
     * With requireRestart the replacement is started before the old request is stopped, and the
     * old id is added to the obsolete list so its later updates are matched and cleared. Example:
     * a RUNNING stub whose replacement is STARTING goes to RECONFIGURING; otherwise it goes BROKEN
     * with NO_AGENT_CAPACITY and the replacement's error, while WAITING or BROKEN get null from
     * the failure map and no reason.
     */
    private void reconfigure(Stub stub, boolean requireRestart) {
        UpdateStubCommand.Builder update = UpdateStubCommand.builder(stub.id);
        if (requireRestart) {
            StubRequest request = requestWriteService.start(buildStartCmd(stub), true);
            if (request.state == StubRequestState.STARTING) {
                update.state(replaceSuccessStateTransitions.get(stub.state));
            }
            else {
                StubState state = replaceFailureStateTransitions.get(stub.state);
                update.state(state);
                if (state == StubState.BROKEN) {
                    update.brokenReason(BrokenReason.NO_AGENT_CAPACITY);
                    update.error(request.error.orNull());
                }
            }
            requestWriteService.stop(stub.requestId);
            update.obsoleteRequestIdsToAdd(stub.requestId);
            update.requestId(request.id);
        }
        else {
            // Without a restart only the response-time distribution is pushed to the current
            // request, passed as null when absent. The state changes only from RUNNING to
            // RECONFIGURING, and a later RUNNING update from the request moves it back through
            // onStateChangeWhilstReconfiguring.
            StubInstance.ResponseTimeDistribution distribution = stub.configuration.responseTimeDistribution.orNull();
            requestWriteService.updateResponseTime(stub.requestId, distribution);
            update.state(reconfigureStateTransitions.get(stub.state));
        }
        stubWriteService.updateStub(update.build());
    }

    /**
     * Builds the start command from the stub's current fields; optional settings are passed as
     * null when absent, and the recorded request id, which may be null, is copied into
     * stubRequestId.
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
        // Only inputs whose applicableVersions contain the stub's projectVersion are sent, the
        // same test onStubConfigurationChanged uses to decide whether an input change needs a
        // restart.
        for (StubConfiguration.Input input : stub.configuration.inputs) {
            if (input.applicableVersions.contains(stub.projectVersion)) {
                request.inputs().put(input.name, input.value);
            }
        }
        request.jvmArguments(stub.configuration.jvmArguments);
        request.logLevel(stub.configuration.logLevel);
        request.responseTimeDistribution(stub.configuration.responseTimeDistribution.orNull());
        request.passthroughEvents(stub.configuration.passthroughEvents);
        // The project artifact is always typed VIRTUALIZATION and located by artifact id, version,
        // domain id and environment name.
        ProjectArtifact.Builder project = ProjectArtifact.builder();
        project.artifactId(stub.artifactId);
        project.version(stub.projectVersion);
        project.type(ProjectType.VIRTUALIZATION);
        project.domainId(stub.domainId);
        project.environment(stub.environmentName);
        request.projectArtifact(project.build());
        return request.build();
    }
}
