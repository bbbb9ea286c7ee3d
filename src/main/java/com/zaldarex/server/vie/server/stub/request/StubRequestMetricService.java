/*
 * Records stub invocation counts on the owning stub request as 30-second samples kept for 30
 * minutes. An agent store listener receives changes to an instance's invocation count and maps the
 * instance id to its request id. It then writes the new total and sample list back through the
 * request store, using the request's current revision. A second listener, on the request store,
 * keeps the instance-to-request map current as requests are created, move to another instance or
 * are deleted, and fills it from existing requests when constructed.
 */
package com.zaldarex.server.vie.server.stub.request;

import com.google.common.collect.ImmutableList;
import com.zaldarex.server.vie.server.CommandRejectedException;
import com.zaldarex.server.vie.server.agent.alt.AgentStoreListener;
import com.zaldarex.server.vie.server.agent.alt.InMemoryAgentStore;
import com.zaldarex.server.vie.server.stub.request.store.StubRequestStore;
import com.zaldarex.server.vie.server.stub.request.store.StubRequestStoreListener;
import com.zaldarex.server.vie.server.stub.request.store.UpdateStubRequestCommand;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
/**
 * This service tracks invocation samples of stub requests
 *
 */
public class StubRequestMetricService {
    private static final Logger logger = LoggerFactory.getLogger(StubRequestMetricService.class);
    /**
     * Samples that start more than 30 minutes (1,800,000 ms) before the current bucket are
     * dropped.
     */
    public static final long TOTAL_SAMPLE_SIZE_IN_MS=TimeUnit.MINUTES.toMillis(30);
    /**
     * Width of one sample bucket: 30 seconds, or 30,000 ms. Bucket start times are multiples of
     * this.
     */
    public static final long SAMPLE_SIZE_IN_MS=TimeUnit.SECONDS.toMillis(30);
    
    private StubRequestStore requestStore;
    /**
     * Written only by StubRequestInstanceMetricTracker and read by StubRequestMetricTracker.
     */
    private Map<String, String> requestIdByInstanceId = new HashMap<String, String>();
    
	@Autowired
	public StubRequestMetricService(final InMemoryAgentStore agentStore, final StubRequestStore requestStore) {
		this.requestStore = requestStore;
		agentStore.addListener(new StubRequestMetricTracker());
		// Constructing this tracker fills requestIdByInstanceId from readAll before the tracker is
		// registered.
		requestStore.addListener(new StubRequestInstanceMetricTracker());
	}

	private class StubRequestMetricTracker extends AgentStoreListener.Adapter {
		@Override
		public void onStubInstanceUpdated(final AgentStoreListener.StubInstanceUpdate update) {
			//invocation count changed
			if(update.changed(AgentStoreListener.StubInstanceUpdate.INVOCATION_COUNT)) {
				final String requestId = requestIdByInstanceId.get(update.instanceId);
				// Example: a count that goes from 40 to 45 gives a delta of 5, which is added both
				// to the request's total and to the current sample.
				final int delta = update.after.invocationCount - update.before.invocationCount;
				StubRequest request = requestStore.read(requestId);
				// An instance with no matching stored request is ignored.
				if(request == null) {
				    return;
				}

				long now = System.currentTimeMillis();
				// Rounds down to the start of the bucket: at now = 95,000 ms, time = 90,000 ms.
				long time = now - (now % SAMPLE_SIZE_IN_MS);
				boolean added = false;
				ImmutableList.Builder<InvocationSample> list = ImmutableList.builder();
				
				// Samples that are too old are dropped, and earlier ones are copied unchanged.
				// Only the last kept sample can absorb the delta, and only when it has this bucket
				// and this instance; otherwise a new sample is appended after it.
				for(final Iterator<InvocationSample> it = request.invocationSamples.iterator(); it.hasNext();) {
					InvocationSample sample = it.next();
					if (sample.startTime < time - TOTAL_SAMPLE_SIZE_IN_MS){
						//drop old samples
						continue;
					}
					if (it.hasNext()) {
					    //not the last
					    list.add(sample);
					} else if (sample.startTime == time && sample.instanceId.equals(update.instanceId)) {
						list.add(new InvocationSample(time, update.instanceId, delta + sample.count));
						added = true;
						break;
					} else {
						//keep the last sample
					    list.add(sample);					    
						//add a new sample, and break
						list.add(new InvocationSample(time, update.instanceId, delta));
						added = true;
						break;
					}	
				}
				// Reached when the list was empty or its last sample was too old to keep, so the
				// delta starts a fresh sample.
				if(!added) {
				    list.add(new InvocationSample(time,update.instanceId, delta));
				}
				
				// Only the total and the samples are set. Fields left absent in the command keep
				// their stored values.
				final UpdateStubRequestCommand.Builder cmd = UpdateStubRequestCommand.builder(requestId);
				cmd.invocationCountTotal(request.invocationCountTotal + delta);
				cmd.invocationSamples(list.build());
				// A rejected update, for example after a concurrent revision change, is logged and
				// its delta is not applied.
				try {
					requestStore.update(cmd.build(), request.revision);
				} catch(CommandRejectedException ex) {
					logger.info("Failed to update stub invocation samples", ex);
				}
			 }	
		}

		@Override
		public void onDeploymentUpdated(final AgentStoreListener.DeploymentUpdate update) {
			// A deployment update is handled as a series of single instance updates, and each one
			// reads the request afresh.
			for(AgentStoreListener.StubInstanceUpdate stubUpdate : update.stubInstances) {
				 onStubInstanceUpdated(stubUpdate);
			}
		}
		
		
	}
	
    
    private class StubRequestInstanceMetricTracker implements StubRequestStoreListener {

        /**
         * Runs inside the outer constructor after requestStore is assigned, so readAll can be
         * called here.
         */
        private StubRequestInstanceMetricTracker(){
            //prepare current state
            for(StubRequest request : requestStore.readAll()){
                requestIdByInstanceId.put(request.instanceId, request.id);
            }
        }

		@Override
		public void onStubRequestCreated(StubRequest request) {
	        requestIdByInstanceId.put(request.instanceId, request.id);			
		}

		@Override
		public void onStubRequestUpdated(StubRequestUpdate update) {			
			//instance changed
			if(update.changed(StubRequestUpdate.INSTANCE)) {
				// The old instance key is removed first, so later counts from that instance no
				// longer reach this request.
				requestIdByInstanceId.remove(update.before.instanceId);
				requestIdByInstanceId.put(update.after.instanceId, update.stubRequestId);
			}
		}

		@Override
		public void onStubRequestDeleted(StubRequest request) {
            // After deletion, updates from this instance find no request id and are ignored.
            requestIdByInstanceId.remove(request.instanceId);			
		}
    }

    	
}
