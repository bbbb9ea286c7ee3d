/*
 * Keeps a two-level map from domain to environment to value, resolving each domain and environment
 * the caller passes to the instance the DomainService holds before using it as a key, while the
 * two internal sentinel constants pass through unchanged. Reads and writes of the nested maps
 * happen under LOCK, and DomainMapListener callbacks fire only after the lock is released, with a
 * replaced value reported as removed before the new one is reported as added. Each constructor
 * registers an inner listener on the DomainService, so deleting a domain or environment there
 * removes the matching values here and notifies listeners. Whether a domain counts as in use is
 * answered by a responder, by default one that checks whether the landscape holds an entry for it.
 */
package com.zaldarex.server.container.server.domains.landscape;

import com.google.common.base.Supplier;
import com.google.gwt.dom.builder.client.DomMapBuilder;
import com.zaldarex.server.container.server.datamodel.Domain;
import com.zaldarex.server.container.server.datamodel.Environment;
import com.zaldarex.server.container.server.domains.DomainService;
import com.zaldarex.server.container.server.domains.DomainServiceListener;
import com.zaldarex.server.container.server.domains.usage.DomainInUseResponder;
import com.zaldarex.server.container.server.domains.usage.DomainInUseResponse;
import com.zaldarex.server.container.server.domains.usage.DomainNotInUseResponse;
import com.zaldarex.server.container.shared.datamodel.DomainId;
import com.zaldarex.server.container.shared.datamodel.EnvironmentId;
import com.zaldarex.server.container.shared.datamodel.environmentdeletion.EnvironmentDeletionAssessment;
import com.zaldarex.server.container.shared.tuple.Pair;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

/**
 * Maps {@link Domain}s and {@link Environment}s to values.
 *
 * <p>
 * Domains and environments passed in are resolved against the
 * {@link DomainService} before being used as keys. The constants
 * {@link #ALL_DOMAINS_KEY} and {@link #ALL_ENVIRONMENTS_KEY} are only used
 * internally.
 *
 * <p>
 * Values are removed automatically when their domain or environment is
 * deleted from the {@link DomainService}.
 *
 * @param <E>
 *            the type of value in the map
 *
 */
public class DomainMap<E> {
	private static final Logger logger = Logger.getLogger(DomMapBuilder.class.getName());

	// for use internally in Domain Landscape
	protected static final Domain ALL_DOMAINS_KEY = new DomainConstant();
	/**
	 * Both sentinels compare by identity only, because their equals is ==, so they can sit beside
	 * real domains and environments as keys without matching any of them.
	 */
	protected static final Environment ALL_ENVIRONMENTS_KEY = new EnvironmentConstant();

	/**
	 * The core data
	 */
	protected final Map<Domain, Map<Environment, E>> landscape = new HashMap<Domain, Map<Environment, E>>();

	/**
	 * Holds the flags given to the constructor, with duplicates collapsing; only
	 * AUTO_CREATE_ENVIRONMENTS is checked, in put and get.
	 */
	protected final Set<Config> config = new HashSet<Config>();

	/**
	 * Called in registration order by notifyAdded and notifyRemoved, after LOCK has been released.
	 */
	private final List<DomainMapListener<E>> listeners = new ArrayList<DomainMapListener<E>>();

	// Guards modifications of landscape.
	protected final Object LOCK = new Object();

	protected final DomainService domainService;
	private final DomainInUseResponder domainInUseResponder;

	public enum Config {
		/**
		 * Instructs the map to add an environment that the DomainService
		 * does not know to the domain when a value is put for it
		 */
		AUTO_CREATE_ENVIRONMENTS
	}

	/**
	 * Registers an inner DomainMapDomainServiceListener with the service, so values are dropped
	 * when their domain or environment is deleted there.
	 */
	public DomainMap(final DomainService domainService, final DomainInUseResponder domainInUseResponder, final Config... config) {
		this.domainService = domainService;
		this.config.addAll(Arrays.asList(config));
		this.domainInUseResponder = domainInUseResponder;

		domainService.addListener(new DomainMapDomainServiceListener());
	}

	/**
	 * Builds the responder through constructDefaultInUseResponder, which subclasses may override;
	 * the default reports isInUseResponse for a domain with an entry in landscape and
	 * DomainNotInUseResponse.INSTANCE otherwise.
	 */
	public DomainMap(final DomainService domainService, final DomainInUseResponse isInUseResponse,
			final Supplier<EnvironmentDeletionAssessment> environmentDeletionAssessmentSupplier, final Config... config) {
		this.domainService = domainService;
		this.config.addAll(Arrays.asList(config));
		this.domainInUseResponder = constructDefaultInUseResponder(isInUseResponse, environmentDeletionAssessmentSupplier);

		domainService.addListener(new DomainMapDomainServiceListener());
	}

	protected DomainInUseResponder constructDefaultInUseResponder(final DomainInUseResponse isInUseResponse,
			final Supplier<EnvironmentDeletionAssessment> environmentDeletionAssessmentSupplier) {
		return new DefaultDomainMapUseResponder<E>(this, isInUseResponse);
	}

	/**
	 * Resolves both keys, stores the value and, with AUTO_CREATE_ENVIRONMENTS, registers an
	 * unknown environment with the service, all under LOCK, and tells listeners afterwards. Throws
	 * DomainNotFoundException when the domain does not resolve, and EnvironmentNotFoundException
	 * when the environment does not resolve and auto-creation is off. Example: putting B over an
	 * existing A for the same pair fires valueRemoved with A, then valueAdded with B.
	 */
	public void put(final Domain templateDomain, final Environment templateEnvironment, final E value) {
		E replacedValue = null;
		Environment environment = null;
		final Domain domain;
		final boolean valueAdded;

		synchronized(LOCK) {
			final Pair<Domain, Environment> pair = resolveDomainAndEnvironment(templateDomain, templateEnvironment);

			domain = pair.getFirst();
			environment = pair.getSecond();

			if (domain == null) {
				throw new DomainNotFoundException(templateDomain);
			}

			// With auto-creation the caller's own environment object becomes the key, and that
			// same object is passed to addEnvironment below.
			final boolean environmentNeedsCreating = (environment == null) &&
												(config.contains(Config.AUTO_CREATE_ENVIRONMENTS));
			if (environmentNeedsCreating ) {
				environment = templateEnvironment;
			}

			// If an environment still can't be specified then exception
			if (environment == null) {
				throw new EnvironmentNotFoundException(templateEnvironment);
			}


			// Inner maps are created on the first put for a domain; replacedValue is only read
			// when one already exists.
			Map<Environment, E> environments = landscape.get(domain);
			if (environments == null) {
				environments = new HashMap<Environment, E>();
				landscape.put(domain, environments);
			} else {
				replacedValue = environments.get(environment);
			}
			// A null value is stored like any other, but notifyAdded skips null, so listeners hear
			// nothing for it; a previous non-null value is still reported as removed.
			environments.put(environment, value);
			valueAdded = true;

			if (environmentNeedsCreating) {
				// The service is updated inside LOCK, after the value is already in the map.
				domainService.addEnvironment(new DomainId(domain.getId()), templateEnvironment);
			}
		}

		// Notifications run outside LOCK, using the values captured inside it.
		if (replacedValue != null) {
			notifyRemoved(domain, environment, replacedValue);
		}
		if (valueAdded) {
			notifyAdded(domain, environment, value);
		}
	}

	/**
	 * Looks up both parts by id and delegates, so the not-found and auto-creation rules of the
	 * three-argument put apply to whatever the service returns.
	 */
	public void put(final EnvironmentId environmentId, final E value) {
		final Domain domain = domainService.getDomain(environmentId.domainId);
		final Environment environment = domainService.getEnvironment(environmentId);

		put(domain, environment, value);
	}

	/**
	 * Resolution happens before LOCK is taken; only the map read is guarded. With
	 * AUTO_CREATE_ENVIRONMENTS an unresolved environment gives null rather than an exception,
	 * where put would create it.
	 */
	public E get(final Domain templateDomain, final Environment templateEnvironment) {
		final Pair<Domain, Environment> pair = resolveDomainAndEnvironment(templateDomain, templateEnvironment);
		final Domain domain = pair.getFirst();
		final Environment environment = pair.getSecond();

		if (domain == null) {
			throw new DomainNotFoundException(templateDomain);
		}

		if (environment == null) {
			// If auto creating environments then return null
			if (config.contains(Config.AUTO_CREATE_ENVIRONMENTS)) {
				return null;
			}
			throw new EnvironmentNotFoundException(templateEnvironment);
		}

		final Map<Environment, E> environments;
		synchronized(LOCK) {
			environments = landscape.get(domain);
			if (environments == null) {
				// No inner map means nothing is stored for this domain, so the result is null,
				// just as for an absent or null-valued entry.
				return  null;
			}
			return environments.get(environment);
		}
	}

	public E get(final EnvironmentId environmentId) {
		final Domain domain = domainService.getDomain(environmentId.domainId);
		final Environment environment = domainService.getEnvironment(environmentId);

		return get(domain, environment);
	}

	/**
	 * Returns a copy of the key set of the inner map, taken under LOCK. A domain with no entries
	 * gives an empty set.
	 */
	public Set<Environment> getEnvironmentKeys(final Domain templateDomain) {
		// An unknown domain resolves to null, and because put never stores a null domain, the
		// result is then the empty set.
		final Domain domain = resolveDomain(templateDomain);
		synchronized(LOCK) {
			final Map<Environment, E> environmentsMap = landscape.get(domain);

			if (environmentsMap == null) {
				return Collections.<Environment>emptySet();
			}

			return new HashSet<Environment>(environmentsMap.keySet());
		}
	}

	/**
	 * Turns each stored environment back into an EnvironmentId through the service and skips any
	 * for which it returns null. The result is a fresh set, except in the empty case, where
	 * Collections.emptySet is immutable.
	 */
	public Set<EnvironmentId> getEnvironmentIdsInDomain(final DomainId domainId) {
		final Domain domain = domainService.getDomain(domainId);
		synchronized(LOCK) {
			final Map<Environment, E> environmentsMap = landscape.get(domain);

			if (environmentsMap == null) {
				return Collections.<EnvironmentId>emptySet();
			}

			final Set<EnvironmentId> environmentIds = new HashSet<EnvironmentId>();
			for (final Environment environment: environmentsMap.keySet()) {
				final EnvironmentId environmentId = domainService.getEnvironmentId(domain, environment);
				if (environmentId != null) {
					environmentIds.add(environmentId);
				}
			}
			return environmentIds;
		}
	}

	/**
	 * Flattens every inner map into a new list under LOCK, so the caller gets a snapshot that
	 * later puts and removes do not change; stored null values are included.
	 */
	public Collection<E> values() {
		final LinkedList<E> values = new LinkedList<E>();
		synchronized(LOCK) {
			for (final Map<Environment, E> environments: landscape.values()) {
				values.addAll(environments.values());
			}
		}
		return values;
	}

	/**
	 * Falls back to the caller's object when the service no longer resolves the domain, so entries
	 * can still be removed by an object equal to the stored key; a null template returns null.
	 * Each non-null value of the removed inner map is reported to listeners.
	 */
	public Map<Environment, E> remove(final Domain templateDomain) {
		final Domain realDomain = resolveDomain(templateDomain);

		final Domain domainKey;
		if (realDomain != null) {
			domainKey = realDomain;
		} else {
			domainKey = templateDomain;
		}

		if (domainKey == null) {
			return null;
		}

		final Map<Environment,E> removed;
		synchronized(LOCK) {
			removed = landscape.remove(domainKey);
		}

		notifyRemoved(domainKey, removed);

		return removed;
	}

	/**
	 * Unlike the one-argument remove, an unresolved domain returns null without touching the map;
	 * only the environment falls back to the caller's object. Removing a pair that is absent
	 * returns null and notifies nobody.
	 */
	public E remove(final Domain templateDomain, final Environment templateEnvironment) {
		final Pair<Domain, Environment> domainAndEnvironment =
				resolveDomainAndEnvironment(templateDomain, templateEnvironment);
		final Domain realDomain = domainAndEnvironment.getFirst();
		final Environment realEnvironment = domainAndEnvironment.getSecond();

		if (realDomain == null) {
			return null;
		}

		final Environment envKey;
		if (realEnvironment != null ) {
			envKey = realEnvironment;
		} else {
			envKey = templateEnvironment;
		}

		final Map<Environment, E> environmentMap;
		final E removed;
		synchronized(LOCK) {
			environmentMap = landscape.get(realDomain);
			if (environmentMap == null) {
				return null;
			}
			removed = environmentMap.remove(envKey);
		}

		notifyRemoved(realDomain, envKey, removed);

		return removed;
	}

	public void addListener(final DomainMapListener<E> listener) {
		listeners.add(listener);
	}

	private void notifyAdded(final Domain domain, final Environment environment, final E value) {
		if (value != null) {
			for (final DomainMapListener<E> listener: listeners) {
				listener.valueAdded(domain, environment, value);
			}
		}
	}

	/**
	 * Reports the entries of a removed inner map one at a time; a null map or null values produce
	 * no calls.
	 */
	private void notifyRemoved(final Domain domain, final Map<Environment, E> removed) {
		if (removed != null) {
			for (final Map.Entry<Environment, E> entry: removed.entrySet()) {
				final Environment environment = entry.getKey();
				final E value = entry.getValue();
				notifyRemoved(domain, environment, value);
			}
		}
	}

	private void notifyRemoved(final Domain domain, final Environment environment, final E removedValue) {
		if (removedValue != null) {
			for (final DomainMapListener<E> listener: listeners) {
				listener.valueRemoved(domain, environment, removedValue);
			}
		}
	}

	/**
	 * Resolves the provided {@link Domain} and {@link Environment} to
	 * real instances within the {@link DomainService} if they exist.
	 * The constants {@link #ALL_DOMAINS_KEY} and {@link #ALL_ENVIRONMENTS_KEY}
	 * are passed through unchanged.
	 *
	 * @param templateDomain The domain to look for
	 * @param templateEnvironment The environment to look for
	 * @return Pair<Domain,Environment> the real Domain or ALL_DOMAINS
	 * and real Environment or ALL_ENVIRONMENTS, or a pair of nulls if the Domain
	 * specified is not registered with DomainService
	 */
	private Pair<Domain, Environment> resolveDomainAndEnvironment(final Domain templateDomain, final Environment templateEnvironment) {

		final Domain domain = resolveDomain(templateDomain);

		// If all domains there's really nothing else to check as all environments
		// are automatically correct.
		if (domain == DomainMap.ALL_DOMAINS_KEY) {
			// Here the environment is the caller's object, unresolved, so put and get under
			// ALL_DOMAINS_KEY use it directly as the inner key.
			return new Pair<Domain, Environment>(DomainMap.ALL_DOMAINS_KEY, templateEnvironment);
		}

		if (domain == null) {
			return new Pair<Domain, Environment>(null, null);
		}

		// Now check Environment to see if it's real.
		final Environment environment;
		if (templateEnvironment == DomainMap.ALL_ENVIRONMENTS_KEY) {
			environment = DomainMap.ALL_ENVIRONMENTS_KEY;
		} else if (templateEnvironment == null) {
			environment = null;
		} else {
			// Whatever the service returns for this environment within the resolved domain is used
			// as is; callers treat null as not found.
			environment = domainService.getEnvironment(domain, templateEnvironment);
		}

		return new Pair<Domain, Environment>(domain, environment);
	}

	/**
	 * Passes ALL_DOMAINS_KEY through by identity and otherwise returns what
	 * domainService.getDomain gives, which callers treat as not found when null.
	 */
	protected Domain resolveDomain(final Domain templateDomain) {
		final Domain domain;
		if (templateDomain == DomainMap.ALL_DOMAINS_KEY) {
			domain = DomainMap.ALL_DOMAINS_KEY;
		} else {
			// Check to see if domain really exists
			domain = domainService.getDomain(templateDomain);
		}
		return domain;
	}

	/**
	 * Answers the service listener's isDomainInUse through the configured responder.
	 */
	protected DomainInUseResponse isDomainInUse(final Domain domain) {
		return domainInUseResponder.isDomainInUse(domain);
	}

	/**
	 * Ties this map to DomainService events: the two deletion callbacks remove values and so
	 * notify this map's listeners, the in-use query goes to the responder, and every environment
	 * is reported ready for deletion at once; other events are ignored.
	 */
	public class DomainMapDomainServiceListener implements DomainServiceListener {

		@Override
		public void environmentAdded(final Domain domain, final Environment env) {
			// Do nothing
		}

		@Override
		public void environmentDeleted(final Domain domain, final Environment env) {
			logger.fine("Environment deleted: " + domain.getName() + ", " + env.getName() + ". Removing values from DomainMap " + hashCode());
			// remove with two arguments returns null without change if the service no longer
			// resolves the domain.
			DomainMap.this.remove(domain, env);
		}

		@Override
		public void domainAdded(final Domain domain) {
			// Do nothing
		}

		@Override
		public void domainDeleted(final Domain domain) {
			DomainMap.this.remove(domain);
		}

		@Override
		public void onLockChanged(Domain domain, Environment env) {
			// Do nothing
		}

		@Override
		public DomainInUseResponse isDomainInUse(final Domain domain) {
			return DomainMap.this.isDomainInUse(domain);
		}


		@Override
		public DeletionReadinessMonitor prepareEnvironmentForDeletion(final EnvironmentId environmentId) {
			// Always ready
			return DeletionReadinessMonitor.ALWAYS_READY;
		}
	}

	public static class DomainConstant extends Domain {

		@Override
		public boolean equals(final Object obj) {
			return this == obj;
		}

		@Override
		public String toString() {
			return "ALL_DOMAINS. Should not be used outside DomainMap/DomainLandscape.";
		}
	}

	public static class EnvironmentConstant extends Environment {
		EnvironmentConstant() {
			super(null);
		}

		@Override
		public boolean equals(final Object obj) {
			return this == obj;
		}

		@Override
		public String toString() {
			return "ALL_ENVIRONMENTS. Should not be used outside DomainMap/DomainLandscape.";
		}
	}

	/**
	 * Answers from landscape.containsKey, so a domain counts as in use while it has an inner map,
	 * even one emptied by environment removals, since those never drop the inner map.
	 */
	protected static class DefaultDomainMapUseResponder<E> implements DomainInUseResponder {

		private final DomainMap<E> domainMap;
		private final DomainInUseResponse isInUseResponse;

		public DefaultDomainMapUseResponder(final DomainMap<E> map, final DomainInUseResponse isInUseResponse) {
			this.domainMap = map;
			this.isInUseResponse = isInUseResponse;
		}

		@Override
		public DomainInUseResponse isDomainInUse(final Domain domain) {
			if (domainMap.landscape.containsKey(domain)) {
				return isInUseResponse;
			}
			return DomainNotInUseResponse.INSTANCE;
		}
	}
}
