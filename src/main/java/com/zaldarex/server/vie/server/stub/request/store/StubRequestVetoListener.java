/*
 * Lets other components object to creating, updating or deleting a stub request by returning
 * VetoReason values; an empty set means no objection. Delegate asks its listeners synchronously,
 * in registration order. Each listener sees a read-only copy of the reasons gathered so far,
 * including the caller's overrides. The results are added up, the overrides are removed, and what
 * remains is returned as an unmodifiable set. Adapter objects to nothing.
 */
package com.zaldarex.server.vie.server.stub.request.store;

import com.zaldarex.server.vie.server.VetoReason;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public interface StubRequestVetoListener {

	/**
	 * Shared empty, immutable set for listeners that have no objection.
	 */
	static final Set<VetoReason> NONE = Collections.emptySet();

	Set<VetoReason> vetoStubRequestCreate(final CreateStubRequestCommand cmd, final Set<VetoReason> overrides);

	Set<VetoReason> vetoStubRequestUpdate(final UpdateStubRequestCommand cmd, final Set<VetoReason> overrides);

	Set<VetoReason> vetoStubRequestDelete(final String stubRequestId, final Set<VetoReason> overrides);

	/**
	 * Subclass this and override only the operations you want to veto.
	 */
	static class Adapter implements StubRequestVetoListener {
		@Override
		public Set<VetoReason> vetoStubRequestCreate(final CreateStubRequestCommand cmd, final Set<VetoReason> overrides) {
			return NONE;
		}

		@Override
		public Set<VetoReason> vetoStubRequestUpdate(final UpdateStubRequestCommand cmd, final Set<VetoReason> overrides) {
			return NONE;
		}

		@Override
		public Set<VetoReason> vetoStubRequestDelete(final String stubRequestId, final Set<VetoReason> overrides) {
			return NONE;
		}
	}

	static class Delegate implements StubRequestVetoListener {

		private static final Logger logger = LoggerFactory.getLogger(Delegate.class);

		private final List<StubRequestVetoListener> delegates = new CopyOnWriteArrayList<>();

		public void addListener(final StubRequestVetoListener listener) {
			if (listener != null) {
				delegates.add(listener);
			}
		}

		public void removeListener(final StubRequestVetoListener listener) {
			if (listener != null) {
				delegates.remove(listener);
			}
		}

		@Override
		public Set<VetoReason> vetoStubRequestCreate(final CreateStubRequestCommand cmd, final Set<VetoReason> overrides) {
			// The set starts with the overrides, so listeners can see what the caller already
			// waived. For example, with overrides {A}, listener one returns {A, B} and listener
			// two returns {}; after removeAll the result is {B}, so the store rejects the command.
			Set<VetoReason> reasons = new HashSet<>(overrides);
			for (final StubRequestVetoListener listener : delegates) {
				try {
					// A listener that returns null makes addAll throw NullPointerException, which
					// the catch below logs, so that listener's vote is dropped.
					reasons.addAll(listener.vetoStubRequestCreate(cmd, Collections.unmodifiableSet(reasons)));
				} catch (RuntimeException ex) {
					// A listener that throws counts as having no objection, and the remaining
					// listeners are still asked.
					logger.error("{} failed when notified", listener.getClass().getName(), ex);
				}
			}
			// Removing the overrides last means no listener can block a command with a reason the
			// caller waived, even if it returns that reason itself.
			reasons.removeAll(overrides);
			return Collections.unmodifiableSet(reasons);
		}

		@Override
		public Set<VetoReason> vetoStubRequestUpdate(final UpdateStubRequestCommand cmd, final Set<VetoReason> overrides) {
			Set<VetoReason> reasons = new HashSet<>(overrides);
			for (final StubRequestVetoListener listener : delegates) {
				try {
					reasons.addAll(listener.vetoStubRequestUpdate(cmd, Collections.unmodifiableSet(reasons)));
				} catch (RuntimeException ex) {
					logger.error("{} failed when notified", listener.getClass().getName(), ex);
				}
			}
			reasons.removeAll(overrides);
			return Collections.unmodifiableSet(reasons);
		}

		@Override
		public Set<VetoReason> vetoStubRequestDelete(final String stubRequestId, final Set<VetoReason> overrides) {
			// The delete check has no command, only the stub request id.
			Set<VetoReason> reasons = new HashSet<>(overrides);
			for (final StubRequestVetoListener listener : delegates) {
				try {
					reasons.addAll(listener.vetoStubRequestDelete(stubRequestId, Collections.unmodifiableSet(reasons)));
				} catch (RuntimeException ex) {
					logger.error("{} failed when notified", listener.getClass().getName(), ex);
				}
			}
			reasons.removeAll(overrides);
			return Collections.unmodifiableSet(reasons);
		}
	}
}
