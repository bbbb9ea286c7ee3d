/*
 * Guards create, update and delete calls to the ScenarioStore with a cache of each scenario's
 * current revision, keyed by scenario id. The RevisionTracker seeds the cache from readScenarios
 * and keeps it current through store callbacks, so updates and deletes pass the latest known
 * revision and retry on a conflict. A DomainServiceObserver deletes the scenarios of a deleted
 * domain or environment and never holds those deletions up.
 */
package com.zaldarex.server.vie.server.scenario;

import com.zaldarex.server.container.server.datamodel.Domain;
import com.zaldarex.server.container.server.datamodel.Environment;
import com.zaldarex.server.container.server.domains.DomainService;
import com.zaldarex.server.container.server.domains.DomainServiceListener;
import com.zaldarex.server.container.server.domains.usage.DomainInUseResponse;
import com.zaldarex.server.container.server.domains.usage.DomainNotInUseResponse;
import com.zaldarex.server.container.shared.datamodel.EnvironmentId;
import com.zaldarex.server.vie.server.CommandRejectedException;
import com.zaldarex.server.vie.server.VetoReason;
import com.zaldarex.server.vie.server.scenario.store.CreateScenarioCommand;
import com.zaldarex.server.vie.server.scenario.store.ScenarioStore;
import com.zaldarex.server.vie.server.scenario.store.ScenarioStoreListener;
import com.zaldarex.server.vie.server.scenario.store.ScenarioUpdate;
import com.zaldarex.server.vie.server.scenario.store.UpdateScenarioCommand;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Coordinates access with the {@link ScenarioStore} tracking the current revision for each scenario.
 *
 */
public class ScenarioAggregateService {

	/**
	 * Counts attempts, not extra retries: three conflicts in a row end an update or delete.
	 */
	private static final int MAX_RETRIES = 3;
	private static final Logger logger = LoggerFactory.getLogger(ScenarioAggregateService.class);

	private final ScenarioStore store;
	/**
	 * Scenario id to latest revision, read by the request methods and written by the tracker's
	 * callbacks.
	 */
	private final ConcurrentMap<String, String> revisions = new ConcurrentHashMap<>();

	public ScenarioAggregateService(final ScenarioStore store, DomainService domainService) {
		this.store = store;
		// The RevisionTracker constructor fills revisions from the store before the listener is
		// registered.
		this.store.addListener(new RevisionTracker());
		domainService.addListener(new DomainServiceObserver());
	}

	public Scenario createScenario(final CreateScenarioCommand creation) {
		// Duplicates are checked only against the cached ids, so an id counts as taken once the
		// tracker has recorded it.
		if (this.revisions.containsKey(creation.id)) {
			throw new CommandRejectedException(CommandRejectedException.Code.SCENARIO_ID_ALREADY_EXISTS, creation.id);
		}
		return this.store.createScenario(creation);
	}

	public ScenarioUpdate updateScenario(final UpdateScenarioCommand update) {
		for (int i = 0; i < MAX_RETRIES; i++) {
			// The revision is read again on each attempt, so a retry uses whatever the tracker
			// cached after the competing change. A scenario deleted in the meantime ends the loop
			// with SCENARIO_ID_DOES_NOT_EXIST.
			final String revision = this.revisions.get(update.scenarioId);
			if (revision == null) {
				throw new CommandRejectedException(
					CommandRejectedException.Code.SCENARIO_ID_DOES_NOT_EXIST,
					update.scenarioId
				);
			}
			try {
				return this.store.updateScenario(update, revision);
			} catch (final CommandRejectedException ex) {
				// Only revision conflicts are retried; any other rejection reaches the caller at
				// once. The warning counts attempts, e.g. 1/3 and then 2/3.
				if (ex.code == CommandRejectedException.Code.REVISION_CONFLICT) {
					logger.warn("Caught conflict whilst updating scenario {}/{}", i+1, MAX_RETRIES); //$NON-NLS-1$
					continue;
				} else {
					throw ex;
				}
			}
		}
		// Reached only after every attempt conflicted; unlike the not-found case, this rejection
		// carries no scenario id.
		throw new CommandRejectedException(
			CommandRejectedException.Code.REVISION_CONFLICT
		);
	}

	public Scenario deleteScenario(final String scenarioId) {
		// Same retry scheme as updateScenario, keyed by the scenario id alone.
		for (int i = 0; i < MAX_RETRIES; i++) {
			final String revision = this.revisions.get(scenarioId);
			if (revision == null) {
				throw new CommandRejectedException(CommandRejectedException.Code.SCENARIO_ID_DOES_NOT_EXIST, scenarioId);
			}
			try {
				return this.store.deleteScenario(scenarioId, revision);
			} catch (final CommandRejectedException ex) {
				if (ex.code == CommandRejectedException.Code.REVISION_CONFLICT) {
					logger.warn("Caught conflict whilst deleting scenario {}/{}", i+1, MAX_RETRIES); //$NON-NLS-1$
					continue;
				} else {
					throw ex;
				}
			}
		}
		throw new CommandRejectedException(CommandRejectedException.Code.REVISION_CONFLICT);
	}

	private void deleteScenariosForDomain(final Domain domain) {
		Set<Scenario> scenariosToDelete = this.store.readScenarios().stream()
			.filter(matchDomain(domain)).collect(Collectors.toSet());
		logger.info("Deleting {} scenario(s) from deleted domain {}", scenariosToDelete.size(), domain.getId());
		for (Scenario scenario : scenariosToDelete) {
			// Each deletion uses the revision from this read rather than the cache and is tried
			// once.
			store.deleteScenario(scenario.id, scenario.revision, VetoReason.OVERRIDE_ALL);
		}
	}

	private void deleteScenariosForEnvironment(final Domain domain, final Environment env) {
		Set<Scenario> scenariosToDelete = this.store.readScenarios().stream()
				.filter(matchEnvironment(domain, env)).collect(Collectors.toSet());
			logger.info("Deleting {} scenario(s) from deleted environment {} in domain {}",
					scenariosToDelete.size(), env.getName(), domain.getId());
			for (Scenario scenario : scenariosToDelete) {
				store.deleteScenario(scenario.id, scenario.revision, VetoReason.OVERRIDE_ALL);
			}
	}

	private Predicate<? super Scenario> matchDomain(final Domain domain) {
		return new Predicate<Scenario>() {

			@Override
			public boolean test(Scenario scenario) {
				// A domain with a null id matches no scenario; its Long id is unboxed only after
				// the null check.
				return domain.getId() != null && domain.getId().longValue() == scenario.domainId;
			}
		};
	}

	private Predicate<? super Scenario> matchEnvironment(final Domain domain, final Environment env) {
		return new Predicate<Scenario>() {

			@Override
			public boolean test(Scenario scenario) {
				// Environment names compare case-insensitively, so Dev matches a scenario stored
				// with dev, but only within the same domain id.
				return domain.getId() != null && domain.getId().longValue() == scenario.domainId
						&& env.getName().equalsIgnoreCase(scenario.environmentName);
			}
		};
	}

	private class RevisionTracker implements ScenarioStoreListener {

		private RevisionTracker() {
			for (final Scenario scenario : ScenarioAggregateService.this.store.readScenarios()) {
				revisions.put(scenario.id, scenario.revision);
			}
		}

		@Override
		public void onScenarioCreated(final Scenario scenario) {
			revisions.put(scenario.id, scenario.revision);
		}

		@Override
		public void onScenarioUpdated(final ScenarioUpdate update) {
			revisions.put(update.scenarioId, update.after.revision);
		}

		@Override
		public void onScenarioDeleted(final Scenario scenario) {
			// Removing the entry makes later updates or deletes of this id fail as not existing,
			// and lets createScenario accept the id again.
			revisions.remove(scenario.id);
		}
	}

	private class DomainServiceObserver implements DomainServiceListener {

		@Override
		public void environmentAdded(Domain domain, Environment env) {
			// No action on environment added event.
		}

		@Override
		public void environmentDeleted(Domain domain, Environment env) {
			deleteScenariosForEnvironment(domain, env);
		}

		@Override
		public void domainAdded(Domain domain) {
			// No action on domain added event.
		}

		@Override
		public void domainDeleted(Domain domain) {
			deleteScenariosForDomain(domain);
		}
		
		@Override
		public void onLockChanged(Domain domain, Environment env) {
			
		}

		@Override
		public DomainInUseResponse isDomainInUse(final Domain domain) {
			// Scenarios never block a domain deletion; domainDeleted removes them once it happens.
			return DomainNotInUseResponse.INSTANCE;
		}
		
		@Override
		public com.zaldarex.server.container.server.domains.DomainServiceListener.DeletionReadinessMonitor prepareEnvironmentForDeletion(
				final EnvironmentId environmentId) {
			// Environment deletion is likewise never delayed; environmentDeleted removes the
			// matching scenarios.
			return DeletionReadinessMonitor.ALWAYS_READY;
		}
	}
}
