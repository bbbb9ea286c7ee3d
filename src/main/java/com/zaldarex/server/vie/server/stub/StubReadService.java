/*
 * Keeps in-memory indexes that map domain, environment name, stub definition, component and
 * operation to stub ids, plus sets of ids that are switched on or are not in a scenario. The
 * constructor fills these indexes from the store once. After that, a store listener keeps them
 * current on create, update and delete. Calls that read whole stubs go straight to the store. The
 * find methods answer from the indexes and return immutable snapshots, so a caller can hold the
 * result while the indexes keep changing.
 */
package com.zaldarex.server.vie.server.stub;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.SetMultimap;
import com.google.common.collect.Sets;
import com.zaldarex.server.vie.server.stub.store.StubStore;
import com.zaldarex.server.vie.server.stub.store.StubStoreListener;
import com.zaldarex.server.vie.server.stub.store.StubUpdate;

import java.util.HashSet;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class StubReadService {

    private static final Logger logger = LoggerFactory.getLogger(StubReadService.class);

    /**
     * Source of full Stub objects. The readStub and readStubs methods pass through to it and do
     * not use the indexes.
     */
    private final StubStore store;

    /**
     * In-memory indexes from key to stub ids. They are filled from the store at construction and
     * kept current by StubStoreObserver.
     */
    private final SetMultimap<Long, String> stubsByDomain = HashMultimap.create();
    private final SetMultimap<String, String> stubsByEnvironment = HashMultimap.create();
    private final SetMultimap<String, String> stubsByComponent = HashMultimap.create();
    private final SetMultimap<String, String> stubsByOperation = HashMultimap.create();
    private final SetMultimap<String, String> stubsByDefinition = HashMultimap.create();
    /**
     * Holds an id only while that stub's state reports isOn().
     */
    private final Set<String> stubsSwitchedOn = new HashSet<>();
    /**
     * Holds ids of stubs whose scenarioId is empty. Once a stub has been added, only deletion
     * removes it here.
     */
    private final Set<String> stubsNotInScenarios = new HashSet<>();

    @Autowired
    public StubReadService(final StubStore store) {
        this.store = store;
        // The listener is added before the initial indexing pass.
        this.store.addListener(new StubStoreObserver());

        // Each stub goes under exactly one domain, one environment and one definition key, and
        // under one key per component and per operation. The indexes are sets, so a stub seen both
        // by the listener and by this pass is still recorded only once.
        for (final Stub stub : store.readStubs()) {
            this.stubsByDomain.put(stub.domainId, stub.id);
            this.stubsByEnvironment.put(stub.environmentName, stub.id);
            this.stubsByDefinition.put(stub.stubDefinitionId, stub.id);
            for (final String componentId : stub.components) {
                this.stubsByComponent.put(componentId, stub.id);
            }
            for (final String operationId : stub.operations) {
                this.stubsByOperation.put(operationId, stub.id);
            }
            if (stub.state.isOn()) {
                this.stubsSwitchedOn.add(stub.id);
            }
            if (!stub.scenarioId.isPresent()) {
                this.stubsNotInScenarios.add(stub.id);
            }
        }

        // Each stub has exactly one environment name, so the entry count of this index equals the
        // number of stubs indexed.
        logger.debug("Indexed {} stub(s) from store", this.stubsByEnvironment.size());
    }

    /**
     * The store's answer is returned unchanged, with no index lookup.
     */
    public Stub readStub(final String stubId) {
        return store.readStub(stubId);
    }
    
    public Set<Stub> readStubs(final Set<? extends String> stubIds) {
        return store.readStubs(stubIds);
    }
    
    public Set<Stub> readStubs() {
        return store.readStubs();
    }

    /**
     * The find methods return copies, so later index changes do not show through to callers.
     */
    public Set<String> findStubsNotInScenarios() {
        return ImmutableSet.copyOf(stubsNotInScenarios);
    }

    /**
     * Environment names are not unique across domains, so the two indexes are intersected. For
     * example, "dev" = {s1, s2} and domain 1 = {s1, s3} give {s1}.
     */
    public Set<String> findStubsByEnvironment(final Long domainId, final String environmentName) {
        return Sets.intersection(
                stubsByEnvironment.get(environmentName),
                stubsByDomain.get(domainId)).immutableCopy();
    }

    /**
     * An unknown component id gives an empty set rather than null, because a Guava multimap's get
     * never returns null.
     */
    public Set<String> findStubsByComponent(final String componentId) {
        return ImmutableSet.copyOf(stubsByComponent.get(componentId));
    }

    public Set<String> findStubsByOperation(final String operationId) {
        return ImmutableSet.copyOf(stubsByOperation.get(operationId));
    }

    public Set<String> findStubsByDefinition(final String definitionId) {
        return ImmutableSet.copyOf(stubsByDefinition.get(definitionId));
    }

    public Set<String> findStubsSwitchedOn() {
        return ImmutableSet.copyOf(stubsSwitchedOn);
    }

    private class StubStoreObserver implements StubStoreListener {

        @Override
        public void onStubCreated(final Stub stub) {
            // This must stay in step with the constructor's indexing loop. Any new index has to be
            // filled in both places, or stubs created after startup would be missing from it.
            stubsByDomain.put(stub.domainId, stub.id);
            stubsByEnvironment.put(stub.environmentName, stub.id);
            stubsByDefinition.put(stub.stubDefinitionId, stub.id);
            for (final String componentId : stub.components) {
                stubsByComponent.put(componentId, stub.id);
            }
            for (final String operationId : stub.operations) {
                stubsByOperation.put(operationId, stub.id);
            }
            if (stub.state.isOn()) {
                stubsSwitchedOn.add(stub.id);
            }
            if (!stub.scenarioId.isPresent()) {
                stubsNotInScenarios.add(stub.id);
            }
        }

        @Override
        public void onStubUpdated(final StubUpdate update) {
            // The lowest bit of the change flags marks a state change
            if ((update.changes & StubUpdate.STATE) != 0) {
                // Only the switched-on set reacts to updates. An on after-state adds the id if the
                // before-state was off. An after-state that is not on removes the id if the
                // before-state was on. Every other index is left as it is.
                if (update.after.state.isOn()) {
                    if (update.before.state.isOff()) {
                        stubsSwitchedOn.add(update.stubId);
                    }
                } else if (update.before.state.isOn()) {
                    stubsSwitchedOn.remove(update.stubId);
                }
            }
        }

        @Override
        public void onStubDeleted(final Stub stub) {
            // remove(key, value) drops just this stub's entry, leaving other stubs under the same
            // key.
            stubsByDomain.remove(stub.domainId, stub.id);
            // The environment key alone does not identify a domain, so removal uses the exact
            // (name, id) pair that was inserted at creation.
            stubsByEnvironment.remove(stub.environmentName, stub.id);
            stubsByDefinition.remove(stub.stubDefinitionId, stub.id);
            for (final String componentId : stub.components) {
                stubsByComponent.remove(componentId, stub.id);
            }
            for (final String operationId : stub.operations) {
                stubsByOperation.remove(operationId, stub.id);
            }
            // Removing an absent id from a set does nothing, so stubs that were off or in a
            // scenario need no separate check here.
            stubsSwitchedOn.remove(stub.id);
            stubsNotInScenarios.remove(stub.id);
        }
    }
}
