/*
 * Defines three hooks consulted before a stub is created, updated or deleted. Each returns the
 * reasons it objects, given the reasons the caller has chosen to override. Adapter never objects.
 * Delegate asks every registered listener in turn, accumulates their reasons and returns what
 * remains once the overrides are removed. StubStore treats a non-empty result as a rejection.
 */
package com.zaldarex.server.vie.server.stub.store;

import com.zaldarex.server.vie.server.VetoReason;
import com.zaldarex.server.vie.server.stub.cmd.CreateStubCommand;
import com.zaldarex.server.vie.server.stub.cmd.UpdateStubCommand;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Used to register interest in stub events that have not yet occurred. Their sole power is VETO. When called
 * all interested parties (listeners) will be notified, but some may veto the event.
 */
public interface StubVetoListener {
    /**
     * Shared empty set meaning no objection; it is immutable, so callers must not add to it.
     */
    final static Set<VetoReason> NONE = Collections.emptySet();

    Set<VetoReason> vetoStubCreate(CreateStubCommand cmd, Set<VetoReason> overrides);

    Set<VetoReason> vetoStubUpdate(UpdateStubCommand cmd, final Set<VetoReason> overrides);

    Set<VetoReason> vetoStubDelete(final String stubId, Set<VetoReason> overrides);


    public static class Adapter implements StubVetoListener {
        @Override
        public Set<VetoReason> vetoStubCreate(final CreateStubCommand cmd, final Set<VetoReason> overrides) {
            return NONE;
        }

        @Override
        public Set<VetoReason> vetoStubUpdate(final UpdateStubCommand cmd, final Set<VetoReason> overrides) {
            return NONE;
        }

        @Override
        public Set<VetoReason> vetoStubDelete(final String stubId, final Set<VetoReason> overrides) {
            return NONE;
        }
    }

    /**
     * Combines veto processing across all the registered StubVetoListeners.
     */
    class Delegate implements StubVetoListener {
        private final static Logger logger = LoggerFactory.getLogger(Delegate.class);
        /**
         * Copy-on-write, so registration may change while a veto round is running; registration
         * order decides what each later listener sees.
         */
        private final List<StubVetoListener> delegates = new CopyOnWriteArrayList<>();

        public void addListener(final StubVetoListener listener) {
            if (listener != null) {
                delegates.add(listener);
            }
        }

        public void removeListener(final StubVetoListener listener) {
            if (listener != null) {
                delegates.remove(listener);
            }
        }

        @Override
        public Set<VetoReason> vetoStubCreate(final CreateStubCommand cmd, final Set<VetoReason> overrides) {
            // The working set starts with the overrides, and each listener receives a read-only
            // view of it, so it sees the overrides plus every reason added by earlier listeners.
            // Example: with overrides {A}, the first listener returns {A, B}, the second sees {A,
            // B} and returns {C}, and reasons become {A, B, C}.
            Set<VetoReason> reasons = new HashSet<>(overrides);
            for (StubVetoListener listener : delegates) {
                try {
                    reasons.addAll(listener.vetoStubCreate(cmd, Collections.unmodifiableSet(reasons)));
                } catch (RuntimeException ex) {
                    // A listener that throws contributes no reasons and the round continues, so
                    // its failure alone does not block the command.
                    logger.error("{} failed when notified", listener.getClass().getName(), ex);
                }
            }
            // Removing the overrides last drops any override a listener re-raised, so the example
            // ends as {B, C}. An empty result lets the operation proceed.
            reasons.removeAll(overrides);
            return Collections.unmodifiableSet(reasons);
        }

        @Override
        public Set<VetoReason> vetoStubUpdate(final UpdateStubCommand cmd, final Set<VetoReason> overrides) {
            // Same accumulation and override removal as for creation.
            Set<VetoReason> reasons = new HashSet<>(overrides);
            for (StubVetoListener listener : delegates) {
                try {
                    reasons.addAll(listener.vetoStubUpdate(cmd, Collections.unmodifiableSet(reasons)));
                } catch (RuntimeException ex) {
                    logger.error("{} failed when notified", listener.getClass().getName(), ex);
                }
            }
            reasons.removeAll(overrides);
            return Collections.unmodifiableSet(reasons);
        }

        @Override
        public Set<VetoReason> vetoStubDelete(final String stubId, final Set<VetoReason> overrides) {
            // Same rounds for deletion, with only the stub id available to listeners.
            Set<VetoReason> reasons = new HashSet<>(overrides);
            for (StubVetoListener listener : delegates) {
                try {
                    reasons.addAll(listener.vetoStubDelete(stubId, Collections.unmodifiableSet(reasons)));
                } catch (RuntimeException ex) {
                    logger.error("{} failed when notified", listener.getClass().getName(), ex);
                }
            }
            reasons.removeAll(overrides);
            return Collections.unmodifiableSet(reasons);
        }
    }

}
