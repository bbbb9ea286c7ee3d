/*
 * Converts stub requests between the domain objects (StubRequest and the create and update
 * commands) and JPA entity rows, and stores them through an EntityManagerFactory. create copies a
 * CreateStubRequestCommand into a new JpaStubRequest with its child rows, persists it and returns
 * the domain view. update loads the row and compares each optional field of an
 * UpdateStubRequestCommand with the stored value; it commits, with a new random revision, only
 * when something differs. The read methods and delete each open their own EntityManager and
 * transaction, and all of them convert rows through the shared private builder, which reverses the
 * string encodings that create and update write. Each of the six data methods is synchronized on
 * the instance, so their calls run one at a time.
 */
package com.zaldarex.server.vie.server.stub.request.jpa;

import static com.zaldarex.server.vie.server.CommandRejectedException.Code.STUB_ID_DOES_NOT_EXIST;
import static com.zaldarex.server.vie.server.project.ProjectType.VIRTUALIZATION;

import com.google.common.base.Joiner;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;
import com.google.common.base.Predicates;
import com.google.common.base.Splitter;
import com.google.common.collect.BiMap;
import com.google.common.collect.Collections2;
import com.google.common.collect.ImmutableBiMap;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.io.BaseEncoding;
import com.google.gwt.thirdparty.guava.common.base.Strings;
import com.zaldarex.server.vie.server.CommandRejectedException;
import com.zaldarex.server.vie.server.Version;
import com.zaldarex.server.vie.server.agent.StubInstance.ResponseTimeDistribution;
import com.zaldarex.server.vie.server.agent.alt.AgentOverride;
import com.zaldarex.server.vie.server.agent.alt.ProjectArtifact;
import com.zaldarex.server.vie.server.stub.StubConfiguration;
import com.zaldarex.server.vie.server.stub.request.InvocationSample;
import com.zaldarex.server.vie.server.stub.request.StubRequest;
import com.zaldarex.server.vie.server.stub.request.StubRequestState;
import com.zaldarex.server.vie.server.stub.request.StubRequestUpdate;
import com.zaldarex.server.vie.server.stub.request.store.CreateStubRequestCommand;
import com.zaldarex.server.vie.server.stub.request.store.StubRequestPersistenceStrategy;
import com.zaldarex.server.vie.server.stub.request.store.UpdateStubRequestCommand;
import com.zaldarex.server.vie.server.stub.store.jpa.JpaAgentTag;
import com.zaldarex.server.vie.server.stub.store.jpa.JpaInput;
import com.zaldarex.server.vie.server.stub.store.jpa.JpaJvmArg;
import com.zaldarex.server.vie.server.stub.store.jpa.JpaMappings;
import com.zaldarex.server.vie.server.stub.store.jpa.JpaPassthroughEvent;
import com.zaldarex.server.vie.server.stub.store.jpa.JpaResponseTimeDistribution;
import com.zaldarex.server.vie.shared.datamodel.WireEvent;
import com.zaldarex.server.vie.shared.datamodel.WirePassThrough;
import com.zaldarex.server.vie.shared.datamodel.WirePassThroughBehaviour;
import com.zaldarex.server.vie.shared.datamodel.WirePassThroughBehaviourProperties;

import jakarta.persistence.EntityManager;
import jakarta.persistence.EntityManagerFactory;
import jakarta.persistence.EntityTransaction;
import jakarta.persistence.Query;
import jakarta.persistence.criteria.CriteriaBuilder;
import jakarta.persistence.criteria.CriteriaQuery;
import jakarta.persistence.criteria.Root;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * A JPA database implementation of {@link StubRequestPersistenceStrategy}.
 */
public class JpaStubRequestPersistenceStrategy implements StubRequestPersistenceStrategy {

    /** The name of the Named Query that retrieves all Stub Requests */
    public static final String FIND_ALL_STUBREQUESTS_QUERY = "stubrequests.findAll"; //$NON-NLS-1$

    /**
     * Two-way mapping between each StubRequestState and the string stored in the state column. get
     * encodes on write, and inverse().get decodes in builder and update. Because it is a BiMap,
     * two states can never share one stored string.
     */
    static final BiMap<StubRequestState, String> states;

    static {
        ImmutableBiMap.Builder<StubRequestState, String> builder = ImmutableBiMap.builder();
        builder.put(StubRequestState.WAITING, "waiting");
        builder.put(StubRequestState.STARTING, "starting");
        builder.put(StubRequestState.RUNNING, "running");
        builder.put(StubRequestState.BROKEN, "broken");
        builder.put(StubRequestState.RESTARTING, "restarting");
        builder.put(StubRequestState.RECONFIGURING, "reconfig");
        builder.put(StubRequestState.STOPPING, "stopping");
        builder.put(StubRequestState.STOPPED, "stopped");
        builder.put(StubRequestState.ABORTED, "aborted");
        states = builder.build();
        // Stops class initialisation if any enum constant lacks a stored string. Adding a
        // StubRequestState without a mapping here therefore fails at load time instead of writing
        // a null state.
        Preconditions.checkState(states.keySet().containsAll(Arrays.asList(StubRequestState.values())));
    }

    /**
     * Each method creates a fresh EntityManager from this factory and closes it before returning,
     * so no EntityManager is shared between calls.
     */
    private final EntityManagerFactory sessionFactory;

    public JpaStubRequestPersistenceStrategy(final EntityManagerFactory sessionFactory) {
        this.sessionFactory = sessionFactory;
    }

    /**
     * Builds the whole entity graph in memory before touching the database, then persists it in
     * one transaction. Every child row gets cmd.id as its stub id so it keys back to this request.
     * Optional command values that are absent become null columns through orNull, and builder
     * later skips those nulls.
     */
    @Override
    public synchronized StubRequest create(final CreateStubRequestCommand cmd) {
        final JpaStubRequest jpaRequest = new JpaStubRequest();
        jpaRequest.setId(cmd.id);
        jpaRequest.setAgentId(cmd.initialAgentId);
        
        // An override row is created only when the command carries one. An absent agent id inside
        // the override is stored as null.
        if (cmd.agentOverride != null) {
            JpaAgentOverride jpaAgentOverride = new JpaAgentOverride();
            JpaAgentOverride.pcSetstubRequestId(jpaAgentOverride, cmd.id);
            JpaAgentOverride.pcSetagentId(jpaAgentOverride, cmd.agentOverride.agentId.orNull());
            JpaAgentOverride.pcSethost(jpaAgentOverride, cmd.agentOverride.host);
            jpaRequest.setAgentOverride(jpaAgentOverride);
        }

        jpaRequest.setWorkerThreadCount(cmd.configuration.workerThreadCount.orNull());
        jpaRequest.setDisablePerformanceOptimisations(cmd.configuration.disablePerformanceOptimisations.orNull());
        jpaRequest.setDedicatedEngine(cmd.configuration.dedicatedEngine);

        for (final String srcJvmArg : cmd.configuration.jvmArguments) {
            JpaJvmArg destJvmArg = new JpaJvmArg();
            JpaJvmArg.pcSetstubId(destJvmArg, cmd.id);
            JpaJvmArg.pcSetjvmArg(destJvmArg, srcJvmArg);
            jpaRequest.getJvmArguments().add(destJvmArg);
        }

        for (final String srcAgentTag : cmd.configuration.agentTags) {
            JpaAgentTag destAgentTag = new JpaAgentTag();
            JpaAgentTag.pcSetstubId(destAgentTag, cmd.id);
            JpaAgentTag.pcSettag(destAgentTag, srcAgentTag);
            jpaRequest.getAgentTags().add(destAgentTag);
        }

        for (final StubConfiguration.Input srcInput : cmd.configuration.inputs) {
            JpaInput destInput = new JpaInput();
            JpaInput.pcSetstubId(destInput, cmd.id);
            JpaInput.pcSetname(destInput, srcInput.name);
            destInput.setValue(srcInput.value);

            // Versions are joined with a trailing comma, so versions 1.2 and 2.0 give "1.2,2.0,"
            // and an empty set gives "". The readers split on ',' with omitEmptyStrings, which
            // drops the trailing empty piece and turns "" into no versions.
            String applicableVersions = "";
            for (final Version applicable : srcInput.applicableVersions) {
                applicableVersions += applicable.toDotSeparatedString();
                applicableVersions += ",";
            }
            destInput.setApplicableVersions(applicableVersions);

            jpaRequest.getInputs().add(destInput);
        }

        // The log level enum is stored as its mapped value, and builder reverses this through
        // logLevels.inverse().
        jpaRequest.setLogLevel(JpaMappings.logLevels.get(cmd.configuration.logLevel));

        // Without a distribution no row is stored, and builder then leaves the distribution unset
        // on the configuration.
        if (cmd.configuration.responseTimeDistribution.isPresent()) {
            ResponseTimeDistribution srcRTD = cmd.configuration.responseTimeDistribution.get();
            JpaResponseTimeDistribution destRTD = new JpaResponseTimeDistribution();
            JpaResponseTimeDistribution.pcSettype(destRTD, JpaMappings.rtdTypes.get(srcRTD.distributionType));
            JpaResponseTimeDistribution.pcSetmin(destRTD, srcRTD.min);
            JpaResponseTimeDistribution.pcSetmax(destRTD, srcRTD.max);
            JpaResponseTimeDistribution.pcSetvalue(destRTD, srcRTD.value);
            jpaRequest.setResponseTimeDistribution(destRTD);
        }

        // Each event becomes one row with its uuid and name. Behaviour, transport type and
        // properties are set only when the event has a passthrough.
        for (final WireEvent srcEvent : cmd.configuration.passthroughEvents) {
            JpaPassthroughEvent event = new JpaPassthroughEvent();
            event.setUuid(srcEvent.getUuid());
            event.setName(srcEvent.getName());
            event.setStubId(cmd.id);

            WirePassThrough passthrough = srcEvent.getPassThrough();

            // When passthrough is null the behaviour stays unset. builder rebuilds a passthrough
            // only when behaviour is non-null, so such an event reads back with a null
            // passthrough.
            if (passthrough != null) {
                event.setBehaviour(JpaMappings.behaviourTypes.get(passthrough.getBehaviour()));
                event.setTransportType(passthrough.getTransportType());

                // Keys and values are stored base64-encoded, with "!null" standing for a null entry
                Map<String, String> serialised = new HashMap<>();
                // A null properties map leaves serialised empty, which joins to an empty string.
                Map<String, String> raw = passthrough.getProperties().getProperties();
                if (raw != null) {
                    for (Map.Entry<String, String> entry : raw.entrySet()) {
                        // Base64 output uses only letters, digits, '+', '/' and '=', so neither
                        // the ',' nor the ':' separator used at 177 can appear inside an encoded
                        // key or value. For the same reason "!null" can never be mistaken for a
                        // real encoding. Example: key "a", value "b" become "YQ==" and "Yg==".
                        String key = entry.getKey() == null ? "!null" : BaseEncoding.base64().encode(entry.getKey().getBytes(StandardCharsets.UTF_8));
                        String value = entry.getValue() == null ? "!null" : BaseEncoding.base64().encode(entry.getValue().getBytes(StandardCharsets.UTF_8));
                        
                        serialised.put(key, value);
                    }
                }

                // Produces "key:value" pairs separated by commas, for example "YQ==:Yg==" for the
                // single entry a=b, or "" for no entries. builder splits this same format back
                // into a map.
                event.setProperties(Joiner.on(',').withKeyValueSeparator(':').join(serialised));
            }

            jpaRequest.getPassthrough().add(event);
        }

        // The executable's coordinates are stored as flat columns. Its type is not stored, because
        // builder always sets VIRTUALIZATION.
        jpaRequest.setArtifactId(cmd.executable.artifactId);
        jpaRequest.setDomainId(cmd.executable.domainId);
        jpaRequest.setEnvironment(cmd.executable.environment);
        jpaRequest.setVersion(cmd.executable.version.toDotSeparatedString());
        jpaRequest.setGroup(cmd.groupId);

        jpaRequest.setInstanceId(cmd.initialInstanceId);
        // A fresh random revision marks this stored version of the row. update replaces it on
        // every committed change.
        jpaRequest.setRevision(UUID.randomUUID().toString());
        jpaRequest.setStubDefinitionId(cmd.stubDefinitionId);
        jpaRequest.setManagedStubId(cmd.managedStubId.orNull());
        jpaRequest.setState(states.get(cmd.initialState));
        jpaRequest.setRemainingRestarts(cmd.restartsAllowed);

        // The transaction pattern used throughout: begin, work, commit. On any RuntimeException or
        // Error, a still-active transaction is rolled back and the exception is rethrown, and
        // finally always closes the session.
        synchronized (this) {

            final EntityManager session = sessionFactory.createEntityManager();
            EntityTransaction tx = null;
            try {
                tx = session.getTransaction();
                tx.begin();

                session.persist(jpaRequest);

                // The domain object is built from the managed entity before commit, while the
                // session is still open. The returned value therefore reflects exactly what was
                // persisted, including the generated revision.
                final StubRequest created = builder(jpaRequest).build();
                tx.commit();

                return created;

            } catch (RuntimeException | Error e) {
                // tx is still null only if getTransaction itself threw, and there is then nothing
                // to roll back.
                if (tx != null && tx.isActive()) {
                    tx.rollback();
                }
                throw e;
            } finally {
                session.close();
            }
        }
    }

    /**
     * Snapshots the stored row, then applies only the command fields that are present and differ
     * from the stored values, recording in anyChange whether any field did. The StubRequestUpdate
     * pairs the before and after views. When nothing changed, both halves are the same snapshot
     * and the transaction is rolled back, so no write happens and the revision is kept.
     */
    @Override
    public synchronized StubRequestUpdate update(final UpdateStubRequestCommand cmd, final String revision) {
        final EntityManager session = sessionFactory.createEntityManager();
        try {
            // The lookup runs before the transaction begins. An unknown id is rejected with
            // STUB_ID_DOES_NOT_EXIST, and the outer finally still closes the session.
            final JpaStubRequest jpaStubRequest = session.find(JpaStubRequest.class, cmd.id);
            if (jpaStubRequest == null) {
                throw new CommandRejectedException(STUB_ID_DOES_NOT_EXIST, cmd.id);
            }
            EntityTransaction tx = null;
            try {
                tx = session.getTransaction();
                tx.begin();
                // The snapshot must be taken before any setter runs so that preUpdate shows the
                // state as stored.
                final StubRequest preUpdate = builder(jpaStubRequest).build();
                boolean anyChange = false;
                // A present empty string clears the column through emptyToNull. For example,
                // stored "abc" and command "" leave the instance id null.
                if (cmd.instanceId.isPresent() && !Objects.equal(jpaStubRequest.getInstanceId(), cmd.instanceId.get())) {
                    anyChange = true;
                    jpaStubRequest.setInstanceId(Strings.emptyToNull(cmd.instanceId.get()));
                }
                if (cmd.agentId.isPresent() && !Objects.equal(jpaStubRequest.getAgentId(), cmd.agentId.get())) {
                    anyChange = true;
                    jpaStubRequest.setAgentId(Strings.emptyToNull(cmd.agentId.get()));
                }
                // The error follows the same rule: a present but empty value is stored as null.
                if (cmd.error.isPresent() && !Objects.equal(jpaStubRequest.getError(), Strings.nullToEmpty(cmd.error.orNull()))) {
                    anyChange = true;
                    jpaStubRequest.setError(Strings.emptyToNull(cmd.error.get()));
                }
                
                // Both invocation counters are replaced outright when they differ. No arithmetic
                // is done on them.
                if (cmd.invocationCountTotal.isPresent() && !Objects.equal(jpaStubRequest.getInvocationCountTotal(), cmd.invocationCountTotal.get())) {
                    anyChange = true;
                    jpaStubRequest.setInvocationCountTotal(cmd.invocationCountTotal.get());
                }

                if (cmd.invocationCountAtReset.isPresent() && !Objects.equal(jpaStubRequest.getInvocationCountAtReset(), cmd.invocationCountAtReset.get())) {
                    anyChange = true;
                    jpaStubRequest.setInvocationCountAtReset(cmd.invocationCountAtReset.get());
                }

                // The stored samples are rebuilt as an ordered list and compared by list equality,
                // so a difference in order alone counts as a change. Any difference clears every
                // stored sample and recreates them from the command: a full replacement, not a
                // merge.
                if (cmd.invocationSamples.isPresent()) {
                    final ImmutableList.Builder<InvocationSample> samples = ImmutableList.builder();

                    for (final JpaInvocationSample src : jpaStubRequest.getInvocationSamples()) {
                        samples.add(new InvocationSample(src.getStartTime(), src.getInstanceId(), src.getCount()));
                    }

                    final List<InvocationSample> existing = samples.build();

                    if (! existing.equals(cmd.invocationSamples.get())) {
                        anyChange = true;
                        jpaStubRequest.getInvocationSamples().clear();

                        for (final InvocationSample sample : cmd.invocationSamples.get()) {
                            final JpaInvocationSample jpaSample = new JpaInvocationSample();
                            jpaSample.setStubId(cmd.id);
                            jpaSample.setInstanceId(sample.instanceId);
                            jpaSample.setStartTime(sample.startTime);
                            jpaSample.setCount(sample.count);

                            jpaStubRequest.getInvocationSamples().add(jpaSample);
                        }
                    }
                }

                if (cmd.responseTimeDistribution.isPresent()) {
                    // The stored distribution is rebuilt exactly as builder does, so it can be
                    // compared with the command's value. No stored row against a present command
                    // value always counts as a change.
                    ResponseTimeDistribution existing = null;
                    final JpaResponseTimeDistribution srcRTD = jpaStubRequest.getResponseTimeDistribution();
                    if (srcRTD != null) {
                        final ResponseTimeDistribution.Builder destRTD = ResponseTimeDistribution.builder();
                        destRTD.distributionType(JpaMappings.rtdTypes.inverse().get(JpaResponseTimeDistribution.pcGettype(srcRTD)));
                        destRTD.value(JpaResponseTimeDistribution.pcGetvalue(srcRTD));
                        destRTD.min(JpaResponseTimeDistribution.pcGetmin(srcRTD));
                        destRTD.max(JpaResponseTimeDistribution.pcGetmax(srcRTD));
                        existing = destRTD.build();
                    }
                    if (!Objects.equal(existing, cmd.responseTimeDistribution.get())) {
                        anyChange = true;

                        // A new entity replaces the old distribution instead of the old one being
                        // changed in place. It is keyed by the request's own id.
                        JpaResponseTimeDistribution jpaRtd = new JpaResponseTimeDistribution();
                        JpaResponseTimeDistribution.pcSetstubId(jpaRtd, jpaStubRequest.getId());
                        JpaResponseTimeDistribution.pcSetmin(jpaRtd, cmd.responseTimeDistribution.get().min);
                        JpaResponseTimeDistribution.pcSetmax(jpaRtd, cmd.responseTimeDistribution.get().max);
                        JpaResponseTimeDistribution.pcSetvalue(jpaRtd, cmd.responseTimeDistribution.get().value);
                        JpaResponseTimeDistribution.pcSettype(jpaRtd, JpaMappings.rtdTypes.get(cmd.responseTimeDistribution.get().distributionType));
                        jpaStubRequest.setResponseTimeDistribution(jpaRtd);
                    }
                }

                // Compares in the stored representation by mapping the command's level through
                // logLevels.
                if (cmd.logLevel.isPresent() &&
                        !Objects.equal(JpaMappings.logLevels.get(cmd.logLevel.get()), jpaStubRequest.getLogLevel())) {
                    anyChange = true;
                    jpaStubRequest.setLogLevel(JpaMappings.logLevels.get(cmd.logLevel.get()));
                }

                // Stored inputs are decoded into a Set with the same version parsing as builder,
                // so their order does not affect the comparison. On any difference, all inputs are
                // cleared and rewritten using the trailing-comma version encoding that create
                // uses.
                if (cmd.inputs.isPresent()) {
                    Set<StubConfiguration.Input> existing = new HashSet<>();
                    final Set<JpaInput> srcInputs = jpaStubRequest.getInputs();
                    if (srcInputs != null) {
                        for (final JpaInput input : srcInputs) {

                            Set<Version> applicable = new HashSet<>();
                            for (final String raw : Splitter.on(',').omitEmptyStrings().split(input.getApplicableVersions())) {
                                applicable.add(Version.from(raw));
                            }

                            existing.add(new StubConfiguration.Input(JpaInput.pcGetname(input), input.getValue(), applicable));
                        }
                    }

                    if (!Objects.equal(existing, cmd.inputs.get())) {
                        anyChange = true;
                        jpaStubRequest.getInputs().clear();

                        for (final StubConfiguration.Input jpaInput : cmd.inputs.get()) {
                            JpaInput destInput = new JpaInput();
                            JpaInput.pcSetstubId(destInput, cmd.id);
                            JpaInput.pcSetname(destInput, jpaInput.name);
                            destInput.setValue(jpaInput.value);

                            String applicableVersions = "";
                            for (final Version applicable : jpaInput.applicableVersions) {
                                applicableVersions += applicable.toDotSeparatedString();
                                applicableVersions += ",";
                            }
                            destInput.setApplicableVersions(applicableVersions);

                            jpaStubRequest.getInputs().add(destInput);
                        }
                    }
                }

                // The stored string is decoded through the inverse map and compared by identity,
                // which holds for enum constants. A stored string with no mapping decodes to null
                // and so always differs.
                if (cmd.state.isPresent() && states.inverse().get(jpaStubRequest.getState()) != cmd.state.get()) {
                    anyChange = true;
                    jpaStubRequest.setState(states.get(cmd.state.get()));
                }

                // The remaining restart count is replaced outright when it differs.
                if (cmd.remainingRestarts.isPresent() && !Objects.equal(cmd.remainingRestarts.get(), jpaStubRequest.getRemainingRestarts())) {
                    anyChange = true;
                    jpaStubRequest.setRemainingRestarts(cmd.remainingRestarts.get());
                }

                // Rolling back here means a no-op update writes nothing and keeps the old
                // revision.
                if (!anyChange) {
                    if (tx.isActive()) {
                        tx.rollback();
                    }
                    return new StubRequestUpdate(preUpdate, preUpdate);
                } else {
                    // A new revision is issued only on a real change, so an unchanged revision
                    // tells callers the row was not rewritten. The after view is built before
                    // commit, as in create.
                    jpaStubRequest.setRevision(UUID.randomUUID().toString());
                    final StubRequest updated = builder(jpaStubRequest).build();
                    tx.commit();
                    return new StubRequestUpdate(preUpdate, updated);
                }
            } catch (RuntimeException | Error e) {
                if (tx != null && tx.isActive()) {
                    tx.rollback();
                }
                throw e;
            }
        } finally {
            session.close();
        }
    }

    /**
     * Returns null for an unknown id instead of throwing, unlike update and delete. The lookup and
     * conversion still run inside a transaction that is committed even when nothing is found.
     */
    @Override
    public synchronized StubRequest read(final String id) {
        final EntityManager session = sessionFactory.createEntityManager();
        EntityTransaction tx = null;
        try {
            tx = session.getTransaction();
            tx.begin();

            final JpaStubRequest jpaStubRequest = session.find(JpaStubRequest.class, id);
            StubRequest built = null;
            if (jpaStubRequest != null) {
                built = builder(jpaStubRequest).build();
            }
            tx.commit();
            return built;
        } catch (RuntimeException | Error e) {
            if (tx != null && tx.isActive()) {
                tx.rollback();
            }
            throw e;
        } finally {
            session.close();
        }
    }

    /**
     * Fetches all rows whose id is in the given collection in a single criteria query. Null ids
     * are filtered out before the IN clause, ids with no row are simply missing from the result,
     * and repeated ids yield one element because the result is a set.
     */
    @Override
    public synchronized Set<StubRequest> read(final Collection<? extends String> ids) {
        final EntityManager session = sessionFactory.createEntityManager();
        
        EntityTransaction tx = null;
        try {
            tx = session.getTransaction();
            tx.begin();
            
            final CriteriaBuilder cb = session.getCriteriaBuilder();
            CriteriaQuery<JpaStubRequest> cq = cb.createQuery(JpaStubRequest.class);
            Root<JpaStubRequest> root = cq.from(JpaStubRequest.class);

            // Builds a select on the root entity, restricted by the metamodel id attribute to the
            // non-null ids.
            CriteriaQuery<JpaStubRequest> matching = cq.select(root).where(root.get(JpaStubRequest_.id).in(Collections2.filter(ids, Predicates.notNull())));

            final ImmutableSet.Builder<StubRequest> stubRequests = ImmutableSet.builder();
            for (final JpaStubRequest jpaStubRequest : session.createQuery(matching).getResultList()) {
                stubRequests.add(builder(jpaStubRequest).build());
            };

            Set<StubRequest> set = stubRequests.build();
            tx.commit();
            return set;
        } catch (RuntimeException | Error e) {
            if (tx != null && tx.isActive()) {
                tx.rollback();
            }
            throw e;
        } finally {
            session.close();
        }
    }

    /**
     * Loads every row through the named query and converts each one. The untyped result list is
     * cast element by element, and the immutable set is built before commit.
     */
    @Override
    public synchronized Set<StubRequest> readAll() {
        final EntityManager session = sessionFactory.createEntityManager();
        
        EntityTransaction tx = null;
        try {
            tx = session.getTransaction();
            tx.begin();
            final Query query = session.createNamedQuery(FIND_ALL_STUBREQUESTS_QUERY);

            List<JpaStubRequest> list = query.getResultList();
            final ImmutableSet.Builder<StubRequest> stubRequests = ImmutableSet.builder();
            for (final Object jpaStubRequest : list) {
                stubRequests.add(builder((JpaStubRequest) jpaStubRequest).build());
            };

            Set<StubRequest> set = stubRequests.build();
            tx.commit();
            return set;
        } catch (RuntimeException | Error e) {
            if (tx != null && tx.isActive()) {
                tx.rollback();
            }
            throw e;
        } finally {
            session.close();
        }
    }

    /**
     * Rejects an unknown id with STUB_ID_DOES_NOT_EXIST. The row is converted after remove but
     * before commit, so the returned request is the deleted row as it was stored.
     */
    @Override
    public synchronized StubRequest delete(final String id, final String revision) {
        final EntityManager session = sessionFactory.createEntityManager();
        EntityTransaction tx = null;
        try {
            tx = session.getTransaction();
            tx.begin();

            final JpaStubRequest jpaStubRequest = session.find(JpaStubRequest.class, id);
            if (jpaStubRequest == null) {
                throw new CommandRejectedException(STUB_ID_DOES_NOT_EXIST, id);
            }
            session.remove(jpaStubRequest);
            final StubRequest deleted = builder(jpaStubRequest).build();
            
            tx.commit();
            return deleted;
        } catch (RuntimeException | Error e) {
            if (tx != null && tx.isActive()) {
                tx.rollback();
            }
            throw e;
        } finally {
            session.close();
        }
    }

    /**
     * Reverses every encoding written by create and update and returns an unbuilt
     * StubRequest.Builder; each caller then calls build(). Nullable wrapper columns are checked
     * before they are copied, so absent values leave the builder's own defaults in place instead
     * of passing null.
     */
    private static StubRequest.Builder builder(final JpaStubRequest jpaStubRequest) {
        final StubRequest.Builder stubRequest = StubRequest.builder(jpaStubRequest.getId());
        stubRequest.agentId(jpaStubRequest.getAgentId());

        // An override is set only when an override row exists. Otherwise the builder's
        // agentOverride is never called.
        JpaAgentOverride jpaAgent = jpaStubRequest.getAgentOverride();
        if (jpaAgent != null) {
        	stubRequest.agentOverride(new AgentOverride(JpaAgentOverride.pcGetagentId(jpaAgent), JpaAgentOverride.pcGethost(jpaAgent)));
        }
        
        final StubConfiguration.Builder cfg = StubConfiguration.builder();

        for (final JpaAgentTag tag : jpaStubRequest.getAgentTags()) {
            cfg.agentTags(JpaAgentTag.pcGettag(tag));
        }

        if (jpaStubRequest.getDedicatedEngine() != null) {
            cfg.dedicatedEngine(jpaStubRequest.getDedicatedEngine());
        }

        for (final JpaJvmArg arg : jpaStubRequest.getJvmArguments()) {
            cfg.jvmArguments().add(JpaJvmArg.pcGetjvmArg(arg));
        }

        if (jpaStubRequest.getDisablePerformanceOptimisations() != null) {
            cfg.disablePerformanceOptimisations(jpaStubRequest.getDisablePerformanceOptimisations());
        }

        if (jpaStubRequest.getWorkerThreadCount() != null) {
            cfg.workerThreadCount(jpaStubRequest.getWorkerThreadCount());
        }

        for (final JpaInput input : jpaStubRequest.getInputs()) {
            Set<Version> applicable = new HashSet<>();
            // Parses the comma list written by create. For example, "1.2,2.0," yields the two
            // versions 1.2 and 2.0, and "" yields an empty set.
            for (final String raw : Splitter.on(',').omitEmptyStrings().split(input.getApplicableVersions())) {
                applicable.add(Version.from(raw));
            }

            cfg.inputs(new StubConfiguration.Input(JpaInput.pcGetname(input), input.getValue(), applicable));
        }

        // Decodes the stored log level through the inverse map. A stored value with no mapping
        // gives null.
        cfg.logLevel(JpaMappings.logLevels.inverse().get(jpaStubRequest.getLogLevel()));

        // A missing distribution row leaves the configuration's distribution unset, matching
        // create when the command had none.
        final JpaResponseTimeDistribution srcRTD = jpaStubRequest.getResponseTimeDistribution();
        if (srcRTD != null) {
            final ResponseTimeDistribution.Builder destRTD = ResponseTimeDistribution.builder();
            destRTD.distributionType(JpaMappings.rtdTypes.inverse().get(JpaResponseTimeDistribution.pcGettype(srcRTD)));
            destRTD.value(JpaResponseTimeDistribution.pcGetvalue(srcRTD));
            destRTD.min(JpaResponseTimeDistribution.pcGetmin(srcRTD));
            destRTD.max(JpaResponseTimeDistribution.pcGetmax(srcRTD));
            cfg.responseTimeDistribution(destRTD.build());
        }

        // Guards against a null passthrough collection before iterating.
        if (jpaStubRequest.getPassthrough() != null) {
            for (final JpaPassthroughEvent srcEvent : jpaStubRequest.getPassthrough()) {
                WirePassThrough passThrough = null;
                if (srcEvent.getBehaviour() != null) {
                    WirePassThroughBehaviour type = JpaMappings.behaviourTypes.inverse().get(srcEvent.getBehaviour());
                    // Mirrors the encoding in create(), splitting on ',' between entries and ':'
                    // between key and value, then base64-decoding each side unless it is the
                    // "!null" marker.
                    Map<String, String> serialised = Splitter.on(',').omitEmptyStrings().withKeyValueSeparator(':').split(srcEvent.getProperties());
                    Map<String, String> properties = new HashMap<>();
                    for (Map.Entry<String, String> entry : serialised.entrySet()) {
                        String key = entry.getKey().equals("!null") ? null : new String(BaseEncoding.base64().decode(entry.getKey()), StandardCharsets.UTF_8);
                        String value = entry.getValue().equals("!null") ? null : new String(BaseEncoding.base64().decode(entry.getValue()), StandardCharsets.UTF_8);
                        properties.put(key, value);
                    }

                    WirePassThroughBehaviourProperties wrapped = new WirePassThroughBehaviourProperties(type, properties);
                    // The passthrough holds a single-entry map from its behaviour type to that
                    // behaviour's properties, together with the stored transport type.
                    passThrough = new WirePassThrough(type, Collections.singletonMap(type, wrapped), srcEvent.getTransportType());
                }
                WireEvent event = new WireEvent(srcEvent.getUuid(), srcEvent.getName(), passThrough);
                cfg.passthroughEvents(event);
            }
        }
        
        stubRequest.configuration(cfg.build());

        final ProjectArtifact.Builder executable = ProjectArtifact.builder();
        // The type is always VIRTUALIZATION, since no type column is stored.
        executable.type(VIRTUALIZATION);
        executable.artifactId(jpaStubRequest.getArtifactId());
        executable.domainId(jpaStubRequest.getDomainId());
        executable.environment(jpaStubRequest.getEnvironment());
        executable.version(Version.from(jpaStubRequest.getVersion()));
        stubRequest.executable(executable.build());

        stubRequest.groupId(jpaStubRequest.getGroup());
        stubRequest.instanceId(jpaStubRequest.getInstanceId());
        stubRequest.error(jpaStubRequest.getError());
        
        if (jpaStubRequest.getInvocationCountTotal() != null) {
            stubRequest.invocationCountTotal(jpaStubRequest.getInvocationCountTotal());
        }

        if (jpaStubRequest.getInvocationCountAtReset() != null) {
            stubRequest.invocationCountAtReset(jpaStubRequest.getInvocationCountAtReset());
        }

        // Samples are copied in the order the entity's collection yields them, which is the same
        // order update compares against.
        final ImmutableList.Builder<InvocationSample> samples = ImmutableList.builder();
        for (final JpaInvocationSample src : jpaStubRequest.getInvocationSamples()) {
            samples.add(new InvocationSample(src.getStartTime(), src.getInstanceId(), src.getCount()));
        }
        stubRequest.invocationSamples(samples.build());

        stubRequest.revision(jpaStubRequest.getRevision());
        // Decodes the state string. A string missing from the map gives a null state.
        stubRequest.state(states.inverse().get(jpaStubRequest.getState()));
        stubRequest.stubDefinitionId(jpaStubRequest.getStubDefinitionId());
        stubRequest.managedStubId(jpaStubRequest.getManagedStubId());
        
        // A null remaining-restarts column leaves the builder's default in place.
        if (jpaStubRequest.getRemainingRestarts() != null) {
            stubRequest.remainingRestarts(jpaStubRequest.getRemainingRestarts());
        }
        return stubRequest;
    }

}
