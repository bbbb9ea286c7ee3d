/*
 * Records stub lifecycle events as activity entries on each stub. At construction it registers
 * itself as a listener on the stub store. It then writes a state entry to each stored stub whose
 * recent activity holds no state change. Create and update events turn the stub's state into an
 * activity type through a fixed map. Updates also add switch-on or switch-off entries and a
 * reconfigured entry, all written through the write service.
 */
package com.zaldarex.server.vie.server.stub;

import com.google.common.collect.BiMap;
import com.google.common.collect.ImmutableBiMap;
import com.google.common.collect.Iterables;
import com.zaldarex.server.container.server.context.ThreadContextService;
import com.zaldarex.server.vie.server.Activity;
import com.zaldarex.server.vie.server.stub.cmd.UpdateStubCommand;
import com.zaldarex.server.vie.server.stub.request.StubRequest;
import com.zaldarex.server.vie.server.stub.request.StubRequestUpdate;
import com.zaldarex.server.vie.server.stub.request.store.StubRequestStoreListener;
import com.zaldarex.server.vie.server.stub.store.StubStore;
import com.zaldarex.server.vie.server.stub.store.StubStoreListener;
import com.zaldarex.server.vie.server.stub.store.StubUpdate;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class StubActivityService implements StubStoreListener, StubRequestStoreListener {

	private final static Logger logger = LoggerFactory.getLogger(StubActivityService.class);

	/**
	 * A state missing from this map looks up as null, and every caller then skips the state entry.
	 */
	private static final BiMap<StubState, Activity.Type> activityByState;

	private StubWriteService writeService;

	static {
		ImmutableBiMap.Builder<StubState, Activity.Type> map = ImmutableBiMap.builder();
		map.put(StubState.WAITING, Activity.Type.STUB_WAITING);
		map.put(StubState.STARTING, Activity.Type.STUB_STARTING);
		map.put(StubState.RUNNING, Activity.Type.STUB_RUNNING);
		map.put(StubState.RECONFIGURING, Activity.Type.STUB_RECONFIGURING);
		map.put(StubState.BROKEN, Activity.Type.STUB_BROKEN);
		map.put(StubState.REPAIRING, Activity.Type.STUB_REPAIRING);
		map.put(StubState.STOPPING, Activity.Type.STUB_STOPPING);
		map.put(StubState.STOPPED, Activity.Type.STUB_STOPPED);
		activityByState = map.build();
	}

	public StubActivityService(StubStore store, StubWriteService writeService) {
		this.writeService = writeService;
		store.addListener(this);

		// Add a state activity to any stub that has no state change in its activity.
		int fixed = 0;
		for (Stub stub : store.readStubs()) {
			// Stubs that already hold any state-change entry are skipped, so running this again at
			// a later startup adds nothing to them.
			if (Iterables.any(stub.recentActivity, Activity.IS_STATE_CHANGE)) {
				continue;
			}
			Activity.Type type = activityByState.get(stub.state);
			if (type == null) {
				continue;
			}
			writeService.updateStub(UpdateStubCommand.builder(stub.id).activity(Activity.now(type)).build());
			fixed++;
		}
		// Logs only when at least one stub was written; for example, three stubs lacking a state
		// entry give "Fixed 3 stubs".
		if (fixed > 0) {
			logger.warn("Fixed {} stubs with an initial state change in their activity", fixed);
		}
	}

	@Override
	public void onStubCreated(Stub stub) {
		Activity.Type type = activityByState.get(stub.state);
		if (type != null) {
			UpdateStubCommand.Builder cmd = UpdateStubCommand.builder(stub.id);
			cmd.activity(new Activity(type, System.currentTimeMillis()));
			writeService.updateStub(cmd.build());
		}
	}

	@Override
	public void onStubUpdated(StubUpdate update) {
		// May be null and is passed unchanged into each Activity.
		String user = ThreadContextService.currentUserOrNull();
		// One timestamp is shared so that every entry produced by this update carries the same
		// time.
		Long time = System.currentTimeMillis();
		List<Activity> newActivity = new ArrayList<>();

		// state changed
		if (update.changed(StubUpdate.STATE)) {

			// Switch entries are added only when the state crosses between off and on, and ahead
			// of the state entry. A change between two on states adds just the state entry.
			if (update.before.state.isOff() && update.after.state.isOn()) {
				newActivity.add(new Activity(Activity.Type.STUB_SWITCHED_ON, time, user));
			} else if (update.before.state.isOn() && update.after.state.isOff()) {
				newActivity.add(new Activity(Activity.Type.STUB_SWITCHED_OFF, time, user));
			}

			Activity.Type type = activityByState.get(update.after.state);
			if (type != null) {
				newActivity.add(new Activity(type, time, user));
			}
		}

		// configuration changed
		if (update.changed(StubUpdate.CONFIGURATION)) {
			newActivity.add(new Activity(Activity.Type.STUB_RECONFIGURED, time, user));
		}

		// All entries go out in one command. Nothing is written when neither state nor
		// configuration changed.
		if (!newActivity.isEmpty()) {
			UpdateStubCommand.Builder cmd = UpdateStubCommand.builder(update.stubId);
			cmd.activity(newActivity);
			writeService.updateStub(cmd.build());
		}
	}

	/**
	 * Empty handlers satisfy the listener interfaces, so deletions and stub request events leave
	 * no activity.
	 */
	@Override
	public void onStubDeleted(Stub stub) {
	}

	@Override
	public void onStubRequestCreated(StubRequest stubRequest) {
	}

	@Override
	public void onStubRequestUpdated(StubRequestUpdate update) {
	}

	@Override
	public void onStubRequestDeleted(StubRequest stubRequest) {
	}

}
