/*
 * Stores and loads scenarios through JPA, converting between the domain Scenario and the
 * JpaScenarios entity with its JpaScenarioActivity children. Each public method creates its own
 * EntityManager from the injected factory and closes it in finally. Apart from the first lookup in
 * updateScenario, each does its work inside a resource-local transaction that is rolled back on
 * any RuntimeException or Error. Enum values are stored as short strings through the static
 * bidirectional maps, and the stub collection is stored as one comma-joined string. The private
 * builder method is the one path from entity back to Scenario, and results are built before
 * commit.
 */
package com.zaldarex.server.vie.server.scenario.store;

import com.google.common.base.Joiner;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;
import com.google.common.collect.BiMap;
import com.google.common.collect.ImmutableBiMap;
import com.google.common.collect.ImmutableSet;
import com.google.gwt.thirdparty.guava.common.base.Splitter;
import com.zaldarex.server.vie.server.Activity;
import com.zaldarex.server.vie.server.CommandRejectedException;
import com.zaldarex.server.vie.server.scenario.Scenario;
import com.zaldarex.server.vie.server.scenario.ScenarioState;

import jakarta.persistence.EntityManager;
import jakarta.persistence.EntityManagerFactory;
import jakarta.persistence.EntityTransaction;
import jakarta.persistence.Query;
import jakarta.persistence.criteria.CriteriaBuilder;
import jakarta.persistence.criteria.CriteriaQuery;
import jakarta.persistence.criteria.Root;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.UUID;

import org.springframework.beans.factory.annotation.Qualifier;

/**
 * Implementation of scenario persistence using JPA.
 */

public class JpaScenarioPersistenceStrategy implements ScenarioPersistenceStrategy {
    
    /**
     * Map from scenario state enum to name string for storage.
     */
    private final static BiMap<ScenarioState, String> states;
    static {
        // ImmutableBiMap rejects a duplicate key or value at build time, so each stored string
        // reads back to exactly one state.
        ImmutableBiMap.Builder<ScenarioState, String> builder = ImmutableBiMap.builder();
        builder.put(ScenarioState.STOPPED, "stopped");
        builder.put(ScenarioState.STARTING, "starting");
        builder.put(ScenarioState.RUNNING, "running");
        builder.put(ScenarioState.BROKEN, "broken");
        builder.put(ScenarioState.REPAIRING, "repairing");
        builder.put(ScenarioState.STOPPING, "stopping");
        states = builder.build();
        // Fails class initialization with IllegalStateException if any ScenarioState constant has
        // no stored name, so a new enum constant cannot be added here unnoticed.
        Preconditions.checkState(states.keySet().containsAll(Arrays.asList(ScenarioState.values())));
    }
    
    /**
     * Map from scenario activity type enum to storage.
     */
    
    private final static BiMap<Activity.Type, String> activityTypes;
    static {
        // Unlike states, nothing ties this map to every Activity.Type constant; get returns null
        // for a type not listed.
        ImmutableBiMap.Builder<Activity.Type, String> builder = ImmutableBiMap.builder();
        builder.put(Activity.Type.SCENARIO_CREATED, "created");
        builder.put(Activity.Type.SCENARIO_UPDATED, "updated");
        builder.put(Activity.Type.SCENARIO_SWITCHED_ON, "switchedon");
        builder.put(Activity.Type.SCENARIO_SWITCHED_OFF, "switchedoff");
        activityTypes = builder.build();
    }
    
    /**
     * One-letter codes written to the start-stubs column; builder maps them back through the
     * inverse view.
     */
    private final static BiMap<Scenario.StartStubsOption, String> startStubOptions;
    static {
        ImmutableBiMap.Builder<Scenario.StartStubsOption, String> builder = ImmutableBiMap.builder();
        builder.put(Scenario.StartStubsOption.NONE, "n");
        builder.put(Scenario.StartStubsOption.OVERLAP, "o");
        builder.put(Scenario.StartStubsOption.ALL, "a");
        startStubOptions = builder.build();
    }
    
    /**
     * Find all scenarios query name.
     */
    public final static String FIND_ALL_SCENARIOS_QUERY = "scenarios.findAll";
    
    /**
     * skipNulls drops null stub entries when writing; omitEmptyStrings makes an empty stored
     * string read back as an empty list, and "a,,b" reads back as [a, b].
     */
    private final static Joiner stubJoiner = Joiner.on(',').skipNulls();
    private final static Splitter stubSplitter = Splitter.on(',').omitEmptyStrings();
    
    /**
     * Despite the name, this holds an EntityManagerFactory, and each call creates a fresh
     * EntityManager from it.
     */
    private final EntityManagerFactory sessionFactory;

    /**
     * The qualifier selects which EntityManagerFactory bean is injected when several exist.
     */
    public JpaScenarioPersistenceStrategy(@Qualifier("scenarioAltDatabaseSessionFactory") final EntityManagerFactory sessionFactory) {
        this.sessionFactory = sessionFactory;
    }

    @Override
    public Scenario createScenario(final CreateScenarioCommand creation) {
        // The whole entity graph is assembled before any EntityManager is opened, so a mapping
        // failure here needs no rollback.
        JpaScenarios jpaScenario = new JpaScenarios();
        jpaScenario.setId(creation.id);
        jpaScenario.setDomainId(creation.domainId);
        jpaScenario.setEnvironmentName(creation.environmentName);
        jpaScenario.setName(creation.name);
        // An absent description is stored as null.
        jpaScenario.setDescription(creation.description.orNull());
        jpaScenario.setState(states.get(creation.state));
        jpaScenario.setStubs(stubJoiner.join(creation.stubs));
        // New scenarios always start with the NONE option, whatever the command holds; only
        // updateScenario can change it.
        jpaScenario.setStartStubsOption(startStubOptions.get(Scenario.StartStubsOption.NONE));
        // A fresh random revision identifies this stored version; updateScenario replaces it on
        // every real change.
        jpaScenario.setRevision(UUID.randomUUID().toString());
        for (Activity activity : creation.activity) {
            JpaScenarioActivity jpaActivity = new JpaScenarioActivity();
            // The scenario id is set on each activity row explicitly rather than derived from the
            // parent.
            jpaActivity.scenarioId = creation.id;
            jpaActivity.type = activityTypes.get(activity.type);
            jpaActivity.at = activity.at;
            jpaActivity.by = activity.by;
            jpaScenario.getActivity().add(jpaActivity);
        }
        EntityManager session = sessionFactory.createEntityManager();
        EntityTransaction tx = null;
        Scenario created;
        try {
            tx = session.getTransaction();
            tx.begin();
            session.persist(jpaScenario);
            // The result is built from the persisted entity before commit; if commit throws, the
            // exception propagates and nothing is returned.
            created = builder(jpaScenario).build();
            tx.commit();
        } catch (RuntimeException | Error ex) {
            // tx stays null if getTransaction threw, and isActive avoids a second rollback after a
            // failed commit has already ended the transaction.
            if (tx != null && tx.isActive()) {
                tx.rollback();
            }
            throw ex;
        } finally {
            session.close();
        }
        return created;
    }

    @Override
    public Scenario readScenario(final String scenarioId) {
        EntityManager session = sessionFactory.createEntityManager();
        EntityTransaction tx = null;
        try {
            tx = session.getTransaction();
            tx.begin();
            // find looks up by primary key and yields null for an unknown id, so this method
            // returns null instead of throwing.
            JpaScenarios jpaScenario = session.find(JpaScenarios.class, scenarioId);
            Scenario scenario = null;
            if (jpaScenario != null) {
                // Conversion happens before the EntityManager is closed, while the entity and its
                // activity are still managed.
                scenario = builder(jpaScenario).build();
            }
            tx.commit();
            return scenario;
        } catch (RuntimeException | Error ex) {
            if (tx != null && tx.isActive()) {
                tx.rollback();
            }
            throw ex;
        } finally {
            session.close();
        }
    }

    @Override
    public Set<Scenario> readScenarios(final Collection<? extends String> ids) {
        EntityManager session = sessionFactory.createEntityManager();
        EntityTransaction tx = null;
        try {
            tx = session.getTransaction();
            tx.begin();
            CriteriaBuilder cb = session.getCriteriaBuilder();
            CriteriaQuery<JpaScenarios> cq = cb.createQuery(JpaScenarios.class);
            Root<JpaScenarios> root = cq.from(JpaScenarios.class);
            // Matches rows whose id is in the given collection; ids with no row are simply absent,
            // so the result can be smaller than ids.
            CriteriaQuery<JpaScenarios> matching = cq.select(root).where(root.get(JpaScenarios_.id).in(ids));
            // ImmutableSet drops Scenarios that are equal and keeps the order the query returned.
            ImmutableSet.Builder<Scenario> scenarios = ImmutableSet.builder();
            for (JpaScenarios jpaScenario : session.createQuery(matching).getResultList()) {
                scenarios.add(builder(jpaScenario).build());
            }
            Set<Scenario> set = scenarios.build();
            tx.commit();
            return set;
        } catch (RuntimeException | Error ex) {
            if (tx != null && tx.isActive()) {
                tx.rollback();
            }
            throw ex;
        } finally {
            session.close();
        }
    }
    
    @Override
    public Set<Scenario> readScenarios() {
        EntityManager session = sessionFactory.createEntityManager();
        EntityTransaction tx = null;
        try {
            tx = session.getTransaction();
            tx.begin();
            // The named query is defined on the entity side under FIND_ALL_SCENARIOS_QUERY; its
            // untyped results are cast below, and a bad cast rolls back like any other
            // RuntimeException.
            Query query = session.createNamedQuery(FIND_ALL_SCENARIOS_QUERY);
            ImmutableSet.Builder<Scenario> scenarios = ImmutableSet.builder();
            for (Object jpaScenario : query.getResultList()) {
                scenarios.add(builder((JpaScenarios)jpaScenario).build());
            }
            Set<Scenario> set = scenarios.build();
            tx.commit();
            return set;
        } catch (RuntimeException | Error ex) {
            if (tx != null && tx.isActive()) {
                tx.rollback();
            }
            throw ex;
        } finally {
            session.close();
        }
    }

    @Override
    public ScenarioUpdate updateScenario(final UpdateScenarioCommand update, final String revision) {
        EntityManager session = sessionFactory.createEntityManager();
        Scenario preUpdate;
        Scenario updated;
        try {
            // This lookup runs before the transaction starts; for an unknown id the outer finally
            // still closes the EntityManager.
            JpaScenarios scenario = session.find(JpaScenarios.class, update.scenarioId);
            if (scenario == null) {
                throw new CommandRejectedException(CommandRejectedException.Code.SCENARIO_ID_DOES_NOT_EXIST, update.scenarioId);
            }
            EntityTransaction tx = null;
            try {
                tx = session.getTransaction();
                tx.begin();
                // Snapshot taken before any setter runs, so ScenarioUpdate can carry the before
                // and after versions.
                preUpdate = builder(scenario).build();
                boolean anyChange = false;
                // A null state means keep the current one; otherwise the stored string is mapped
                // back to an enum and compared.
                if (update.state != null) {
                    if (states.inverse().get(scenario.getState()) != update.state) {
                        anyChange = true;
                        scenario.setState(states.get(update.state));
                    }
                }
                // Absent Optionals leave the field alone, and a present value equal to the stored
                // one does not count as a change.
                if (update.name.isPresent()) {
                    if (!Objects.equal(scenario.getName(), update.name.get())) {
                        anyChange = true;
                        scenario.setName(update.name.get());
                    }
                }
                if (update.description.isPresent()) {
                    if (!Objects.equal(scenario.getDescription(), update.description.get())) {
                        anyChange = true;
                        scenario.setDescription(update.description.get());
                    }
                }
                if (update.startStubsOption.isPresent()) {
                    // Compares the stored code strings, so setting the current option again is not
                    // a change.
                    if (!Objects.equal(scenario.getStartStubsOption(), startStubOptions.get(update.startStubsOption.get()))) {
                        anyChange = true;
                        scenario.setStartStubsOption(startStubOptions.get(update.startStubsOption.get()));
                    }
                }
                // Copies keep the cancellation step below from mutating the command's own
                // collections.
                Set<String> toAdd = new HashSet<>(update.stubsToAdd);
                Set<String> toRemove = new HashSet<>(update.stubsToRemove);
                // A stub both added and removed cancels out
                for (Iterator<String> it = toRemove.iterator(); it.hasNext();) {
                    // remove returns true only when the stub was in toAdd, and the iterator then
                    // drops it from toRemove; with toAdd {a, b} and toRemove {b, c}, both end as
                    // {a} and {c}.
                    if (toAdd.remove(it.next())) {
                        it.remove();
                    }
                }
                Set<String> stubs = new HashSet<>();
                // Parsing into a HashSet drops duplicates and order, so a rewritten stub string
                // may list stubs in a different order.
                stubs.addAll(stubSplitter.splitToList(scenario.getStubs()));
                // removeAll reports true only if a stub was actually present; with stored "x,y"
                // and toRemove {c}, nothing changes.
                if (stubs.removeAll(toRemove)) {
                    anyChange = true;
                    scenario.setStubs(stubJoiner.join(stubs));
                }
                // Both writes join the same set, so when stubs are removed and added the second
                // write holds the final list, e.g. "x,y" minus {y} plus {a} gives x and a in hash
                // order.
                if (stubs.addAll(toAdd)) {
                    anyChange = true;
                    scenario.setStubs(stubJoiner.join(stubs));
                }
                // Any recorded activity makes this an update even when no field differs.
                if (!update.activity.isEmpty()) {
                    for (Activity activity : update.activity) {
                        JpaScenarioActivity dest = new JpaScenarioActivity();
                        dest.at = activity.at;
                        dest.by = activity.by;
                        dest.scenarioId = update.scenarioId;
                        dest.type = activityTypes.get(activity.type);
                        scenario.getActivity().add(dest);
                    }
                    anyChange = true;
                }
                // With nothing changed, the transaction is rolled back, the revision is kept and
                // the same snapshot is returned as both before and after; finally still closes the
                // EntityManager.
                if (!anyChange) {
                    if (tx.isActive()) {
                        tx.rollback();
                    }
                    return new ScenarioUpdate(preUpdate, preUpdate);
                }
                // A new revision is issued only when something actually changed.
                scenario.setRevision(UUID.randomUUID().toString());
                updated = builder(scenario).build();
                // The entity stays managed after find, so commit flushes the setter changes
                // without an explicit merge.
                tx.commit();
            } catch (RuntimeException | Error ex) {
                if (tx != null && tx.isActive()) {
                    tx.rollback();
                }
                throw ex;
            }
        } finally {
            session.close();
        }
        return new ScenarioUpdate(preUpdate, updated);
    }

    @Override
    public Scenario deleteScenario(final String scenarioId, final String revision) {
        EntityManager session = sessionFactory.createEntityManager();
        EntityTransaction tx = null;
        Scenario deleted;
        try {
            tx = session.getTransaction();
            tx.begin();
            // The lookup runs inside the transaction so the removal uses the same managed
            // instance.
            JpaScenarios jpaScenario = session.find(JpaScenarios.class, scenarioId);
            if (jpaScenario == null) {
                throw new CommandRejectedException(CommandRejectedException.Code.SCENARIO_ID_DOES_NOT_EXIST, scenarioId);
            }
            session.remove(jpaScenario);
            // The removed entity's fields are still in memory, so the returned Scenario shows its
            // last stored state.
            deleted = builder(jpaScenario).build();
            tx.commit();
        } catch (RuntimeException | Error ex) {
            if (tx != null && tx.isActive()) {
                tx.rollback();
            }
            throw ex;
        } finally {
            session.close();
        }
        return deleted;
    }
    
    /**
     * Create a scenario builder from a JPA scenario.
     * 
     * @param jpaScenario Instance to build from.
     * @return Scenario builder.
     */
    private static Scenario.Builder builder(final JpaScenarios jpaScenario) {
        // Returns an unbuilt builder; each caller finishes it with build.
        Scenario.Builder scenario = Scenario.builder(jpaScenario.getId());
        scenario.revision(jpaScenario.getRevision());
        scenario.domainId(jpaScenario.getDomainId());
        scenario.environmentName(jpaScenario.getEnvironmentName());
        for (JpaScenarioActivity jpaActivity : jpaScenario.getActivity()) {
            // A stored type code with no mapping yields a null Activity.Type.
            Activity.Type type = activityTypes.inverse().get(jpaActivity.type);
            scenario.activity(new Activity(type, jpaActivity.at, jpaActivity.by));
        }
        scenario.name(jpaScenario.getName());
        scenario.description(jpaScenario.getDescription());
        // A missing stored option leaves the builder's option unset
        if (jpaScenario.getStartStubsOption() != null) {
            scenario.startStubsOption(startStubOptions.inverse().get(jpaScenario.getStartStubsOption()));
        }
        // State is mapped back through the inverse of the states map.
        scenario.state(states.inverse().get(jpaScenario.getState()));
        // Yields an empty stub list for an empty stored string.
        scenario.stubs(stubSplitter.splitToList(jpaScenario.getStubs()));
        return scenario;
    }

}
