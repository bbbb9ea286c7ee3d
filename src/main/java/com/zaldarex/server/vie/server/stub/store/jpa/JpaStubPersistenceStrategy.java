/*
 * Stores stubs through JPA, using an EntityManagerFactory injected under the qualifier
 * stubDatabaseSessionFactory. Each public method opens its own EntityManager and runs one
 * resource-local transaction. On any RuntimeException or Error it rolls back if the transaction is
 * still active, rethrows, and closes the manager in a finally block. Results are built as
 * immutable Stub values by copying entity state into a Stub.Builder through JpaMappings, so no
 * managed entity ever leaves a method. updateStub first validates the projected versions and
 * inputs, then applies each requested field while tracking whether anything changed, and finally
 * either commits with a fresh revision or rolls back and returns the unchanged stub.
 */
package com.zaldarex.server.vie.server.stub.store.jpa;

import com.google.common.base.Joiner;
import com.google.common.base.Objects;
import com.google.common.base.Predicates;
import com.google.common.base.Splitter;
import com.google.common.base.Strings;
import com.google.common.collect.Collections2;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;
import com.google.common.collect.Sets;
import com.google.common.io.BaseEncoding;
import com.zaldarex.server.vie.server.Activity;
import com.zaldarex.server.vie.server.CommandRejectedException;
import com.zaldarex.server.vie.server.CommandRejectedException.Code;
import com.zaldarex.server.vie.server.Version;
import com.zaldarex.server.vie.server.stub.Stub;
import com.zaldarex.server.vie.server.stub.Stub.Builder;
import com.zaldarex.server.vie.server.stub.Stub.StubVersion;
import com.zaldarex.server.vie.server.stub.StubConfiguration.Input;
import com.zaldarex.server.vie.server.stub.StubState;
import com.zaldarex.server.vie.server.stub.cmd.CreateStubCommand;
import com.zaldarex.server.vie.server.stub.cmd.UpdateStubCommand;
import com.zaldarex.server.vie.server.stub.cmd.UpdateStubCommand.InputUpdate;
import com.zaldarex.server.vie.server.stub.request.InvocationSample;
import com.zaldarex.server.vie.server.stub.store.StubPersistenceStrategy;
import com.zaldarex.server.vie.server.stub.store.StubUpdate;
import com.zaldarex.server.vie.shared.datamodel.WireEvent;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.UUID;

import jakarta.persistence.EntityManager;
import jakarta.persistence.EntityManagerFactory;
import jakarta.persistence.EntityTransaction;
import jakarta.persistence.Query;
import jakarta.persistence.criteria.CriteriaBuilder;
import jakarta.persistence.criteria.CriteriaQuery;
import jakarta.persistence.metamodel.SingularAttribute;
import jakarta.persistence.criteria.Root;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

@Component
public class JpaStubPersistenceStrategy implements StubPersistenceStrategy {
	
	/**
	 * Shared by all calls; each operation creates and closes its own EntityManager from it, so no
	 * persistence context outlives a method.
	 */
	private final EntityManagerFactory sessionFactory;
	
	@Autowired
	public JpaStubPersistenceStrategy(@Qualifier("stubDatabaseSessionFactory") EntityManagerFactory sessionFactory) {
		this.sessionFactory = sessionFactory;
	}
	
	@Override
	public Stub createStub(CreateStubCommand creation) {
		// The command is copied into a new entity and given a random UUID revision, which
		// updateStub replaces on every effective change.
		final JpaStub entity = new JpaStub();
		JpaMappings.map(creation, entity);
		entity.setRevision(UUID.randomUUID().toString());
		EntityManager session = sessionFactory.createEntityManager();
		EntityTransaction tx = null;
		Stub created;
		try {
			tx = session.getTransaction();
			tx.begin();
			
			session.persist(entity);
			
			// The returned Stub is mapped from the persisted entity inside the transaction, before
			// commit, so it reflects what was written.
			final Builder stub = Stub.builder(creation.id);
			JpaMappings.map(entity, stub);
			created = stub.build();
			tx.commit();
		} catch (final RuntimeException | Error ex) {
			if (tx!=null && tx.isActive()) {
				tx.rollback();
			}
			throw ex;
		} finally {
			session.close();
		}
		return created;
	}
	
	@Override
	public Stub readStub(String stubId) {
		final EntityManager session = sessionFactory.createEntityManager();
		EntityTransaction tx = null;
		try {
			tx = session.getTransaction();
			tx.begin();
			Stub stub = null;
			
			// A missing id yields null rather than an exception, unlike updateStub and deleteStub,
			// which reject unknown ids.
			final JpaStub jpaStub = session.find(JpaStub.class, stubId);
			if (jpaStub!=null) {
				final Builder builder = Stub.builder(stubId);
				JpaMappings.map(jpaStub, builder);
				stub = builder.build();
			}
			
			tx.commit();
			return stub;
		} catch (final RuntimeException | Error ex) {
			if (tx!=null && tx.isActive()) {
				tx.rollback();
			}
			throw ex;
		} finally {
			session.close();
		}
	}
	
	@Override
	public Set<Stub> readStubs(Set<? extends String> ids) {
		// Matches on the primary key; ids with no row are simply absent from the result.
		return readStubsMatching(JpaStub_.id, ids);
	}

	@Override
	public Set<Stub> readStubsByDefinitionId(Set<? extends String> definitionIds) {
		return readStubsMatching(JpaStub_.stubDefinitionId, definitionIds);
	}

	/**
	 * Reads the stubs whose attribute has one of the values.
	 */
	private Set<Stub> readStubsMatching(final SingularAttribute<JpaStub, String> attribute, final Set<? extends String> ids) {
		final EntityManager session = sessionFactory.createEntityManager();
		EntityTransaction tx = null;
		try {
			tx = session.getTransaction();
			tx.begin();
			
			final CriteriaBuilder cb = session.getCriteriaBuilder();
			final CriteriaQuery<JpaStub> cq = cb.createQuery(JpaStub.class);
			final Root<JpaStub> root = cq.from(JpaStub.class);
			CriteriaQuery<JpaStub> matching = cq.select(root).where(root.get(attribute).in(Collections2.filter(ids, Predicates.notNull())));
			final ImmutableSet.Builder<Stub> stubs = new ImmutableSet.Builder<>();
			for (final JpaStub jpaStub : session.createQuery(matching).getResultList()) {
				final Builder stub = Stub.builder(jpaStub.getId());
				JpaMappings.map(jpaStub, stub);
				stubs.add(stub.build());
			}
			final Set<Stub> set = stubs.build();
			tx.commit();
			return set;
		} catch (final RuntimeException | Error ex) {
			if (tx!=null && tx.isActive()) {
				tx.rollback();
			}
			throw ex;
		} finally {
			session.close();
		}
	}
	
	@Override
	public Set<Stub> readStubs() {
		final EntityManager session = sessionFactory.createEntityManager();
		EntityTransaction tx = null;
		try {
			tx = session.getTransaction();
			tx.begin();
			// FIND_ALL_STUBS_QUERY names a named query that must be defined for JpaStub; its
			// untyped results are cast to JpaStub below.
			final Query query = session.createNamedQuery(FIND_ALL_STUBS_QUERY);
			final ImmutableSet.Builder<Stub> stubs = new ImmutableSet.Builder<>();
			for (final Object jpaStub : query.getResultList()) {
				final Builder stub = Stub.builder(((JpaStub) jpaStub).getId());
				JpaMappings.map((JpaStub) jpaStub, stub);
				stubs.add(stub.build());
			}
			final Set<Stub> set = stubs.build();
			tx.commit();
			return set;
		} catch (final RuntimeException | Error ex) {
			if (tx!=null && tx.isActive()) {
				tx.rollback();
			}
			throw ex;
		} finally {
			session.close();
		}
	}
	
	@Override
	public StubUpdate updateStub(UpdateStubCommand update) {
		final EntityManager session = sessionFactory.createEntityManager();
		Stub preUpdate;
		Stub updated;
		try {
			// The stub is loaded before the transaction begins, so an unknown id is rejected with
			// STUB_ID_DOES_NOT_EXIST before any transaction starts; the outer finally still closes
			// the manager.
			final JpaStub stub = session.find(JpaStub.class, update.stubId);
			if (stub==null) {
				throw new CommandRejectedException(Code.STUB_ID_DOES_NOT_EXIST, update.stubId);
			}
			
			EntityTransaction tx = null;
			try {	
				tx = session.getTransaction();
				tx.begin();
				
				// Snapshot of the stub before any change; it becomes the first half of the
				// returned StubUpdate, or both halves when nothing changed.
				final Builder preUpdateBuilder = Stub.builder(update.stubId);
				JpaMappings.map(stub, preUpdateBuilder);
				preUpdate = preUpdateBuilder.build();
				
				// Ensure that the stub will have versions
				final Set<Version> updatedVersions = new HashSet<>();
				for (JpaAvailableVersion existing : stub.getVersions()) {
					updatedVersions.add(Version.from(JpaAvailableVersion.pcGetversionMajor(existing), JpaAvailableVersion.pcGetversionMinor(existing)));
				}
				updatedVersions.removeAll(update.versionsToRemove);
				for (StubVersion toAdd : update.versionsToAdd) {
					updatedVersions.add(toAdd.version);
				}
				if (updatedVersions.isEmpty()) {
					throw new CommandRejectedException(Code.STUB_NEEDS_ONE_VERSION, update.stubId);
				}
				// Ensure that the to-be-active version will be there after the update
				if (update.version.isPresent()) {
					if (!updatedVersions.contains(update.version.get())) {
						throw new CommandRejectedException(Code.STUB_VERSION_INVALID, update.stubId, update.version.get());
					}
				}
				// Ensure that the stub has the inputs from inputsToUpdate after the update is applied
				final Set<String> updatedInputs = new HashSet<>();
				for (JpaInput existing : stub.getInputs()) {
					updatedInputs.add(JpaInput.pcGetname(existing));
				}
				updatedInputs.removeAll(update.inputsToRemove);
				for (Input toAdd : update.inputsToAdd) {
					updatedInputs.add(toAdd.name);
				}
				if (!updatedInputs.containsAll(update.inputsToUpdate.keySet())) {
					final String input = Iterables.getFirst(Sets.difference(update.inputsToUpdate.keySet(), updatedInputs), null);
					throw new CommandRejectedException(Code.STUB_INPUT_INVALID, input);
				}
				
				boolean anyChange = false;
				
				// Apply requested updates one by one. For each check we first evaluate the need to update this field,
				// fields in some cases are included in the update but should not be changed.
				
				if (update.state!=null && JpaMappings.states.inverse().get(stub.getState())!=update.state) {
					anyChange = true;
					stub.setState(JpaMappings.states.get(update.state));
					if (update.state!=StubState.BROKEN && update.state!=StubState.REPAIRING) {
						stub.setBrokenReason(null);
						stub.setError(null);
					}
				}
				
				if (update.brokenReason!=null && JpaMappings.brokenReasons.inverse().get(stub.getBrokenReason())!=update.brokenReason) {
					anyChange = true;
					stub.setBrokenReason(JpaMappings.brokenReasons.get(update.brokenReason));
				}
				
				if (update.error.isPresent() && !Objects.equal(stub.getError(), update.error.get())) {
					anyChange = true;
					stub.setError(update.error.get());
				}
				
				// A null or empty name or description means no change; these fields cannot be
				// cleared through an update.
				if (!Strings.isNullOrEmpty(update.name) && !Objects.equal(stub.getName(), update.name)) {
					anyChange = true;
					stub.setName(update.name);
				}
				
				if (!Strings.isNullOrEmpty(update.description) && !Objects.equal(stub.getDescription(), update.description)) {
					anyChange = true;
					stub.setDescription(update.description);
				}
				
				{
					
					// Cancels a removal against an addition of the same version with the artifact
					// already stored for it. Example: stored 1.2 with artifact X, remove 1.2 and
					// add (1.2, X) gives no change; adding (1.2, Y) instead keeps the removal, and
					// the addition then replaces the record.
					final Set<StubVersion> toAdd = new HashSet<>(update.versionsToAdd);
					
					final Set<Version> toRemove = new HashSet<>(update.versionsToRemove);
					for (Iterator<Version> it = toRemove.iterator(); it.hasNext(); ) {
						final Version version = it.next();
						for (JpaAvailableVersion candidate : stub.getVersions()) {
							if (Version.from(JpaAvailableVersion.pcGetversionMajor(candidate), JpaAvailableVersion.pcGetversionMinor(candidate)).equals(version)) {
								if (toAdd.remove(new StubVersion(version, JpaAvailableVersion.pcGetartifactId(candidate)))) {
									it.remove();
								}
							}
						}
					}
					
					for (final Version version : toRemove) {
						for (Iterator<JpaAvailableVersion> it = stub.getVersions().iterator(); it.hasNext(); ) {
							final JpaAvailableVersion candidate = it.next();
							if (Version.from(JpaAvailableVersion.pcGetversionMajor(candidate), JpaAvailableVersion.pcGetversionMinor(candidate)).equals(version)) {
								anyChange = true;
								it.remove();
							}
						}
					}
					
					// Every addition replaces any stored record with the same major and minor
					// version, then adds a fresh record, and always counts as a change.
					for (final StubVersion version : toAdd) {
						for (Iterator<JpaAvailableVersion> it = stub.getVersions().iterator(); it.hasNext(); ) {
							final JpaAvailableVersion candidate = it.next();
							if (Version.from(JpaAvailableVersion.pcGetversionMajor(candidate), JpaAvailableVersion.pcGetversionMinor(candidate)).equals(version.version)) {
								// Remove old version artifact entry before adding new one
								anyChange = true;
								it.remove();
							}
						}
						final JpaAvailableVersion record = new JpaAvailableVersion();
						JpaAvailableVersion.pcSetstubId(record, stub.getId());
						JpaAvailableVersion.pcSetartifactId(record, version.artifactId);
						JpaAvailableVersion.pcSetversionMajor(record, version.version.major);
						JpaAvailableVersion.pcSetversionMinor(record, version.version.minor);
						anyChange = true;
						stub.getVersions().add(record);
					}
				}
				
				// Makes the artifact of the requested version the stub's active artifact, counting
				// a change only if it differs.
				if (update.version.isPresent()) {
					for (JpaAvailableVersion candidate : stub.getVersions()) {
						final Version candidateVersion = new Version(JpaAvailableVersion.pcGetversionMajor(candidate), JpaAvailableVersion.pcGetversionMinor(candidate));
						if (update.version.get().equals(candidateVersion)) {
							anyChange |= !Objects.equal(stub.getArtifactId(), JpaAvailableVersion.pcGetartifactId(candidate));
							stub.setArtifactId(JpaAvailableVersion.pcGetartifactId(candidate));
							break;
						}
					}
				}
				// Keeps the active artifact if some stored version still carries it. Otherwise it
				// falls back to the artifact of the last version visited, or to null when there
				// are none; for example, removing the active version switches the stub to another
				// remaining one.
				String validArtifactId = null;
				for (JpaAvailableVersion candidate : stub.getVersions()) {
					validArtifactId = JpaAvailableVersion.pcGetartifactId(candidate);
					if (JpaAvailableVersion.pcGetartifactId(candidate).equals(stub.getArtifactId())) {
						// Stub version is valid
						break;
					}
				}
				stub.setArtifactId(validArtifactId);
				
				if (update.invocationCountTotal.isPresent() && !Objects.equal(update.invocationCountTotal.get(), stub.getInvocationCountTotal())) {
					anyChange = true;
					stub.setInvocationCountTotal(update.invocationCountTotal.get());
				}
				
				if (update.workerThreadCount.isPresent() && !Objects.equal(update.workerThreadCount.get(), stub.getWorkerThreadCount())) {
					anyChange = true;
					stub.setWorkerThreadCount(update.workerThreadCount.get());
				}
				
				if (update.dedicatedEngine.isPresent() && !Objects.equal(update.dedicatedEngine.get(), stub.getDedicatedEngine())) {
					anyChange = true;
					stub.setDedicatedEngine(update.dedicatedEngine.get());
				}
				
				// While the Stub object holds the JVM arguments in a list they are persisted as separate rows.
				if (update.jvmArguments.isPresent()) {
					anyChange = true;
					stub.getJvmArguments().clear();
					for (String arg : update.jvmArguments.get()) {
						final JpaJvmArg jvmArg = new JpaJvmArg();
						JpaJvmArg.pcSetstubId(jvmArg, stub.getId());
						JpaJvmArg.pcSetjvmArg(jvmArg, arg);
						stub.getJvmArguments().add(jvmArg);
					}
				}
				
				if (update.agentTags.isPresent()) {
					anyChange = true;

					stub.getAgentTags().clear();
					for (String tag : update.agentTags.get()) {
						final JpaAgentTag agentTag = new JpaAgentTag();
						JpaAgentTag.pcSetstubId(agentTag, stub.getId());
						JpaAgentTag.pcSettag(agentTag, tag);
						stub.getAgentTags().add(agentTag);
					}
				}

				if (update.disablePerformanceOptimisations.isPresent() && !Objects.equal(update.disablePerformanceOptimisations.get(), stub.getDisablePerformanceOptimisations())) {
					anyChange = true;
					stub.setDisablePerformanceOptimisations(update.disablePerformanceOptimisations.get());
				}
				
				// Removes only the first input with each listed name.
				for (String name : update.inputsToRemove) {
					for (Iterator<JpaInput> it = stub.getInputs().iterator(); it.hasNext(); ) {
						final JpaInput jpaInput = it.next();
						if (name.equals(JpaInput.pcGetname(jpaInput))) {
							anyChange = true;
							it.remove();
							break;
						}
					}
				}
				if (!update.inputsToAdd.isEmpty()) {
					for (Input input : update.inputsToAdd) {
						anyChange = true;
						final JpaInput jpaInput = new JpaInput();
						JpaInput.pcSetstubId(jpaInput, stub.getId());
						JpaInput.pcSetname(jpaInput, input.name);
						jpaInput.setValue(input.value);
						// Applicable versions are stored as dot-separated strings, each followed
						// by a comma, for example "1.0,2.3,". The splitters below omit the empty
						// trailing piece.
						String applicableVersions = "";
						for (Version applicable : input.applicableVersions) {
							applicableVersions += applicable.toDotSeparatedString();
							applicableVersions+=",";
						}
						jpaInput.setApplicableVersions(applicableVersions);
						stub.getInputs().add(jpaInput);
					}
				}
				// Names were checked above to exist after removals and additions. clearValue takes
				// precedence over a supplied value, and any listed applicable-version edit counts
				// as a change even if it alters nothing.
				for (Entry<String, InputUpdate> entry : update.inputsToUpdate.entrySet()) {
					final String name = entry.getKey();
					final InputUpdate inputUpdate = entry.getValue();
					for (final Iterator<JpaInput> it = stub.getInputs().iterator(); it.hasNext(); ) {
						final JpaInput jpaInput = it.next();
						if (name.equals(JpaInput.pcGetname(jpaInput))) {
							if (inputUpdate.clearValue) {
								anyChange = true;
								jpaInput.setValue(null);
							} else if (inputUpdate.value.isPresent()) {
								anyChange = true;
								jpaInput.setValue(inputUpdate.value.get());
							}
							final Set<String> versions = new HashSet<>(Splitter.on(",").omitEmptyStrings().splitToList(jpaInput.getApplicableVersions()));
							for (Version toRemove : inputUpdate.applicableVersionsToRemove) {
								anyChange = true;
								versions.remove(toRemove.toDotSeparatedString());
							}
							for (Version toAdd : inputUpdate.applicableVersionsToAdd) {
								anyChange = true;
								versions.add(toAdd.toDotSeparatedString());
							}
							jpaInput.setApplicableVersions(Joiner.on(",").join(versions));
							break;
						}
					}
				}
				{
					// Prunes inputs whose applicable versions no longer exist. Example: stored
					// versions {1.0}; "1.0,2.0," becomes "1.0", while "2.0," removes the input.
					// retainAll returns true only if something was dropped, so an input with an
					// empty list is kept.
					final Set<String> available = new HashSet<>();
					for (JpaAvailableVersion version : stub.getVersions()) {
						available.add(Version.from(JpaAvailableVersion.pcGetversionMajor(version), JpaAvailableVersion.pcGetversionMinor(version)).toDotSeparatedString());
					}
					for (final Iterator<JpaInput> it = stub.getInputs().iterator(); it.hasNext(); ) {
						final JpaInput jpaInput = it.next();
						final Set<String> versions = new HashSet<>(Splitter.on(",").omitEmptyStrings().splitToList(jpaInput.getApplicableVersions()));
						if (versions.retainAll(available)) {
							// only those versions that don't exist anymore have been removed, if its an empty set the input can be removed
							anyChange = true;
							if (versions.isEmpty()) {
								it.remove();
							} else {
								jpaInput.setApplicableVersions(Joiner.on(",").join(versions));
							}
						}
					}
				}
				
				// Log level
				if (update.logLevel.isPresent() && JpaMappings.logLevels.inverse().get(stub.getLogLevel())!=update.logLevel.get()) {
					anyChange = true;
					stub.setLogLevel(JpaMappings.logLevels.get(update.logLevel.get()));
				}
				
				// Response time distribution
				if (update.responseTimeDistribution.isPresent()) {
					anyChange = true;
					final JpaResponseTimeDistribution jpaRtd = new JpaResponseTimeDistribution();
					JpaResponseTimeDistribution.pcSetstubId(jpaRtd, stub.getId());
					JpaResponseTimeDistribution.pcSetmin(jpaRtd, update.responseTimeDistribution.get().min);
					JpaResponseTimeDistribution.pcSetmax(jpaRtd, update.responseTimeDistribution.get().max);
					JpaResponseTimeDistribution.pcSetvalue(jpaRtd, update.responseTimeDistribution.get().value);
					JpaResponseTimeDistribution.pcSettype(jpaRtd, JpaMappings.rtdTypes.get(update.responseTimeDistribution.get().distributionType));
					stub.setResponseTimeDistribution(jpaRtd);
				}
				
				if (update.requestId!=null) {
					// An empty request id is stored as null, and the change check compares against
					// that normalised value.
					anyChange |= !Objects.equal(stub.getRequestId(), Strings.emptyToNull(update.requestId));
					stub.setRequestId(Strings.emptyToNull(update.requestId));
				}
				
				{
					// Obsolete request ids are kept as one encoded string. The removal branch
					// decodes the stored value again, so it sees ids added just above.
					final Set<String> existingORIs = decode(stub.getObsoleteRequestIds());
					if (!update.obsoleteRequestIdsToAdd.isEmpty()) {
						final Set<String> newORIs = new HashSet<>(existingORIs);
						anyChange |= newORIs.addAll(update.obsoleteRequestIdsToAdd);
						stub.setObsoleteRequestIds(encode(newORIs));
					}
					if (!update.obsoleteRequestIdsToRemove.isEmpty()) {
						final Set<String> newORIs = decode(stub.getObsoleteRequestIds());
						anyChange |= newORIs.removeAll(update.obsoleteRequestIdsToRemove);
						stub.setObsoleteRequestIds(encode(newORIs));
					}
				}
				
				// Activity entries are only appended, never replaced.
				if (!update.activity.isEmpty()) {
					for (Activity activity : update.activity) {
						final JpaStubActivity dest = new JpaStubActivity();
						JpaStubActivity.pcSetat(dest, activity.at);
						JpaStubActivity.pcSetby(dest, activity.by);
						JpaStubActivity.pcSetstubId(dest, update.stubId);
						JpaStubActivity.pcSettype(dest, JpaMappings.activityTypes.get(activity.type));
						stub.getActivity().add(dest);
					}
					anyChange = true;
				}
				
				// Samples replace the whole list. Clearing counts as a change only if samples
				// existed, and each added sample counts as one.
				if (update.invocationSamples.isPresent()) {
					if (!stub.getInvocations().isEmpty()) {
						anyChange = true;
						stub.getInvocations().clear();
					}
					for (InvocationSample sample : update.invocationSamples.get()) {
						final JpaStubInvocationSample dest = new JpaStubInvocationSample();
						JpaStubInvocationSample.pcSetstubId(dest, update.stubId);
						JpaStubInvocationSample.pcSetat(dest, sample.startTime);
						JpaStubInvocationSample.pcSetcount(dest, sample.count);
						JpaStubInvocationSample.pcSetinstance(dest, sample.instanceId);
						stub.getInvocations().add(dest);
						anyChange = true;
					}
				}
				
				if (!update.passthroughEventsToUpdate.isEmpty()) {
					for (final WireEvent event : update.passthroughEventsToUpdate) {
						// Only events with a uuid, a pass-through and a behaviour are applied,
						// each to the first stored event with the same uuid. A behaviour that maps
						// to null leaves the stored one unchanged.
						if (event.getUuid()!=null && event.getPassThrough()!=null && event.getPassThrough().getBehaviour()!=null) {
							for (JpaPassthroughEvent pt : stub.getPassthrough()) {
								if (pt.getUuid().equals(event.getUuid())) {
									final String newBehaviour = JpaMappings.behaviourTypes.get(event.getPassThrough().getBehaviour());
									if (newBehaviour!=null && !newBehaviour.equals(pt.getBehaviour())) {
										anyChange = true;
										pt.setBehaviour(newBehaviour);
									}
									final Map<String, String> existing = new HashMap<>();
									// Each key and value is base64 of its UTF-8 bytes, with null
									// written as "!null". Neither ',' nor ':' is in the base64
									// alphabet, so any text survives. Example: key "a" with value
									// null is stored as "YQ==:!null".
									final Map<String, String> exitingSerialised = Splitter.on(',').omitEmptyStrings().withKeyValueSeparator(':').split(pt.getProperties()); // we have to serialise a Map<String, String> where caters for any character in the key or value, including , and :
									for (Entry<String, String> entry : exitingSerialised.entrySet()) {
										final String key = entry.getKey().equals("!null") ? null : new String(BaseEncoding.base64().decode(entry.getKey()), StandardCharsets.UTF_8);
										final String value = entry.getValue().equals("!null") ? null : new String(BaseEncoding.base64().decode(entry.getValue()), StandardCharsets.UTF_8);
										existing.put(key, value);
									}
									// Incoming properties overwrite stored ones with the same key;
									// stored keys absent from the event are kept.
									existing.putAll(event.getPassThrough().getProperties().getProperties());
									final Map<String, String> serialised = new HashMap<>();
									for (Entry<String, String> entry : existing.entrySet()) {
										final String key = entry.getKey()==null ? "!null" : BaseEncoding.base64().encode(entry.getKey().getBytes(StandardCharsets.UTF_8));
										final String value = entry.getValue()==null ? "!null" : BaseEncoding.base64().encode(entry.getValue().getBytes(StandardCharsets.UTF_8));
										serialised.put(key, value);
									}
									final String updatedProperties = Joiner.on(',').withKeyValueSeparator(':').join(serialised);
									if (!pt.getProperties().equals(updatedProperties)) {
										anyChange = true;
										pt.setProperties(updatedProperties);
									}
									break;
								}
							}
						}
					}
				}
				
				// With no effective change the transaction is rolled back and the revision stays
				// as it was, so callers get the same Stub twice.
				if (!anyChange) {
					if (tx.isActive()) {
						tx.rollback();
					}
					return new StubUpdate(preUpdate, preUpdate);
				} else {
					// A new random revision marks every committed change.
					stub.setRevision(UUID.randomUUID().toString());
					final Builder postUpdateBuilder = Stub.builder(update.stubId);
					JpaMappings.map(stub, postUpdateBuilder);
					updated = postUpdateBuilder.build();
					tx.commit();
				}
			} catch (final RuntimeException | Error ex) {
				if (tx!=null && tx.isActive()) {
					tx.rollback();
				}
				throw ex;
			}
		} finally {
			session.close();
		}
		
		return new StubUpdate(preUpdate, updated);
	}
	
	@Override
	public Stub deleteStub(String stubId) {
		final EntityManager session = sessionFactory.createEntityManager();
		EntityTransaction tx = null;
		Stub deleted;
		try {
			tx = session.getTransaction();
			tx.begin();
			
			// Unknown ids are rejected, and the rejection triggers the rollback below.
			final JpaStub jpaStub = session.find(JpaStub.class, stubId);
			
			if (jpaStub==null) {
				throw new CommandRejectedException(Code.STUB_ID_DOES_NOT_EXIST, stubId);
			}
			
			session.remove(jpaStub);
			
			// The returned Stub is mapped from the removed entity before commit, giving callers
			// the state that was deleted.
			final Builder stub = Stub.builder(stubId);
			JpaMappings.map(jpaStub, stub);
			deleted = stub.build();
			
			tx.commit();
		} catch (final RuntimeException | Error ex) {
			if (tx!=null && tx.isActive()) {
				tx.rollback();
			}
			throw ex;
		} finally {
			session.close();
		}
		return deleted;
	}
	
	public static final String FIND_ALL_STUBS_QUERY = "stubs.findAll";
	/**
	 * Reverses encode: splits on commas, skips empty pieces such as the trailing one, and
	 * base64-decodes each piece as UTF-8. Null input yields an empty set.
	 */
	private Set<String> decode(String input) {
		final Set<String> dest = new HashSet<>();
		if (input!=null) {
			for (String split : Splitter.on(',').omitEmptyStrings().split(input)) {
				dest.add(new String(BaseEncoding.base64().decode(split), StandardCharsets.UTF_8));
			}
		}
		
		return dest;
	}
	
	/**
	 * Writes each non-null id as base64 of its UTF-8 bytes followed by a comma. Example: {"a"}
	 * becomes "YQ==,", and an empty set becomes "".
	 */
	private String encode(Set<String> input) {
		String dest = "";
		for (String part : input) {
			if (part==null) {
				continue;
			}
			dest += BaseEncoding.base64().encode(part.getBytes(StandardCharsets.UTF_8));
			dest += ",";
		}
		return dest;
	}
}
