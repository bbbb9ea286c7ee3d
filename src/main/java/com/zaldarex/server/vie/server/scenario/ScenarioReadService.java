/*
 * Answers scenario queries by narrowing candidate ids through four in-memory multimaps, keyed by
 * domain, environment, name and owner, and then reading the matching scenarios from the store in
 * one call. The constructor registers an inner listener on the store and fills the indexes from
 * the store's current scenarios; the listener then adds, renames and removes index entries as
 * scenarios change. Scenario objects themselves are not cached: readScenario and find both go to
 * the store. ScenarioFilter, created through its Builder, carries the optional criteria that
 * findIds intersects.
 */
package com.zaldarex.server.vie.server.scenario;

import com.google.common.base.Optional;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.SetMultimap;
import com.zaldarex.server.vie.server.scenario.store.ScenarioStore;
import com.zaldarex.server.vie.server.scenario.store.ScenarioStoreListener;
import com.zaldarex.server.vie.server.scenario.store.ScenarioUpdate;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Read access to the scenarios of the store, indexed by domain, environment, name and owner. The indexes are kept
 * up to date by listening to the store.
 */
public class ScenarioReadService {

    private static final Logger logger = LoggerFactory.getLogger(ScenarioReadService.class);

    private final ScenarioStore store;

    // Indexes
    private final SetMultimap<Long, String> byDomain = HashMultimap.create();
    /**
     * Each multimap maps an attribute value to scenario ids; HashMultimap stores a given key and
     * id pair only once.
     */
    private final SetMultimap<String, String> byEnvironment = HashMultimap.create();
    private final SetMultimap<String, String> byName = HashMultimap.create();
    private final SetMultimap<String, String> byOwner = HashMultimap.create();

    public ScenarioReadService(final ScenarioStore store) {
        this.store = store;
        this.store.addListener(new ScenarioStoreObserver());
        for (Scenario scenario : store.readScenarios()) {
            byDomain.put(scenario.domainId, scenario.id);
            byEnvironment.put(scenario.environmentName, scenario.id);
            byName.put(scenario.name, scenario.id);
            // The owner is derived from the scenario by Scenario.findOwner.
            byOwner.put(Scenario.findOwner.apply(scenario), scenario.id);
        }
        logger.debug("Indexed {} scenarios(s) from store", byEnvironment.size());
    }

    public Scenario readScenario(final String id) {
        return store.readScenario(id);
    }

    public Set<Scenario> find(final ScenarioFilter filter) {
        // Two steps: collect matching ids from the indexes, then read those scenarios from the
        // store as one batch.
        return store.readScenarios(findIds(filter));
    }

    private Set<String> findIds(final ScenarioFilter filter) {
        // Null means no criterion applied yet. Each present criterion, in the order name, owner,
        // domain, environment, either seeds the set from its index or intersects it with
        // retainAll, returning early once nothing is left. Example: name gives {s1, s2}, domain
        // gives {s2, s3}, result {s2}. A filter with no criteria yields an empty set, not every
        // scenario.
        Set<String> scenarioIds = null;
        if (filter.scenarioName.isPresent()) {
            // Copied into a new HashSet because retainAll on the multimap's own view would remove
            // entries from the index.
            scenarioIds = new HashSet<>(byName.get(filter.scenarioName.get()));
            if (scenarioIds.isEmpty()) {
                return Collections.emptySet();
            }
        }
        if (filter.owner.isPresent()) {
            if (scenarioIds == null) {
                scenarioIds = new HashSet<>(byOwner.get(filter.owner.get()));
            } else {
                scenarioIds.retainAll(byOwner.get(filter.owner.get()));
            }
            if (scenarioIds.isEmpty()) {
                return Collections.emptySet();
            }
        }
        if (filter.domainId.isPresent()) {
            if (scenarioIds == null) {
                scenarioIds = new HashSet<>(byDomain.get(filter.domainId.get()));
            } else {
                scenarioIds.retainAll(byDomain.get(filter.domainId.get()));
            }
            if (scenarioIds.isEmpty()) {
                return Collections.emptySet();
            }
        }
        if (filter.environmentName.isPresent()) {
            if (scenarioIds == null) {
                scenarioIds = new HashSet<>(byEnvironment.get(filter.environmentName.get()));
            } else {
                scenarioIds.retainAll(byEnvironment.get(filter.environmentName.get()));
            }
            if (scenarioIds.isEmpty()) {
                return Collections.emptySet();
            }
        }
        // The result is wrapped unmodifiable; the null case means no criterion was present.
        return scenarioIds != null ? Collections.unmodifiableSet(scenarioIds) : Collections.<String> emptySet();
    }

    /**
     * Immutable set of optional criteria; an absent criterion places no restriction on the search.
     */
    public static class ScenarioFilter {

        public final Optional<Long> domainId;
        public final Optional<String> environmentName;
        public final Optional<String> scenarioName;
        public final Optional<String> owner;

        /**
         * Builder is used to create a new ScenarioFilter object
         */
        public static class Builder {
            private Long domainId;
            private String environmentName;
            private String scenarioName;
            private String owner;

            public Builder domainId(final Long domainId) {
                this.domainId = domainId;
                return this;
            }

            public Builder environmentName(final String environmentName) {
                this.environmentName = environmentName;
                return this;
            }

            public Builder scenarioName(final String scenarioName) {
                this.scenarioName = scenarioName;
                return this;
            }

            public Builder owner(final String owner) {
                this.owner = owner;
                return this;
            }

            public ScenarioFilter build() {
                return new ScenarioFilter(this);
            }
        }

        private ScenarioFilter(final Builder builder) {
            // Null builder values become absent criteria.
            this.domainId = Optional.fromNullable(builder.domainId);
            this.environmentName = Optional.fromNullable(builder.environmentName);
            this.scenarioName = Optional.fromNullable(builder.scenarioName);
            this.owner = Optional.fromNullable(builder.owner);
        }

        /**
         * Returns a builder prefilled with this filter's values, so a changed copy can be built
         * without altering this one.
         */
        public Builder newFilter() {
            return builder().domainId(domainId.orNull()).environmentName(environmentName.orNull())
                    .scenarioName(scenarioName.orNull()).owner(owner.orNull());
        }

        public static Builder builder() {
            return new Builder();
        }

        /**
         * Each static shortcut starts a new builder with one criterion already set.
         */
        public static Builder domainId(final Long domainId) {
            return builder().domainId(domainId);
        }

        public static Builder environmentName(final String environmentName) {
            return builder().environmentName(environmentName);
        }

        public static Builder scenarioName(final String scenarioName) {
            return builder().scenarioName(scenarioName);
        }

        public static Builder owner(final String owner) {
            return builder().owner(owner);
        }
    }

    private class ScenarioStoreObserver implements ScenarioStoreListener {

        @Override
        public void onScenarioCreated(final Scenario scenario) {
            byDomain.put(scenario.domainId, scenario.id);
            byEnvironment.put(scenario.environmentName, scenario.id);
            byName.put(scenario.name, scenario.id);
            String owner = Scenario.findOwner.apply(scenario);
            // Scenarios without an owner get no owner index entry, so an owner filter never
            // matches them.
            if (owner != null) {
                byOwner.put(owner, scenario.id);
            }
            logger.debug("Added scenario into index: {}", scenario);
        }

        @Override
        public void onScenarioUpdated(final ScenarioUpdate update) {
            // Only name changes are re-indexed; an update that changes domain, environment or
            // owner leaves those indexes on the old values.
            if (update.changed(ScenarioUpdate.NAME)) {
                // The old pair is removed before the new one is added, so the id sits under
                // exactly one name.
                byName.remove(update.before.name, update.scenarioId);
                byName.put(update.after.name, update.scenarioId);
            }
        }

        @Override
        public void onScenarioDeleted(final Scenario scenario) {
            // Removal needs the same attribute values that were indexed, taken from the deleted
            // scenario.
            byDomain.remove(scenario.domainId, scenario.id);
            byEnvironment.remove(scenario.environmentName, scenario.id);
            byName.remove(scenario.name, scenario.id);
            String owner = Scenario.findOwner.apply(scenario);
            if (owner != null) {
                byOwner.remove(owner, scenario.id);
            }
            logger.debug("Removed scenario from index: {}", scenario);
        }
    }
}
