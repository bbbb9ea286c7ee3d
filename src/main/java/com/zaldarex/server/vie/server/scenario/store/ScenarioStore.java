package com.zaldarex.server.vie.server.scenario.store;

import com.google.common.collect.ImmutableSet;
import com.zaldarex.server.container.server.util.NotificationService;
import com.zaldarex.server.vie.server.CommandRejectedException;
import com.zaldarex.server.vie.server.VetoReason;
import com.zaldarex.server.vie.server.scenario.Scenario;

import java.util.Collection;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.Marker;
import org.slf4j.MarkerFactory;

/**
 * Provides an API to manipulate the scenarios managed by this server.
 *
 * <h3>Provides services</h3>
 * <ol>
 * <li>A directory service to browse scenarios</li>
 * <li>A means of creating and deleting scenarios</li>
 * <li>A means of updating scenarios</li>
 * <li>A veto framework to reject changes to the scenarios</li>
 * <li>An event mechanism to notify interested listeners about changes to the
 * scenarios</li>
 * </ol>
 *
 * <h3>Veto framework</h3>
 * Creating, updating and deleting a scenario can be vetoed by any registered
 * {@link ScenarioVetoListener}, in which case the change is not made.
 *
 * <h3>Event mechanism to notify interested listeners</h3>
 * Interested parties can register a {@link ScenarioStoreListener} to be told
 * about created, updated and deleted scenarios. The notifications are
 * dispatched asynchronously through the notification service.
 */
public class ScenarioStore {

	private static final Logger logger = LoggerFactory.getLogger(ScenarioStore.class);
	/**
	 * Write log entries carry this marker so logging configuration can pick out changes that
	 * reached the persistent store. Veto messages are logged without it.
	 */
	private static final Marker writeMarker = MarkerFactory.getMarker("persistent-store-write");
	
	private final ScenarioPersistenceStrategy persistenceStrategy;
	/**
	 * Veto listeners are asked synchronously on the caller's thread before any write. Store
	 * listeners below are only told through the notification service after a write has returned.
	 */
	private final ScenarioVetoListener.Delegate vetoers = new ScenarioVetoListener.Delegate();
	private final ScenarioStoreListener.FairDelegate listeners;

	/**
	 * Constructs the scenario model using the given persistence strategy, and
	 * the notification service to deliver asynchronous scenario model change
	 * events.
	 *
	 * @param persistenceStrategy the persistence strategy
	 * @param notificationService the notification service to use to deliver
	 * asynchronous scenario change events
	 */
	public ScenarioStore(
		final ScenarioPersistenceStrategy persistenceStrategy,
		final NotificationService notificationService) {
		this.persistenceStrategy = persistenceStrategy;
		listeners = new ScenarioStoreListener.FairDelegate(notificationService);
	}

	/**
	 * Creates a new scenario:
	 * <ol>
	 * <li>rejects the request if {@link ScenarioVetoListener creation of a new
	 * scenario} is vetoed by anyone</li>
	 * <li>creates the scenario in the underlying persistent store</li>
	 * <li>notifies any listeners of the created scenario</li>
	 * </ol>
	 *
	 * @param cmd the description of the scenario to create
	 * @param override any reasons that should be overridden
	 * @return the scenario as returned by the persistent store
	 * @throws CommandRejectedException with COMMAND_VETOED if veto was given to
	 * this operation
	 */
    public Scenario createScenario(
            final CreateScenarioCommand cmd,
            final VetoReason... override) {
		// ImmutableSet.copyOf rejects null elements, so a null override fails here with a
		// NullPointerException before any listener is asked. No overrides gives an empty set.
		Set<VetoReason> vetos = vetoers.vetoScenarioCreate(cmd, ImmutableSet.copyOf(override));
		// Any reason left once the overrides are removed blocks the command: nothing is written
		// and no event is sent.
		if (!vetos.isEmpty()) {
            logger.info("Vetoing creation of scenario {} because of {}", cmd.id, vetos);
			throw new CommandRejectedException(
				CommandRejectedException.Code.COMMAND_VETOED,
				vetos);
		}

		// If the persistence strategy throws, the exception propagates before logging and
		// notification, so listeners only hear of writes that returned.
		Scenario created = persistenceStrategy.createScenario(cmd);
        logger.info( writeMarker, "Scenario created: {}", created);

		// Listeners receive the scenario returned by the store, not the command that described it.
		listeners.onScenarioCreated(created);
		return created;
	}

    /**
     * Modifies properties of the given scenario:
     * <ol>
     * <li>rejects the request if {@link ScenarioVetoListener modifying the
     * scenario properties} is vetoed by anyone</li>
     * <li>updates the scenario in the underlying persistent store</li>
     * <li>notifies any listeners of the update if the scenario changed</li>
     * </ol>
     *
     * @param cmd the identifier of the scenario to be updated and the changes
     * to be applied
     * @param revision the revision of the scenario that should be updated
     * @param override any reasons that should be overridden
     * @return the update as returned by the persistent store
     * @throws CommandRejectedException with COMMAND_VETOED if veto was given to
     * this operation
     */
	public ScenarioUpdate updateScenario(
		final UpdateScenarioCommand cmd,
		final String revision,
		final VetoReason... override) {
		Set<VetoReason> vetos = vetoers.vetoScenarioUpdate(cmd, ImmutableSet.copyOf(override));
		if (!vetos.isEmpty()) {
            logger.info("Vetoing update of scenario {} because of {}", cmd.scenarioId, vetos);
			throw new CommandRejectedException(
				CommandRejectedException.Code.COMMAND_VETOED,
				vetos);
		}

		ScenarioUpdate update = persistenceStrategy.updateScenario(cmd, revision);
		// This compares object identity, not equals. The write log entry and the event are skipped
		// only when the strategy hands back the same instance for both snapshots.
		if (update.before != update.after) {
			logger.info( writeMarker, "Scenario updated: {}", update);
			listeners.onScenarioUpdated(update);
		}
		return update;
	}

	/**
	 * Deletes the scenario:
	 * <ol>
	 * <li>rejects the request if {@link ScenarioVetoListener deletion of
	 * scenarios} is vetoed by anyone</li>
	 * <li>deletes the scenario from the underlying persistent store</li>
	 * <li>notifies any listeners of the deleted scenario</li>
	 * </ol>
	 *
	 * @param scenarioId the identifier of the scenario to be deleted
	 * @param revision the scenario revision
	 * @param override any reasons that should be ignored
	 * @return the snapshot of the scenario that was deleted
	 * @throws CommandRejectedException with COMMAND_VETOED if veto was given to
	 * this operation
	 */
	public Scenario deleteScenario(
		final String scenarioId,
		final String revision,
		final VetoReason... override) {
		Set<VetoReason> vetos = vetoers.vetoScenarioDelete(scenarioId, ImmutableSet.copyOf(override));
		if (!vetos.isEmpty()) {
            logger.info("Vetoing deletion of scenario {} because of {}", scenarioId, vetos);
			throw new CommandRejectedException(
				CommandRejectedException.Code.COMMAND_VETOED,
				vetos);
		}

		Scenario deleted = persistenceStrategy.deleteScenario(scenarioId, revision);
		logger.info(writeMarker, "Scenario deleted: {}", deleted);

		// Notification follows the write and carries the snapshot the store returned as deleted.
		listeners.onScenarioDeleted(deleted);
		return deleted;
	}

	/**
	 * Reads the scenario with the given identifier.
	 *
	 * @param scenarioId the scenario identifier
	 * @return the scenario as read from the persistent store
	 */
	public Scenario readScenario(final String scenarioId) {
		return persistenceStrategy.readScenario(scenarioId);
	}

	/**
	 * Reads the requested scenarios.
	 *
	 * @param ids the identifiers of the scenarios to read
	 * @return the scenarios as read from the persistent store
	 */
	public Set<Scenario> readScenarios(final Collection<? extends String> ids) {
		return persistenceStrategy.readScenarios(ids);
	}

	/**
	 * Reads all known scenarios.
	 *
	 * @return the scenarios known to this store
	 */
	public Set<Scenario> readScenarios() {
		return persistenceStrategy.readScenarios();
	}

	/**
	 * Registers another component for asynchronous scenario model event
	 * notifications.
	 *
	 * @param listener the listener to be added or null
	 */
	public void addListener(final ScenarioStoreListener listener) {
		listeners.addListener(listener);
	}

	/**
	 * Unregisters the given listener for asynchronous scenario model
	 * notifications.
	 *
	 * @param listener the listener to be removed or null
	 */
	public void removeListener(final ScenarioStoreListener listener) {
		listeners.removeListener(listener);
	}

	/**
	 * Registers another component for scenario model modification requests.
	 * These can be rejected by any of the listeners by returning veto reasons.
	 * The listeners will be called in the order they were registered.
	 *
	 * @param listener the listener to be added or null
	 */
	public void addListener(final ScenarioVetoListener listener) {
		vetoers.addListener(listener);
	}

	/**
	 * Unregisters the given listener for requests to modify a scenario.
	 *
	 * @param listener the listener to be removed or null
	 */
	public void removeListener(final ScenarioVetoListener listener) {
		vetoers.removeListener(listener);
	}

}
