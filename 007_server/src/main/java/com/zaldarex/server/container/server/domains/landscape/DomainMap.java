/*
 * Stores one value per domain/environment pair in a two-level map, resolving the caller's template
 * Domain and Environment objects to the service's own instances through DomainService before each
 * lookup. ALL_DOMAINS and ALL_ENVIRONMENTS are sentinel keys stored as ordinary entries, and this
 * class never expands them. Listener events run after the synchronized section. A replacement is
 * reported as removal of the old value followed by addition of the new one. A service listener
 * registered in the constructor removes a deleted domain's entries and answers in-use queries
 * through a DomainInUseResponder.
 */
package com.zaldarex.server.container.server.domains.landscape;

import com.zaldarex.server.container.server.datamodel.Domain;
import com.zaldarex.server.container.server.datamodel.Environment;
import com.zaldarex.server.container.server.domains.DomainService;
import com.zaldarex.server.container.server.domains.DomainServiceListener;
import com.zaldarex.server.container.server.domains.usage.DomainInUseResponder;
import com.zaldarex.server.container.server.domains.usage.DomainInUseResponse;
import com.zaldarex.server.container.server.domains.usage.DomainNotInUseResponse;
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

public class DomainMap<E> {
	
	/**
	 * AUTO_CREATE_ENVIRONMENTS lets put register an environment the domain lacks, and makes get
	 * return null for it instead of throwing.
	 */
	public static enum Config {AUTO_CREATE_ENVIRONMENTS};
	
	/**
	 * Sentinels compared by identity throughout. They can be stored as keys in landscape like any
	 * other domain or environment.
	 */
	public static final Domain ALL_DOMAINS = new DomainConstant();
	public static final Environment ALL_ENVIRONMENTS = new EnvironmentConstant();
	
	protected final DomainService domainService;
	private final DomainInUseResponder domainInUseResponder;
	
	/**
	 * Writes happen under LOCK. The default in-use responder reads it without the lock.
	 */
	protected final Map<Domain, Map<Environment,E>> landscape = new HashMap<Domain, Map<Environment, E>>();
	/**
	 * Filled once from the constructor's varargs. When empty, auto-creation is off.
	 */
	protected final Set<Config> config = new HashSet<Config>();
	
	private final List<DomainMapListener<E>> listeners = new ArrayList<DomainMapListener<E>>();
	
	/**
	 * Protected so that DomainLandscape can hold it across several nested DomainMap calls.
	 */
	protected final Object LOCK = new Object();
	
	/**
	 * Both constructors register a service listener. The second one builds the responder through
	 * an overridable method, so subclasses can replace it.
	 */
	public DomainMap(DomainService domainService, DomainInUseResponder domainInUseResponder, Config...config) {
		this.domainService = domainService;
		this.config.addAll(Arrays.asList(config));
		this.domainInUseResponder = domainInUseResponder;
		domainService.addListener(new DomainMapDomainServiceListener());
	}
	
	public DomainMap(DomainService domainService, DomainInUseResponse isInUseResponse, Config...config) {
		this.domainService = domainService;
		this.config.addAll(Arrays.asList(config));
		// An override of this method runs during this constructor, before the subclass constructor
		// body.
		this.domainInUseResponder = constructDefaultInUseResponder(isInUseResponse);
		domainService.addListener(new DomainMapDomainServiceListener());
	}
	
	protected DomainInUseResponder constructDefaultInUseResponder(DomainInUseResponse isInUseResponse) {
		return new DefaultDomainMapUseResponder(isInUseResponse);
	}

	public void put(Domain templateDomain, Environment templateEnvironment, E value) {
		Domain domain;
		Environment environment = null;
		E replacedValue = null;
		boolean valueAdded;
		synchronized(LOCK) {
			// A wildcard domain skips resolution of both parts; see resolveDomainAndEnvironment.
			Pair<Domain, Environment> pair = resolveDomainAndEnvironment(templateDomain, templateEnvironment);
			domain = pair.getFirst();
			environment = pair.getSecond();
			
			if(domain == null) {
				throw new DomainNotFoundException(templateDomain);
			}
			
			// Example: with auto-creation on and a template environment the domain lacks, the
			// template itself becomes the key and is registered with the service after the value
			// is stored. Without auto-creation, the call throws.
			boolean environmentNeedsCreating = (environment == null) && config.contains(Config.AUTO_CREATE_ENVIRONMENTS);
			if(environmentNeedsCreating) {
				environment = templateEnvironment;
			}
			if(environment == null) {
				throw new EnvironmentNotFoundException(templateEnvironment);
			}
			
			Map<Environment, E> environments = landscape.get(domain);
			if(environments == null) {
				environments = new HashMap<Environment, E>();
				landscape.put(domain, environments);
			}
			else {
				//keep the old value so its removal can be notified
				replacedValue = environments.get(environment);
			}
			// Overwrites any previous value in that slot.
			environments.put(environment, value);
			valueAdded = true;
			
			if(environmentNeedsCreating) {
				// Called while LOCK is still held and after the value is stored.
				domainService.addEnvironment(domain, templateEnvironment);
			}
		}
		
		// Removal is reported first. A null old value or null new value produces no event. When
		// the caller itself holds LOCK, as DomainLandscape.add does, these events still run inside
		// the lock.
		if(replacedValue != null) {
			notifyRemoved(domain, environment, replacedValue);
		}
		if(valueAdded) {
			notifyAdded(domain, environment, value);
		}
	}

	public E get(Domain templateDomain, Environment templateEnvironment) {
		// Resolution happens outside the lock; only the map read is synchronized.
		Pair<Domain, Environment> pair = resolveDomainAndEnvironment(templateDomain, templateEnvironment);
		Domain domain = pair.getFirst();
		Environment environment = pair.getSecond();
		
		if(domain == null) {
			throw new DomainNotFoundException(templateDomain);
		}
		if(environment == null) {
			// Under auto-creation a missing environment is not an error, so callers treat null as
			// an empty slot.
			if(config.contains(Config.AUTO_CREATE_ENVIRONMENTS)) {
				return null;
			}
			else {
				throw new EnvironmentNotFoundException(templateEnvironment);
			}
		}
		
		Map<Environment, E> environments;
		synchronized(LOCK) {
			environments = landscape.get(domain);
			return environments == null ? null : environments.get(environment);
		}
	}

	public Set<Environment> getEnvironmentKeys(Domain templateDomain) {
		// A wildcard domain maps to its own key, so this also lists the slots stored under
		// ALL_DOMAINS.
		Domain domain = resolveDomain(templateDomain);
		synchronized(LOCK) {
			Map<Environment, E> environmentsMap = landscape.get(domain);
			
			if(environmentsMap == null) {
				return Collections.emptySet();
			}
			// This is a copy of the inner map's key set. An unknown domain gives an empty set.
			return new HashSet<Environment>(environmentsMap.keySet());
		}
	}

	public Collection<E> values() {
		// Snapshot list built under the lock, with one element per slot, wildcard slots included.
		LinkedList<E> values = new LinkedList<E>();
		synchronized(LOCK) {
			for(Map<Environment, E> environments : landscape.values()) {
				values.addAll(environments.values());
			}
		}
		return values;
	}

	public Map<Environment, E> remove(Domain templateDomain) {
		// When the service cannot resolve the domain, the template itself is tried as the key.
		Domain realDomain = resolveDomain(templateDomain);
		Domain domainKey;
		if(realDomain != null) {
			domainKey = realDomain;
		}
		else {
			domainKey = templateDomain;
		}
		
		if(domainKey == null) {
			return null;
		}
		
		Map<Environment, E> removed;
		synchronized(LOCK) {
			removed = landscape.remove(domainKey);
		}
		
		// Each removed environment is reported separately; a domain without entries reports
		// nothing.
		notifyRemoved(domainKey, removed);
		
		return removed;
		
	}

	public E remove(Domain templateDomain, Environment templateEnvironment) {
		// Unlike get, this returns null without throwing for unresolvable pairs and absent
		// entries.
		Pair<Domain, Environment> pair = resolveDomainAndEnvironment(templateDomain, templateEnvironment);
		Domain domain = pair.getFirst();
		if(domain == null) {
			return null;
		}
		
		Environment environment = pair.getSecond();
		if(environment == null) {
			return null;
		}
		
		E removed;
		synchronized(LOCK) {
			Map<Environment, E> environmentMap = landscape.get(domain);
			if(environmentMap == null) {
				return null;
			}
			removed = environmentMap.remove(environment);
		}
		
		notifyRemoved(domain, environment, removed);
		
		return removed;
	}
	
	public void addListener(DomainMapListener<E> listener) {
		this.listeners.add(listener);
	}
	
	private void notifyAdded(Domain domain, Environment environment, E value) {
		// Null values never produce events.
		if(value != null) {
			for(DomainMapListener<E> listener : listeners) {
				listener.valueAdded(domain, environment, value);
			}
		}
	}
	
	private void notifyRemoved(Domain domain, Map<Environment, E> removed) {
		if(removed != null) {
			for(Map.Entry<Environment, E> entry : removed.entrySet()) {
				Environment environment = entry.getKey();
				E value = entry.getValue();
				notifyRemoved(domain, environment, value);
			}
		}
	}
	
	private void notifyRemoved(Domain domain, Environment environment, E removedValue) {
		if(removedValue != null) {
			for(DomainMapListener<E> listener : listeners) {
				listener.valueRemoved(domain, environment, removedValue);
			}
		}
	}
	
	/**
	 * Example: (ALL_DOMAINS, dev) gives (ALL_DOMAINS, dev) with dev left unresolved. (d,
	 * ALL_ENVIRONMENTS) gives (resolved d, ALL_ENVIRONMENTS). An unknown d gives (null, null), and
	 * an environment the service does not return gives (d, null).
	 */
	private Pair<Domain, Environment> resolveDomainAndEnvironment(Domain templateDomain, Environment templateEnvironment) {
		Domain domain = resolveDomain(templateDomain);
		
		if(domain == ALL_DOMAINS) {
			return new Pair<Domain, Environment>(ALL_DOMAINS, templateEnvironment);
		}
		if(domain == null) {
			return new Pair<Domain, Environment>(null, null);
		}
		Environment environment;
		if(templateEnvironment == ALL_ENVIRONMENTS) {
			environment = ALL_ENVIRONMENTS;
		}
		else {
			environment = domainService.getEnvironment(domain, templateEnvironment);
		}
		return new Pair<Domain, Environment>(domain, environment);
	}
	
	protected Domain resolveDomain(Domain templateDomain) {
		Domain domain;
		if(templateDomain == ALL_DOMAINS) {
			domain = ALL_DOMAINS;
		}
		else {
			domain = domainService.getDomain(templateDomain);
		}
		return domain;
	}
	
	protected DomainInUseResponse isDomainInUse(Domain domain) {
		return domainInUseResponder.isDomainInUse(domain);
	}
	
	/**
	 * Equality by identity, so the sentinel equals only itself.
	 */
	public static class DomainConstant extends Domain {
		@Override
		public boolean equals(Object obj) {
			return this == obj;
		}
		@Override
		public String toString() {
			return "ALL_DOMAINS. Should not be used outside DomainMap/DomainLandscape.";
		}
	}
	
	public static class EnvironmentConstant extends Environment {
		
		/**
		 * Package-private, so instances can only be created within this package.
		 */
		EnvironmentConstant() {
			super(null);
		}

		@Override
		public boolean equals(Object obj) {
			return this == obj;
		}
		
		@Override
		public String toString() {
			return "ALL_ENVIRONMENTS. Should not be used outside DomainMap/DomainLandscape.";
		}
	}
	
	public class DomainMapDomainServiceListener implements DomainServiceListener {

		@Override
		public void environmentAdded(Domain domain, Environment env) {
			//there could potentially be objects stored at ALL_DOMAINS/env or dom/ALL_ENVS
			//these will be retrieved when needed so no need to do anything here.
		}

		@Override
		public void domainAdded(Domain domain) {
			//there could potentially be objects already stored at dom/ALL_ENVS
			//these will be retrieved when needed so no need to do anything here.
		}

		@Override
		public void domainDeleted(Domain domain) {
			// Removes all entries of the deleted domain and reports each environment's value as
			// removed.
			remove(domain);
		}

		@Override
		public DomainInUseResponse isDomainInUse(Domain domain) {
			return DomainMap.this.isDomainInUse(domain);
		}

		
	}
	
	protected class DefaultDomainMapUseResponder implements DomainInUseResponder {
		private final DomainInUseResponse isInUseResponse;

		public DefaultDomainMapUseResponder(DomainInUseResponse isInUseResponse) {
			this.isInUseResponse = isInUseResponse;
		}

		@Override
		public DomainInUseResponse isDomainInUse(Domain domain) {
			// Any entry for the domain, even one holding an empty collection, makes it count as in
			// use.
			if(landscape.containsKey(domain)) {
				return isInUseResponse;
			}
			else {
				return DomainNotInUseResponse.INSTANCE;
			}
		}
	}
}
