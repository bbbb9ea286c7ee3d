package com.zaldarex.server.vie.server.stub.store;

import com.google.common.collect.ImmutableSet;
import com.zaldarex.server.container.server.util.NotificationService;
import com.zaldarex.server.vie.server.CommandRejectedException;
import com.zaldarex.server.vie.server.VetoReason;
import com.zaldarex.server.vie.server.stub.Stub;
import com.zaldarex.server.vie.server.stub.cmd.CreateStubCommand;
import com.zaldarex.server.vie.server.stub.cmd.UpdateStubCommand;

import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.Marker;
import org.slf4j.MarkerFactory;
import org.springframework.stereotype.Service;

/**
 * Operations on all of the stub objects contained in the Virtual Infrastructure.
 * When a stub operation occurs its veto-ability is notified to registered {@link StubVetoListener}s.
 * When not vetoed, the operation is persisted by a {@link StubPersistenceStrategy}.
 * When not vetoed and persisted, the operations will be distributed to registered {@link StubStoreListener}s.
 * <p>
 * A stub operation may be vetoed by any combination of these forces; so callers should consider passing
 * the vetoes to override to try and repair their vetoed attempt.
 * <p>
 * Callers may store and retrieve {@link Stub} objects via this class.
 */
@Service
public class StubStore {
    private final static Logger logger = LoggerFactory.getLogger(StubStore.class);
    /**
     * Tags each log line written after a successful persistent change, so store writes can be
     * filtered apart from veto and read logging.
     */
    private final static Marker writeMarker = MarkerFactory.getMarker("persistent-store-write");

    private final StubPersistenceStrategy persistenceStrategy;

    /**
     * Vetoers start empty and are only added through addListener; with none registered, every
     * command's result is just the overrides minus themselves, i.e. empty, so nothing is vetoed.
     */
    private final StubVetoListener.Delegate vetoers = new StubVetoListener.Delegate();
    private final StubStoreListener.FairDelegate listeners;

    public StubStore(final StubPersistenceStrategy persistenceStrategy, final NotificationService notificationService) {
        super();
        this.persistenceStrategy = persistenceStrategy;
        listeners = new StubStoreListener.FairDelegate(notificationService);
    }

    /**
     * Create a new stub.
     *
     * @param cmd      The command to execute.
     * @param override By default (no override) this command will be vetoed by any non-fatal exceptional condition.
     *                 Using this argument, the caller may specify vetoes that should be overridden, allowing the command
     *                 to execute at the caller's risk.
     * @return the newly created Stub.
     * @throws com.zaldarex.server.vie.server.CommandRejectedException when a problem precludes performing
     *                                                                 the requested operation.
     */
    public Stub createStub(final CreateStubCommand cmd, final VetoReason... override) {
        // The varargs become an immutable set, so duplicate overrides collapse, and calling with
        // no overrides passes an empty set. Guava's ImmutableSet rejects null elements, so a null
        // override throws here before any veto check.
        Set<VetoReason> vetos = vetoers.vetoStubCreate(cmd, ImmutableSet.copyOf(override));
        // Vetoes are checked before anything is persisted. A rejected command never reaches the
        // persistence strategy or the store listeners.
        if (!vetos.isEmpty()) {
            logger.debug("Vetoing creation of stub {} because of {}", cmd.id, vetos);
            throw new CommandRejectedException(CommandRejectedException.Code.COMMAND_VETOED, vetos);
        }
        // If persistence throws, the exception reaches the caller and no listener is notified.
        // Listeners only hear about changes that were stored.
        Stub created = persistenceStrategy.createStub(cmd);
        logger.debug(writeMarker, "Stub created: {}", created);
        // Each listener gets its own task on the notification service, so one failing listener
        // cannot stop the others being told.
        listeners.onStubCreated(created);
        return created;
    }

    /**
     * Update a stub.
     *
     * @param cmd      The command to execute.
     * @param override By default (no override) this command will be vetoed by any non-fatal exceptional condition.
     *                 Using this argument, the caller may specify vetoes that should be overridden, allowing the command
     *                 to execute at the caller's risk.
     * @return the details of the update.
     * @throws com.zaldarex.server.vie.server.CommandRejectedException when a problem precludes performing
     *                                                                 the requested operation.
     */
    public StubUpdate updateStub(final UpdateStubCommand cmd, final VetoReason... override) {
        Set<VetoReason> vetos = vetoers.vetoStubUpdate(cmd, ImmutableSet.copyOf(override));
        if (!vetos.isEmpty()) {
            logger.debug("Vetoing update of stub {} because of {}", cmd.stubId, vetos);
            throw new CommandRejectedException(CommandRejectedException.Code.COMMAND_VETOED, vetos);
        }
        StubUpdate update = persistenceStrategy.updateStub(cmd);
        // This is a reference comparison, not equals. Listeners hear about the update only when
        // the strategy returns a different Stub object for after than for before.
        if (update.before != update.after) {
            logger.debug(writeMarker, "Stub {} updated: {}", update.stubId, update.toSummaryString());
            listeners.onStubUpdated(update);
        } else {
            logger.info(writeMarker, "Stub {} can not be started because there is no agent found with maching tags ", update.stubId);
        }
        return update;
    }

    /**
     * Delete the given stub.
     *
     * @param stubId   the target stub id.
     * @param override By default (no override) this command will be vetoed by any non-fatal exceptional condition.
     *                 Using this argument, the caller may specify vetoes that should be overridden, allowing the command
     *                 to execute at the caller's risk.
     * @return the removed stub.
     * @throws com.zaldarex.server.vie.server.CommandRejectedException when a problem precludes performing
     *                                                                 the requested operation.
     */
    public Stub deleteStub(final String stubId, final VetoReason... override) {
        // Deletion is vetoed by id alone, because the stub is only looked up by the persistence
        // strategy after the vetoes pass.
        Set<VetoReason> vetos = vetoers.vetoStubDelete(stubId, ImmutableSet.copyOf(override));
        if (!vetos.isEmpty()) {
            logger.debug("Vetoing deletion of stub {} because of {}", stubId, vetos);
            throw new CommandRejectedException(CommandRejectedException.Code.COMMAND_VETOED, vetos);
        }
        Stub deleted = persistenceStrategy.deleteStub(stubId);
        logger.debug(writeMarker, "Stub deleted: {}", deleted);
        listeners.onStubDeleted(deleted);
        return deleted;
    }

    /**
     * Retrieves a single stub.
     *
     * @param stubId the target stub id.
     * @return the stub object.
     */
    public Stub readStub(final String stubId) {
        return persistenceStrategy.readStub(stubId);
    }

    /**
     * Retrieves multiples stubs.
     *
     * @param stubIds all the ids of the single stubs.
     * @return the stub objects found.
     */
    public Set<Stub> readStubs(final Set<? extends String> stubIds) {
        return persistenceStrategy.readStubs(stubIds);
    }

    /**
     * Retrieves multiples stubs that depends on some definitions.
     *
     * @param definitionIds all the ids of the definitions.
     * @return the stub objects found.
     */
    public Set<Stub> readStubsByDefinitionId(final Set<? extends String> definitionIds) {
        return persistenceStrategy.readStubsByDefinitionId(definitionIds);
    }

    /**
     * Returns every stored stub, with no filtering by id or definition.
     */
    public Set<Stub> readStubs() {
        return persistenceStrategy.readStubs();
    }

    /**
     * Add the listener that receives notifications for events that have already occurred.
     *
     * @param listener The client that accepts the notifications.
     */
    public void addListener(final StubStoreListener listener) {
        listeners.addListener(listener);
    }

    /**
     * Remove the listener.
     *
     * @param listener The client that needs no more notifications.
     */
    public void removeListener(final StubStoreListener listener) {
        listeners.removeListener(listener);
    }

    /**
     * Add the listener that receives notifications for events that are about to occur.
     * This listener has the power to veto these events.
     *
     * @param listener The client that accepts the notifications.
     */
    public void addListener(final StubVetoListener listener) {
        vetoers.addListener(listener);
    }

    /**
     * Remove the listener.
     *
     * @param listener The client that needs no more notifications.
     */
    public void removeListener(final StubVetoListener listener) {
        vetoers.removeListener(listener);
    }


}
