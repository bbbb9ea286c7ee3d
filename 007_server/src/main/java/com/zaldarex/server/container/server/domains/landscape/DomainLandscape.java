/*
 * Keeps several values per domain and environment on top of DomainMap, with each slot holding a
 * collection made by the subclass's createNewCollection. Adding to a wildcard slot (ALL_DOMAINS or
 * ALL_ENVIRONMENTS) stores the value in that wildcard slot and then recursively adds it to every
 * matching concrete slot the DomainService reports. Two service-listener hooks copy wildcard
 * values into domains and environments that appear later. Reads with wildcards gather values from
 * existing slots instead of fanning out. Collection-level events from DomainMap become per-value
 * events for DomainLandscapeListeners, and a custom in-use responder lets a domain be deleted when
 * it holds only values inherited from ALL_DOMAINS.
 */
package com.zaldarex.server.container.server.domains.landscape;

import com.zaldarex.server.container.server.datamodel.Domain;
import com.zaldarex.server.container.server.datamodel.Environment;
import com.zaldarex.server.container.server.domains.DomainService;
import com.zaldarex.server.container.server.domains.DomainServiceListener;
import com.zaldarex.server.container.server.domains.usage.DomainInUseResponder;
import com.zaldarex.server.container.server.domains.usage.DomainInUseResponse;
import com.zaldarex.server.container.server.domains.usage.DomainNotInUseResponse;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Unlike the more general DomainMap, values are added individually,
 * and several values can be held for one domain/environment combination.
 * 
 */
public abstract class DomainLandscape<V, C extends Collection<V>> extends DomainMap<C> {
	
	/**
	 * Receives one event per value, unlike DomainMap's listeners, which receive whole collections.
	 */
	private final List<DomainLandscapeListener<V>> listeners = new ArrayList<DomainLandscapeListener<V>>();
	
	/**
	 * Both constructors register two bridges: a service listener that seeds new domains and
	 * environments with wildcard values, and a DomainMap listener that turns collection events
	 * into per-value events.
	 */
	public DomainLandscape(DomainService domainService, DomainInUseResponder domainInUseResponder, Config... config) {
		super(domainService, domainInUseResponder, config);
		domainService.addListener(new DomainServiceLandscapeListener());
		super.addListener(new DomainMapLandscapeListener());
	}
	
	public DomainLandscape(DomainService domainService, DomainInUseResponse isInUseResponse, Config... config) {
		super(domainService, isInUseResponse, config);
		domainService.addListener(new DomainServiceLandscapeListener());
		super.addListener(new DomainMapLandscapeListener());
	}
	
	/**
	 * Replaces the base responder so that values inherited from wildcards do not count as use; see
	 * DefaultDomainLandscapeUseResponder.
	 */
	@Override
	protected DomainInUseResponder constructDefaultInUseResponder(DomainInUseResponse isInUseResponse) {
		return new DefaultDomainLandscapeUseResponder(isInUseResponse);
	}
	
	/**
	 * Adds a value to the map for the given domain and environment.
	 * If either the domain or environment are "ALL", the resulting map
	 * will also contain the value for individual domains and environments.
	 */
	public void add(Domain templateDomain, Environment templateEnvironment, V value) {
		boolean added;
		synchronized(LOCK) {
			// Reads the raw slot through DomainMap.get, so a wildcard template gives the wildcard
			// slot itself, not a gathered result. An unresolvable domain throws here. A missing
			// environment returns null under AUTO_CREATE_ENVIRONMENTS, and the put below then
			// creates it.
			C values = super.get(templateDomain, templateEnvironment);
			if(values == null) {
				values = createNewCollection();
				// Calls DomainMap.put directly, which accepts the wildcard keys that this class's
				// put rejects and stores the collection without copying it. DomainMap's added
				// event fires now, while the collection is still empty, so the per-value bridge
				// reports nothing for it.
				super.put(templateDomain, templateEnvironment, values);
			}
			// Whether this reports a change depends on C: a set returns false for a value already
			// present, so no event fires, while a list accepts the duplicate.
			added = values.add(value);
			Domain domain = resolveDomain(templateDomain);
			// Example: add(ALL_DOMAINS, ALL_ENVIRONMENTS, v) stores v at ALL/ALL and then calls
			// add(d, ALL_ENVIRONMENTS, v) for each domain d. Each of those calls stores v at d/ALL
			// and then at every environment of d.
			if(domain == ALL_DOMAINS) {
				for(Domain otherDomain : domainService.getDomains()) {
					// LOCK is reentrant, so the recursive call can enter the synchronized block
					// again. Events from the nested calls therefore run while this outer call
					// still holds the lock.
					try {
						add(otherDomain, templateEnvironment, value);
					}
					catch(DomainOrEnvironmentNotFoundException e) {
						// domains lacking the environment are skipped
					}
				}
			}
			else if(templateEnvironment == ALL_ENVIRONMENTS) {
				// Uses the resolved domain, so the recursive calls work with the service's own
				// Domain object rather than the caller's template.
				for(Environment otherEnvironment : domainService.getEnvironments(domain)) {
					add(domain, otherEnvironment, value);
				}
			}
		}
		// Runs outside the lock. notifyAdded drops wildcard positions, so listeners see one event
		// per concrete domain/environment pair, coming from the recursive calls. It fires only when
		// values.add reported a change.
		if(added) {
			notifyAdded(templateDomain, templateEnvironment, value);
		}
	}
	
	/**
	 * A null collection adds nothing. Each element goes through add on its own, so each one gets
	 * its own fan-out and event.
	 */
	public void addAll(Domain templateDomain, Environment templateEnvironment, Collection<? extends V> values) {
		if(values != null) {
			for(V value : values) {
				add(templateDomain, templateEnvironment, value);
			}
		}
	}
	
	/**
	 * Gets the values from the given domain and environment.
	 * If either the domain or environment are "ALL", all values matching
	 * that wildcard will be returned. 
	 */
	@Override
	public C get(Domain templateDomain, Environment templateEnvironment) {
		C values;
		// Wildcard reads gather values from slots that already exist, not from the service's
		// lists, and they include the wildcard slots themselves.
		if(templateDomain == ALL_DOMAINS && templateEnvironment == ALL_ENVIRONMENTS) {
			values = getAll();
		}
		else if(templateDomain == ALL_DOMAINS) {
			values = getFromEveryDomain(templateEnvironment);
		}
		else if(templateEnvironment == ALL_ENVIRONMENTS) {
			values = getFromEveryEnvironment(templateDomain);
		}
		else {
			values = super.get(templateDomain, templateEnvironment);
		}
		// Never returns null: an empty slot gives an empty collection, and every result is wrapped
		// by unmodifiableCollection.
		if(values == null) {
			values = createNewCollection();
		}
		return unmodifiableCollection(values);
	}
	
	/**
	 * Gathers every slot, including the wildcard ones. Because a wildcard add also stores the
	 * value in concrete slots, each value appears only once if C drops duplicates.
	 */
	@SuppressWarnings("unchecked")
	private C getAll() {
		C values = createNewCollection();
		Set<Domain> domains = landscape.keySet();
		if(domains != null) {
		    for(Domain domain : domains) {
			    values.addAll(getFromEveryEnvironment(domain));
		    }
		}
		return values;
	}
	
	private C getFromEveryDomain(Environment templateEnvironment) {
		C values = createNewCollection();
		// Walks the domains that have slots here, including the ALL_DOMAINS key, not the service's
		// list of domains.
		Set<Domain> domains = landscape.keySet();
		if(domains != null) {
		for(Domain domain : domains) {
			try {
				// Under AUTO_CREATE_ENVIRONMENTS, a domain lacking the environment returns null
				// here instead of throwing.
				C domainValues = super.get(domain, templateEnvironment);
				if(domainValues != null) {
					values.addAll(domainValues);
				}
			}
			catch(DomainOrEnvironmentNotFoundException e) {
				// that domain could not get the given environment, that's fine...
			}
		}
		}
		return values;
	}
	
	private C getFromEveryEnvironment(Domain templateDomain) {
		C values = createNewCollection();
		
		// Includes the ALL_ENVIRONMENTS key when the domain has a slot stored there.
		Set<Environment> environments = super.getEnvironmentKeys(templateDomain);
		if(environments != null) {
		// The try wraps the whole loop, so the first lookup that throws ends it and returns what
		// was gathered so far.
		try {
			for(Environment environment : environments) {
				values.addAll(super.get(templateDomain, environment));
			}
		}
		catch(DomainOrEnvironmentNotFoundException e) {
		}
		}
		return values;
	}
	
	@Override
	public void put(Domain templateDomain, Environment templateEnvironment, C value) {
		// Whole-collection writes go only to concrete slots. Wildcard writes must go through add,
		// so that they fan out.
		if(templateDomain == ALL_DOMAINS) {
			throw new UnsupportedOperationException("DomainLandscape.put() does not accept ALL_DOMAINS as a parameter");
		}
		if(templateEnvironment == ALL_ENVIRONMENTS) {
			throw new UnsupportedOperationException("DomainLandscape.put() does not accept ALL_ENVIRONMENTS as a parameter");
		}
		
		// Stores the result of copy, not the argument. DomainMap then reports the replaced
		// collection as removed and this one as added, and the bridge turns both into per-value
		// events.
		C copiedValue = copy(value);
		
		super.put(templateDomain, templateEnvironment, copiedValue);
	}
	
	public boolean contains(V value) {
		// Scans every slot, wildcard slots included, without taking LOCK.
		for(Map.Entry<Domain, Map<Environment, C>> entry : landscape.entrySet()) {
			Map<Environment, C> envs = entry.getValue();
			for(Map.Entry<Environment, C> envEntry : envs.entrySet()) {
				if(envEntry.getValue().contains(value)) {
					return true;
				}
			}
		}
		return false;
	}

	public void remove(Domain templateDomain, Environment templateEnvironment, V value) {
		boolean removed = false;
		try {
			synchronized(LOCK) {
				// Reads the raw slot, as add does. An unresolvable domain or environment throws,
				// and the outer catch turns the whole call into a no-op.
				C collection = super.get(templateDomain, templateEnvironment);
				if(collection != null) {
					removed = collection.remove(value);
				}
				
				// Mirrors the fan-out in add. Each recursive call catches its own not-found
				// errors, so domains lacking the environment are skipped.
				if(templateDomain == ALL_DOMAINS) {
					for(Domain otherDomain : domainService.getDomains()) {
						remove(otherDomain, templateEnvironment, value);
					}
				}
				else if(templateEnvironment == ALL_ENVIRONMENTS) {
					for(Environment otherEnvironment : domainService.getEnvironments(templateDomain)) {
						remove(templateDomain, otherEnvironment, value);
					}
				}
			}
			
			// notifyRemoved does not filter out wildcard positions, unlike notifyAdded. A removal
			// from ALL_DOMAINS or ALL_ENVIRONMENTS therefore also reports that wildcard pair,
			// alongside the concrete ones.
			if(removed) {
				notifyRemoved(templateDomain, templateEnvironment, value);
			}
		}
		catch(DomainOrEnvironmentNotFoundException e) {
			
		}
	}
	
	@Override
	public Collection<C> values() {
		// Returns one collection per slot, wildcard slots included, as built by DomainMap.
		return super.values();
	}
	
	public void addListener(DomainLandscapeListener<V> listener) {
		this.listeners.add(listener);
	}
	
	/**
	 * Collection overload used by the DomainMap bridge. It splits the collection into one event
	 * per value.
	 */
	private void notifyAdded(Domain domain, Environment environment, C values) {
		for(V value : values) {
			notifyAdded(domain, environment, value);
		}
	}
	
	private void notifyAdded(Domain domain, Environment environment, V value) {
		// Wildcard positions never reach listeners; they receive only concrete domain/environment
		// pairs.
		if(domain != ALL_DOMAINS && environment != ALL_ENVIRONMENTS) {
			for(DomainLandscapeListener<V> listener : listeners) {
				listener.valueAdded(domain, environment, value);
			}
		}
	}
	
	private void notifyRemoved(Domain domain, Environment environment, C values) {
		for(V value : values) {
			notifyRemoved(domain, environment, value);
		}
	}
	
	private void notifyRemoved(Domain domain, Environment environment, V value) {
		for(DomainLandscapeListener<V> listener : listeners) {
			listener.valueRemoved(domain, environment, value);
		}
	}
	
	/**
	 * The collection type chosen by the subclass decides how duplicates are handled.
	 * unmodifiableCollection wraps the results of get, and copy produces what put stores.
	 */
	protected abstract C createNewCollection();
	protected abstract C unmodifiableCollection(C values);
	protected abstract C copy(C original);
	
	/**
	 * Copies wildcard values into domains and environments as the service reports them, so that
	 * new concrete slots pick up earlier wildcard adds.
	 */
	public class DomainServiceLandscapeListener implements DomainServiceListener {

		@Override
		public void environmentAdded(Domain domain, Environment env) {
			//domain is existing, 'env' is new
			//add the cross-environment and cross-domain values to domain/env
			C crossEnvironmentValues = DomainLandscape.super.get(domain, ALL_ENVIRONMENTS);
			// Seeds the new concrete slot from the domain's ALL_ENVIRONMENTS slot, then from the
			// ALL_DOMAINS slot for this environment. Both are read raw through DomainMap.get and
			// may be null, which addAll ignores.
			DomainLandscape.this.addAll(domain, env, crossEnvironmentValues);
			C crossDomainValues = DomainLandscape.super.get(ALL_DOMAINS, env);
			DomainLandscape.this.addAll(domain, env, crossDomainValues);
		}

		@Override
		public void domainAdded(Domain domain) {
			//environments already exist
			//add cross-domain values to the existing environments of the new domain
			C crossDomainAndEnvironmentValues = DomainLandscape.super.get(ALL_DOMAINS, ALL_ENVIRONMENTS);
			// ALL_ENVIRONMENTS makes each value fan out to every environment the service already
			// lists for the new domain. Example: with ALL/ALL = [v] and a new domain that has dev
			// and test, v lands in domain/ALL, domain/dev and domain/test.
			DomainLandscape.this.addAll(domain, ALL_ENVIRONMENTS, crossDomainAndEnvironmentValues);
			// Only under auto-creation are the per-environment ALL_DOMAINS slots copied here,
			// since add can then create environments the new domain lacks. The
			// ALL_DOMAINS/ALL_ENVIRONMENTS entry is among them and is added a second time.
			if(DomainLandscape.this.config.contains(Config.AUTO_CREATE_ENVIRONMENTS)) {
				Map<Environment, C> allDomainEnvironments = DomainLandscape.this.landscape.get(ALL_DOMAINS);
				if(allDomainEnvironments != null) {
					for(Map.Entry<Environment, C> entry : allDomainEnvironments.entrySet()) {
						DomainLandscape.this.addAll(domain, entry.getKey(), entry.getValue());
					}
				}
			}
		}

		/**
		 * Nothing is needed here, because DomainMap's own service listener removes the deleted
		 * domain's slots.
		 */
		@Override
		public void domainDeleted(Domain domain) {
			
			
		}

		/**
		 * The real in-use answer comes from DomainMap's service listener, which asks the
		 * configured responder.
		 */
		@Override
		public DomainInUseResponse isDomainInUse(Domain domain) {
			//automatically give permission to remove
			return DomainNotInUseResponse.INSTANCE;
		}

	}
	
	/**
	 * Registered on DomainMap so that each whole-collection put or removal reaches
	 * DomainLandscapeListeners value by value.
	 */
	public class DomainMapLandscapeListener implements DomainMapListener<C> {

		@Override
		public void valueAdded(Domain domain, Environment environment, C values) {
			DomainLandscape.this.notifyAdded(domain, environment, values);
		}

		@Override
		public void valueRemoved(Domain domain, Environment environment, C values) {
			DomainLandscape.this.notifyRemoved(domain, environment, values);
		}

	}
		
		
	
	/**
	 * A domain with slots counts as in use only if some value remains after everything inherited
	 * from ALL_DOMAINS is taken away.
	 */
	private class DefaultDomainLandscapeUseResponder extends DomainMap.DefaultDomainMapUseResponder {
		private final DomainInUseResponse isInUseResponse;

		public DefaultDomainLandscapeUseResponder(DomainInUseResponse isInUseResponse) {
			super(isInUseResponse);
			this.isInUseResponse = isInUseResponse;
		}
		
		@Override
		public DomainInUseResponse isDomainInUse(Domain domain) {
			DomainInUseResponse domainInUseResponse = super.isDomainInUse(domain);
			if(domainInUseResponse.isInUse()) {
				// Reads the map without LOCK. If the entry disappeared after the base check, the
				// domain is treated as not in use.
				Map<Environment, C> domainContents = DomainLandscape.this.landscape.get(domain);
				if(domainContents == null) {
					return DomainNotInUseResponse.INSTANCE;
				}
				
				// Example: the domain has dev=[a,b], and ALL_DOMAINS has dev=[a] and
				// ALL_ENVIRONMENTS=[b]. dev minus [a] minus [b] is empty, so the domain is
				// reported free. With dev=[a,b,c], the remainder [c] makes it in use.
				Map<Environment, C> values = subtract(domainContents, DomainLandscape.this.landscape.get(ALL_DOMAINS));
				if(values.isEmpty()) {
					return DomainNotInUseResponse.INSTANCE;
				}
				
				// Returns the configured response, the same object the base responder returns.
				return isInUseResponse;
			}
			
			return domainInUseResponse;
		}
		
		/**
		 * Builds a new map and changes neither argument. A null subtraction counts as empty.
		 */
		private Map<Environment, C> subtract(Map<Environment, C> from, Map<Environment, C> subtraction) {
			if(subtraction == null) {
				subtraction = Collections.emptyMap();
			}
			
			Map<Environment, C> to = new HashMap<Environment, C>(from.size());
			// Values stored under ALL_DOMAINS/ALL_ENVIRONMENTS apply to every environment, so they
			// are subtracted from each one.
			C subtractionAllEnvironmentsValues = subtraction.get(DomainMap.ALL_ENVIRONMENTS);
			
			for(Environment environment : from.keySet()) {
				C fromValues = from.get(environment);
				if(fromValues.isEmpty()) {
					continue;
				}
				
				// Copies into a fresh collection so that removeAll does not touch the stored slot.
				C toValues = createNewCollection();
				toValues.addAll(fromValues);
				
				C subtractionValues = subtraction.get(environment);
				if(subtractionValues != null) {
					toValues.removeAll(subtractionValues);
				}
				if(subtractionAllEnvironmentsValues != null) {
					toValues.removeAll(subtractionAllEnvironmentsValues);
				}
				
				// Environments left empty are dropped, so an empty result means none of the
				// domain's own values remain.
				if(!toValues.isEmpty()) {
					to.put(environment, toValues);
				}
			}
			
			return to;
		}
		
	}
}
