package com.zaldarex.server.vie.server.scenario.store;

import com.zaldarex.server.vie.server.VetoReason;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Hook to receive requests for veto on modifications to the
 * set of scenarios.
 * <p>
 * Listeners return the reasons for which an operation should be denied;
 * an empty set allows the operation.
 *
 */
public interface ScenarioVetoListener {
	/**
	 * A shared immutable empty set, returned by listeners that allow an operation.
	 */
	Set<VetoReason> NONE = Collections.emptySet();

	/**
	 * Request a veto of the creation of a new scenario.
	 *
	 * @param creating the partial scenario prior to construction
	 * @param overrides reasons that have been explicitly overridden and should be ignored
	 * @return any reasons to deny the operation
	 */
	Set<VetoReason> vetoScenarioCreate(
		CreateScenarioCommand creating,
		Set<VetoReason> overrides);

	/**
	 * Request a veto of the updating of an existing scenario.
	 *
	 * @param updating the partial scenario
	 * @param overrides reasons that have been explicitly overridden and should be ignored
	 * @return any reasons to deny the operation
	 */
	Set<VetoReason> vetoScenarioUpdate(
		UpdateScenarioCommand updating,
		Set<VetoReason> overrides);

	/**
	 * Request a veto of the deletion of a scenario.
	 *
	 * @param scenarioId the id of the scenario that may be deleted
	 * @param overrides reasons that have been explicitly overridden and should be ignored
	 * @return any reasons to deny the operation
	 */
	Set<VetoReason> vetoScenarioDelete(
		String scenarioId,
		Set<VetoReason> overrides);

	/**
	 * A do-nothing implementation that never vetoes.
	 *
	 */
	public static class Adapter
		implements ScenarioVetoListener {

		@Override
		public Set<VetoReason> vetoScenarioCreate(
			final CreateScenarioCommand creating,
			final Set<VetoReason> overrides) {

			return NONE;
		}

		@Override
		public Set<VetoReason> vetoScenarioUpdate(
			final UpdateScenarioCommand updating,
			final Set<VetoReason> overrides) {

			return NONE;
		}

		@Override
		public Set<VetoReason> vetoScenarioDelete(
			String scenarioId,
			Set<VetoReason> overrides) {

			return NONE;
		}
	}

	/**
	 * Delegates scenario veto requests to each listener in registration order
	 * and collects their reasons, leaving out the overridden ones. A listener
	 * that fails is logged and otherwise ignored.
	 *
	 */
	public static class Delegate
		implements ScenarioVetoListener {

		private final static Logger logger = LoggerFactory.getLogger(Delegate.class);

		/**
		 * Copy-on-write, so a listener added or removed during a veto round does not disturb that
		 * round.
		 */
		private final List<ScenarioVetoListener> delegates = new CopyOnWriteArrayList<ScenarioVetoListener>();

		public void addListener(final ScenarioVetoListener listener) {
			if (listener != null) {
				delegates.add(listener);
			}
		}

		public void removeListener(final ScenarioVetoListener listener) {
			if (listener != null) {
				delegates.remove(listener);
			}
		}

		@Override
		public Set<VetoReason> vetoScenarioCreate(
			final CreateScenarioCommand creating,
			final Set<VetoReason> overrides) {

			// Seeded with the overrides, so each listener sees, read-only, the overrides plus
			// every reason gathered from earlier listeners.
			Set<VetoReason> reasons = new HashSet<VetoReason>(overrides);
			for (final ScenarioVetoListener listener : delegates) {
				try {
					// A listener that returns null makes addAll throw a NullPointerException,
					// which is caught below like any RuntimeException. A failing listener
					// therefore adds no reasons and does not block the operation.
					reasons.addAll(listener.vetoScenarioCreate(creating, Collections.unmodifiableSet(reasons)));
				} catch (RuntimeException ex) {
					logger.error("{} failed when notified", listener.getClass().getName(), ex);
				}
			}

			// Overrides are removed last, so an overridden reason is dropped even when a listener
			// returns it. E.g. overrides {R1} with listeners returning {R2} and {R1}: the
			// collected set is {R1, R2} and the result is {R2}.
			reasons.removeAll(overrides);
			return Collections.unmodifiableSet(reasons);
		}

		@Override
		public Set<VetoReason> vetoScenarioUpdate(
			final UpdateScenarioCommand updating,
			final Set<VetoReason> overrides) {

			Set<VetoReason> reasons = new HashSet<VetoReason>(overrides);
			for (final ScenarioVetoListener listener : delegates) {
				try {
					reasons.addAll(listener.vetoScenarioUpdate(updating, Collections.unmodifiableSet(reasons)));
				} catch (RuntimeException ex) {
					logger.error("{} failed when notified", listener.getClass().getName(), ex);
				}
			}
			// Same seeding and override rule as for creation.
			reasons.removeAll(overrides);
			return Collections.unmodifiableSet(reasons);
		}

		@Override
		public Set<VetoReason> vetoScenarioDelete(
			final String scenarioId,
			final Set<VetoReason> overrides) {

			Set<VetoReason> reasons = new HashSet<VetoReason>(overrides);
			for (final ScenarioVetoListener listener : delegates) {
				try {
					reasons.addAll(listener.vetoScenarioDelete(scenarioId, Collections.unmodifiableSet(reasons)));
				} catch (RuntimeException ex) {
					logger.error("{} failed when notified", listener.getClass().getName(), ex);
				}
			}

			reasons.removeAll(overrides);
			return Collections.unmodifiableSet(reasons);
		}

	}

}
