/*
 * Entry point for writing and reading stub requests. Each write first asks the registered veto
 * listeners, then persists through the injected strategy only if no reasons remain, and finally
 * queues notifications for store listeners. A vetoed write throws CommandRejectedException with
 * code COMMAND_VETOED and the remaining reasons, and nothing is persisted or announced. Callers
 * may pass VetoReason values as overrides so that those particular objections are ignored. Reads
 * go straight to the persistence strategy, with no vetoes and no notifications.
 */
package com.zaldarex.server.vie.server.stub.request.store;

import com.google.common.collect.ImmutableSet;
import com.zaldarex.server.container.server.util.NotificationService;
import com.zaldarex.server.vie.server.CommandRejectedException;
import com.zaldarex.server.vie.server.VetoReason;
import com.zaldarex.server.vie.server.stub.request.StubRequest;
import com.zaldarex.server.vie.server.stub.request.StubRequestUpdate;

import java.util.Collection;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StubRequestStore {

	private static final Logger logger = LoggerFactory.getLogger(StubRequestStore.class);

	/**
	 * Vetoers run synchronously on the caller's thread, while store listeners are reached through
	 * the notification service.
	 */
	private final StubRequestVetoListener.Delegate vetoers = new StubRequestVetoListener.Delegate();
	private final StubRequestStoreListener.FairDelegate listeners;
	private StubRequestPersistenceStrategy persistenceStrategy;

	public StubRequestStore(StubRequestPersistenceStrategy persistenceStrategy,
			NotificationService notificationService) {
		this.persistenceStrategy = persistenceStrategy;
		this.listeners = new StubRequestStoreListener.FairDelegate(notificationService);
	}

	public StubRequest create(final CreateStubRequestCommand cmd, final VetoReason... override) {
		// With no overrides the varargs array is empty and so is the set; a null element makes
		// ImmutableSet.copyOf throw NullPointerException.
		final Set<VetoReason> vetos = vetoers.vetoStubRequestCreate(cmd, ImmutableSet.copyOf(override));
		if (!vetos.isEmpty()) {
			logger.info("Vetoing creation of stub request {} because of {}", cmd.id, vetos);
			throw new CommandRejectedException(CommandRejectedException.Code.COMMAND_VETOED, vetos);
		}
		// Listeners are told only after persistence returns, so if the strategy throws, no
		// creation event goes out.
		final StubRequest created = persistenceStrategy.create(cmd);
		logger.info("Stub Request created: {}", created);
		listeners.onStubRequestCreated(created);
		return created;
	}

	/**
	 * The revision is passed unchanged to the persistence strategy; vetoers see only the command.
	 */
	public StubRequestUpdate update(final UpdateStubRequestCommand cmd, final String revision, final VetoReason... override) {
		final Set<VetoReason> vetos = vetoers.vetoStubRequestUpdate(cmd, ImmutableSet.copyOf(override));
		if (!vetos.isEmpty()) {
			logger.info("Vetoing update of stub request {} because of {}", cmd.id, vetos);
			throw new CommandRejectedException(CommandRejectedException.Code.COMMAND_VETOED, vetos);
		}
		final StubRequestUpdate update = persistenceStrategy.update(cmd, revision);
		// This is a reference comparison, not equals: listeners are notified only when the
		// strategy returns distinct before and after objects, so an update whose result reuses one
		// instance is neither logged nor published.
		if (update.before != update.after) {
			// The guard skips building the summary string when debug logging is off.
			if (logger.isDebugEnabled()) {
				logger.debug("Stub Request {} updated: {}", update.stubRequestId, update.toSummaryString());
			}
			listeners.onStubRequestUpdated(update);
		}
		// The update is returned to the caller even when no notification was sent.
		return update;
	}

	public StubRequest read(String id) {
		return persistenceStrategy.read(id);
	}

	public Set<StubRequest> read(final Collection<? extends String> ids) {
		return persistenceStrategy.read(ids);
	}

	public Set<StubRequest> readAll() {
		return persistenceStrategy.readAll();
	}

	public StubRequest delete(String id, final String revision, final VetoReason... override) {
		// Delete vetoers receive only the id; the revision is not part of the veto decision.
		final Set<VetoReason> vetos = vetoers.vetoStubRequestDelete(id, ImmutableSet.copyOf(override));
		if (!vetos.isEmpty()) {
			logger.info("Vetoing deletion of stub request {} because of {}", id, vetos);
			throw new CommandRejectedException(CommandRejectedException.Code.COMMAND_VETOED, vetos);
		}
		final StubRequest deleted = persistenceStrategy.delete(id, revision);
		logger.info("Stub Request deleted: {}", deleted);
		listeners.onStubRequestDeleted(deleted);
		return deleted;
	}

	public void addListener(final StubRequestStoreListener listener) {
		listeners.addListener(listener);
	}

	public void removeListener(final StubRequestStoreListener listener) {
		listeners.removeListener(listener);
	}

	/**
	 * These overloads register with the veto chain instead of the notification listeners, chosen
	 * by the argument's type.
	 */
	public void addListener(final StubRequestVetoListener listener) {
		vetoers.addListener(listener);
	}

	public void removeListener(final StubRequestVetoListener listener) {
		vetoers.removeListener(listener);
	}
}
