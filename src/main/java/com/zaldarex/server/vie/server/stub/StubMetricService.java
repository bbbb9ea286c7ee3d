package com.zaldarex.server.vie.server.stub;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.zaldarex.server.vie.server.stub.cmd.UpdateStubCommand;
import com.zaldarex.server.vie.server.stub.request.InvocationSample;
import com.zaldarex.server.vie.server.stub.request.StubRequest;
import com.zaldarex.server.vie.server.stub.request.StubRequestUpdate;
import com.zaldarex.server.vie.server.stub.request.store.StubRequestStore;
import com.zaldarex.server.vie.server.stub.request.store.StubRequestStoreListener;
import com.zaldarex.server.vie.server.stub.store.StubStore;
import com.zaldarex.server.vie.server.stub.store.StubStoreListener;
import com.zaldarex.server.vie.server.stub.store.StubUpdate;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * The {@code StubMetricService} aggregates requests into metrics:
 * <ul>
 * <li>The total number of invocations of a stub.</li>
 * <li>The current number of invocations per second, as a time series of samples.</li>
 * </ul>
 */
@Service
public class StubMetricService implements StubStoreListener, StubRequestStoreListener {

    private final StubWriteService writeService;
    private final StubReadService readService;
    /**
     * Cached mapping obsolete request ID or current request ID to stub ID.
     */
    private final Map<String, String> stubIdByRequestId;

    /**
     * The map is seeded with both current and obsolete request IDs, so updates from a superseded
     * request still count toward its stub.
     */
    @Autowired
    public StubMetricService(StubWriteService writeService, StubReadService readService, StubStore stubStore,
            StubRequestStore requestStore) {
        this.stubIdByRequestId = new HashMap<>();
        this.writeService = writeService;
        this.readService = readService;
        stubStore.addListener(this);
        requestStore.addListener(this);
        // Build the mapping of requests to stubs for requests that pre-exist the creation of this service
        Set<Stub> all = stubStore.readStubs();
        for (Stub stub : all) {
            if (stub.requestId != null) {
                stubIdByRequestId.put(stub.requestId, stub.id);
            }
            for (String requestId : stub.obsoleteRequestIds) {
                stubIdByRequestId.put(requestId, stub.id);
            }
        }
    }

    @Override
    public void onStubCreated(Stub stub) {
        if (stub.requestId != null) {
            stubIdByRequestId.put(stub.requestId, stub.id);
        }
    }

    /**
     * The old request ID stays mapped when the request ID changes, so later updates from that
     * request are still attributed to the stub.
     */
    @Override
    public void onStubUpdated(StubUpdate update) {
        // 1024: request ID changed
        if (update.changed(StubUpdate.REQUEST_ID) && update.after.requestId != null) {
            // This request is now assigned to this stub so need to update the request map
            stubIdByRequestId.put(update.after.requestId, update.stubId);
        }
        // 1: state changed
        if (update.changed(StubUpdate.STATE) && update.before.state.isOff() && update.after.state.isOn()) {
            // The stub has moved from the off state to the on state, so need to reset the invocation count
            writeService.updateStub(UpdateStubCommand.builder(update.stubId).invocationCountTotal(0).build());
        }
    }

    /**
     * Removes every request ID, current or obsolete, that points at the deleted stub.
     */
    @Override
    public void onStubDeleted(Stub stub) {
        // Remove references to the deleted stub from the stubIdByRequestId map
        stubIdByRequestId.values().removeAll(Collections.singleton(stub.id));
    }

    @Override
    public void onStubRequestCreated(StubRequest stubRequest) {
        // Do nothing, no metrics will be updated yet
    }

    @Override
    public void onStubRequestUpdated(StubRequestUpdate update) {
        if (!update.changed(132)) {
            // Ignore updates that do not affect metrics
        } else {
            String stubId = stubIdByRequestId.get(update.stubRequestId);
            if (stubId != null) {
                // Null when the request carries no samples.
                InvocationSample sampleChanged = Iterables.getLast(update.after.invocationSamples, null);
                // 128: invocation count changed
                if (sampleChanged != null || update.changed(StubRequestUpdate.INVOCATION_COUNT)) {
                    ImmutableList.Builder<InvocationSample> samples = ImmutableList.builder();
                    long now = System.currentTimeMillis();
                    // Start of the current sample interval. If SAMPLE_SIZE_IN_MS were 1000 and now
                    // were 12345, time would be 12000.
                    long time = now - (now % Stub.SAMPLE_SIZE_IN_MS);
                    boolean added = false;
                    Stub stub = readService.readStub(stubId);
                    for (Iterator<InvocationSample> it = stub.invocationSamples.iterator(); it.hasNext();) {
                        InvocationSample sample = it.next();
                        // Samples starting more than TOTAL_SAMPLE_SIZE_IN_MS before the current
                        // interval start are dropped.
                        if (sample.startTime < (time - Stub.TOTAL_SAMPLE_SIZE_IN_MS)) {
                            // Omit samples that are older than can be stored
                            continue;
                        }
                        // If the last sample was dropped as too old, this branch is never reached,
                        // and the changed sample is appended after the loop.
                        if (!it.hasNext()) {
                            // Last entry in the list, i.e. the current entry
                            if (sample.startTime == time && sample.instanceId.equals(update.after.instanceId)) {
                                // There is an existing entry for the current sample interval, do not add it in again
                            } else {
                                // The existing sample is for an earlier interval
                                samples.add(sample);
                            }
                            // Append the changed sample
                            if (sampleChanged != null) {
                                samples.add(sampleChanged);
                            }
                            added = true;
                            break;
                        }
                        samples.add(sample);
                    }
                    if (!added && sampleChanged != null) {
                        // Stub without samples before receiving a new sample
                        samples.add(sampleChanged);
                    }
                    UpdateStubCommand.Builder cmd = UpdateStubCommand.builder(stubId);
                    // Adds the request's delta, not its total, so several requests mapped to one
                    // stub accumulate. For example, stub total 40 plus a request going from 5 to 8
                    // gives 43.
                    cmd.invocationCountTotal(stub.invocationCountTotal + (update.after.invocationCountTotal - update.before.invocationCountTotal));
                    cmd.invocationSamples(samples.build());
                    writeService.updateStub(cmd.build());
                }
            }
        }
    }

    @Override
    public void onStubRequestDeleted(StubRequest stubRequest) {
        stubIdByRequestId.remove(stubRequest.id);
    }

}
