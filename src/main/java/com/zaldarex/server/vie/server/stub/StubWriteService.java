/*
 * Write operations on stubs, passed mostly straight to the stub store. Create, update and delete
 * delegate directly. Cloning reads a stub, builds a create command from it named "clone" with a
 * STUB_CLONED activity stamped with the current time and auto-delete on stop, and stores it. Batch
 * cloning skips ids that are rejected.
 */
package com.zaldarex.server.vie.server.stub;

import com.google.common.collect.ImmutableSet;
import com.zaldarex.server.vie.server.Activity;
import com.zaldarex.server.vie.server.CommandRejectedException;
import com.zaldarex.server.vie.server.VetoReason;
import com.zaldarex.server.vie.server.stub.cmd.CreateStubCommand;
import com.zaldarex.server.vie.server.stub.cmd.UpdateStubCommand;
import com.zaldarex.server.vie.server.stub.store.StubStore;

import java.util.Collection;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class StubWriteService {

    private static final Logger logger = LoggerFactory.getLogger(StubWriteService.class);

    private final StubStore stubStore;

    @Autowired
    public StubWriteService(final StubStore stubStore) {
        this.stubStore = stubStore;
    }

    public Stub createStub(final CreateStubCommand cmd) {
        return stubStore.createStub(cmd);
    }

    /**
     * Throws STUB_ID_DOES_NOT_EXIST when the store has no stub with this id.
     */
    public Stub cloneStub(final String stubId) {
        final Stub existing = stubStore.readStub(stubId);
        if (existing == null) {
            throw new CommandRejectedException(
                    CommandRejectedException.Code.STUB_ID_DOES_NOT_EXIST,
                    stubId);
        }
        final CreateStubCommand.Builder cmd = CreateStubCommand.builder();
        cmd.clone(existing);
        // The name, activity and auto-delete flag are set after the existing stub is copied into
        // the builder, so they are applied to the copy.
        cmd.name("clone");
        cmd.activity(new Activity(Activity.Type.STUB_CLONED, System.currentTimeMillis(), null));
        cmd.autoDeleteOnStop(true);
        return stubStore.createStub(cmd.build());
    }

    /**
     * Ids that fail with CommandRejectedException are logged and skipped, while any other
     * exception stops the batch. An empty collection gives an empty set.
     */
    public Set<Stub> cloneStubs(final Collection<? extends String> stubIds) {
        final ImmutableSet.Builder<Stub> clones = ImmutableSet.builder();
        for (final String stubId : stubIds) {
            try {
                clones.add(cloneStub(stubId));
            } catch (final CommandRejectedException ex) {
                logger.warn("Failed to clone stub {}", stubId, ex);
            }
        }
        return clones.build();
    }

    /**
     * Returns the stub as it is after the update, taken from the store's result.
     */
    public Stub updateStub(final UpdateStubCommand update) {
        return stubStore.updateStub(update).after;
    }

    /**
     * The veto reasons are passed on unchanged; a call with none passes an empty array.
     */
    public Stub deleteStub(final String stubId, final VetoReason... vetoReasons) {
        return stubStore.deleteStub(stubId, vetoReasons);
    }
}
