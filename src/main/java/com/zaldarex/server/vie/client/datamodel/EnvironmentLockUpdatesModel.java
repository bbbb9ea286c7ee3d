package com.zaldarex.server.vie.client.datamodel;

import com.google.web.bindery.event.shared.EventBus;
import com.zaldarex.server.container.shared.datamodel.EnvironmentLockDetails;
import com.zaldarex.server.container.shared.datamodel.EnvironmentLockDetailsId;
import com.zaldarex.server.container.shared.datamodel.LogicalIdentifier;
import com.zaldarex.server.vie.client.events.EnvironmentLockStatusChangeEvent;
import com.zaldarex.server.vie.client.view.IEnvironmentLockUpdatesView.UnlockRequestState;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Tracks the unlock request state and the last known details for each environment lock. Every
 * state change fires an event when an event bus is present.
 */
public class EnvironmentLockUpdatesModel {
	private final Map<EnvironmentLockDetailsId, EnvironmentLockDetails> lockDetailsMap =
		new HashMap<EnvironmentLockDetailsId, EnvironmentLockDetails>();
	private final Map<EnvironmentLockDetailsId, UnlockRequestState> states = 
			new HashMap<EnvironmentLockDetailsId, UnlockRequestState>();
	private final EventBus eventBus;

	public EnvironmentLockUpdatesModel(EventBus eventBus) {
		this.eventBus = eventBus;
	}

	/**
	 * Sets the new state for the given environment lock details.
	 * 
	 * If the state is set to null the stored details for that lock are removed.
	 * 
	 * The given details are stored internally so they can be retrieved by {@link #getLastKnownDetails(EnvironmentLockDetailsId)}
	 */
	public void setState(EnvironmentLockDetails environmentLock, UnlockRequestState newUnlockRequestState) {
		EnvironmentLockDetailsId environmentLockId = environmentLock.getLogicalIdentifier();
		// Stored before delegating, so the event fired below carries these details.
		lockDetailsMap.put(environmentLockId, environmentLock);
		
		setState(environmentLockId, newUnlockRequestState);
	}

	/**
	 * Sets the new state for the environment lock detail with the given ID.
	 * 
	 * If the state is set to null the stored details for that lock are removed.
	 */
	public void setState(
			EnvironmentLockDetailsId environmentLockId,
			UnlockRequestState newUnlockRequestState) {
		
		// Read before any removal, so clearing a state still reports the last details in the
		// event.
		EnvironmentLockDetails environmentLock = lockDetailsMap.get(environmentLockId);
		// Captured before the overwrite so the event can report the transition.
		UnlockRequestState oldState = getState(environmentLockId);
	
		// A null state is stored as a null value. The id stays in getStates and maps to null.
		states.put(environmentLockId, newUnlockRequestState);
		
		if (newUnlockRequestState == null) {
			// clear out lock details for unlocked locks
			lockDetailsMap.remove(environmentLockId);
		}
		
		// With no event bus, state changes are recorded silently.
		if (eventBus != null) {
			eventBus.fireEvent(new EnvironmentLockStatusChangeEvent(environmentLockId, environmentLock, oldState, newUnlockRequestState));
		}
	}
	
	/**
	 * Returns the state of the given environment lock details
	 */
	public UnlockRequestState getState(EnvironmentLockDetails environmentLock) {
		if (null == environmentLock) {
			return null;
		}
		
		return getState(environmentLock.getLogicalIdentifier());
	}

	/**
	 * Returns the state of the environment lock identified by the given ID
	 */
	public UnlockRequestState getState(LogicalIdentifier<EnvironmentLockDetails> environmentLockId) {
		if (null == environmentLockId) {
			return null;
		}
		
		return states.get(environmentLockId);
	}
	
	/**
	 * Returns the last known environment lock details instance with the given ID
	 */
	public EnvironmentLockDetails getLastKnownDetails(EnvironmentLockDetailsId id) {
		if (null == id) {
			return null;
		}
		
		return lockDetailsMap.get(id);
	}
	
	/**
	 * Returns a map containing the states of the environment locks.
	 */
	public Map<EnvironmentLockDetailsId, UnlockRequestState> getStates() {
		// A read-only live view. It reflects later setState calls, and callers cannot modify it.
		return Collections.unmodifiableMap(states);
	}
	
	public EventBus getEventBus() {
		return eventBus;
	}
}
