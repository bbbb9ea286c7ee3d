/*
 * Keeps a collection of values for each (domain, environment) cell on top of DomainMap, with two
 * sentinel objects that spread writes and reads across many cells. A write using DOMAIN_WILDCARD
 * or ENVIRONMENT_WILDCARD goes into the ALL_DOMAINS_KEY or ALL_ENVIRONMENTS_KEY cell and is also
 * copied into each current domain or environment. A listener registered on the DomainService
 * copies those shared values into domains and environments created later. A wildcard read merges
 * cells into a fresh collection, and every get result is passed through unmodifiableCollection.
 * Per-value add and remove events reach DomainLandscapeListener instances, and subclasses pick the
 * collection type through three factory hooks.
 */
package com.zaldarex.server.container.server.domains.landscape;

import com.google.common.base.Supplier;
import com.zaldarex.server.container.server.datamodel.Domain;
import com.zaldarex.server.container.server.datamodel.Environment;
import com.zaldarex.server.container.server.domains.DomainService;
import com.zaldarex.server.container.server.domains.DomainServiceListener;
import com.zaldarex.server.container.server.domains.usage.DomainInUseResponder;
import com.zaldarex.server.container.server.domains.usage.DomainInUseResponse;
import com.zaldarex.server.container.server.domains.usage.DomainNotInUseResponse;
import com.zaldarex.server.container.server.security.SecurityContext;
import com.zaldarex.server.container.shared.datamodel.DomainId;
import com.zaldarex.server.container.shared.datamodel.EnvironmentId;
import com.zaldarex.server.container.shared.datamodel.environmentdeletion.EnvironmentDeletionAssessment;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class DomainLandscape<V, C extends Collection<V>> extends DomainMap<C> {
    /**
     * Sentinels are compared with == throughout, so only these exact instances select wildcard
     * behaviour; an equal-looking Domain or Environment is treated as an ordinary cell key.
     */
    public static final Domain DOMAIN_WILDCARD = new DomainConstant();
    public static final Environment ENVIRONMENT_WILDCARD = new EnvironmentConstant();

    /**
     * Notified in registration order, once per value, by the notifyAdded and notifyRemoved
     * overloads below.
     */
    private final List<DomainLandscapeListener<V>> listeners = new ArrayList<>();

    /**
     * Creates a new DomainLandscape.
     *
     * @param domainService       The DomainService used to manage Domains and Environments.
     * @param domainInUseResponder prohibits removing data
     * @param config Configuration overrides for the DomainMap. See the documentation for DomainMap.
     */
    public DomainLandscape(final DomainService domainService, final DomainInUseResponder domainInUseResponder, final Config... config) {
        super(domainService, domainInUseResponder, config);
        // Both listeners are inner classes bound to this instance, so callbacks from the service
        // or the map act on this landscape's cells.
        domainService.addListener(new DomainServiceLandscapeListener());
        super.addListener(new DomainMapLandscapeListener());
    }

    public DomainLandscape(final DomainService domainService, final DomainInUseResponse isInUseResponse, final Supplier<EnvironmentDeletionAssessment> environmentDeletionAssessmentSupplier, final Config... config) {
        super(domainService, isInUseResponse, environmentDeletionAssessmentSupplier, config);
        domainService.addListener(new DomainServiceLandscapeListener());
        super.addListener(new DomainMapLandscapeListener());
    }

    @Override
    protected DomainInUseResponder constructDefaultInUseResponder(final DomainInUseResponse isInUseResponse, final Supplier<EnvironmentDeletionAssessment> environmentDeletionAssessmentSupplier) {
        // Builds the default responder around this landscape together with the given in-use
        // response and deletion-assessment supplier.
        return new DefaultDomainLandscapeUseResponder<>(this, isInUseResponse, environmentDeletionAssessmentSupplier);
    }

    public void add(final Domain templateDomain, final Environment templateEnvironment, final V value) {
        // The wildcard branches call add recursively while holding LOCK; Java monitors are
        // reentrant, so the nested synchronized blocks do not deadlock.
        synchronized (LOCK) {
            // Example: add(DOMAIN_WILDCARD, e, v) with domains d1 and d2 fills (ALL_DOMAINS_KEY,
            // e), (d1, e) and (d2, e); listeners hear only (d1, e, v) and (d2, e, v), because
            // notifyAdded drops the ALL_DOMAINS_KEY cell.
            if (templateDomain == DOMAIN_WILDCARD) {
                // Put wildcard-domain value (available to all domains [and all/no
                // environments]).
                add(ALL_DOMAINS_KEY, templateEnvironment, value);

                // Put value for each domain in the domainService (and for all configured
                // environments).
                for (final Domain otherDomain : domainService
                        .getDomains(SecurityContext.INTERNAL)) {
                    // A domain that the inner add reports as not found is skipped, so the
                    // remaining domains still receive the value.
                    try {
                        add(otherDomain, templateEnvironment, value);
                    } catch (final DomainOrEnvironmentNotFoundException e) {
                        // ignore
                    }
                }
            } else if (templateEnvironment == ENVIRONMENT_WILDCARD) {
                // Put value for wildcard-environment (available to all configured
                // environments)
                add(templateDomain, ALL_ENVIRONMENTS_KEY, value);

                // Put value for each environment in the selected domain (and for the
                // wildcard environment).
                final Domain domain = resolveDomain(templateDomain);
                // The loop runs only when resolveDomain gives a real domain; for the
                // ALL_DOMAINS_KEY row, only its ALL_ENVIRONMENTS_KEY cell is filled.
                if (domain != ALL_DOMAINS_KEY) {
                    for (final Environment otherEnvironment : domainService
                            .getEnvironments(domain)) {
                        add(templateDomain, otherEnvironment, value);
                    }
                }
            } else {
                // Reached with two concrete keys, including the ALL_* keys from the branches
                // above.
                C values = super.get(templateDomain, templateEnvironment);
                if (values == null) {
                    values = createNewCollection();
                    // super.put is used rather than this.put, because this.put would store a copy
                    // and the value added to values on the next line would then be lost.
                    super.put(templateDomain, templateEnvironment, values);
                }
                // notify only when the collection changed
                if (values.add(value)) {
                    notifyAdded(templateDomain, templateEnvironment, value);
                }
            }
        }
    }

    public void add(final EnvironmentId environmentId, final V value) {
        Domain domain = domainService.getDomain(environmentId.domainId);
        // A newly constructed Environment can never be ENVIRONMENT_WILDCARD, so this call always
        // goes to a single cell (or the domain-wildcard branch).
        Environment environment = new Environment(environmentId.name);
        add(domain, environment, value);
    }

    public void addAll(final Domain templateDomain, final Environment templateEnvironment, final Collection<? extends V> values) {
        // A null collection is a no-op; this lets callers pass the result of a cell lookup that
        // may be null, as the service listener below does.
        if (values != null) {
            for (final V value : values) {
                add(templateDomain, templateEnvironment, value);
            }
        }
    }

    @Override
    public C get(final Domain templateDomain, final Environment templateEnvironment) {
        C values;
        // Each branch with a wildcard builds a new merged collection, while the exact branch wraps
        // the stored cell itself.
        if (templateDomain == DOMAIN_WILDCARD && templateEnvironment == ENVIRONMENT_WILDCARD) {
            // Get all values for all domains and environments.
            values = getAll();
        } else if (templateDomain == DOMAIN_WILDCARD) {
            // Get values from every domain (plus the wildcard-domain), for a
            // given environment
            values = getFromEveryDomain(templateEnvironment);
        } else if (templateEnvironment == ENVIRONMENT_WILDCARD) {
            // Get values for every environment (including the wildcard-environment)
            // for a given domain.
            values = getFromEveryEnvironment(templateDomain);
        } else {
            /*
             * Otherwise, just get the cell corresponding exactly to the parameters.
             */
            values = super.get(templateDomain, templateEnvironment);
        }

        if (values == null) {
            // return an empty collection rather than null
            values = createNewCollection();
        }

        return unmodifiableCollection(values);
    }

    /**
     * Falls back to the shared cells when the service doesn't know the key. Example: for a known
     * domain d and an unknown environment x, this reads (d, ALL_ENVIRONMENTS_KEY).
     */
    public C getLenient(Domain templateDomain, Environment templateEnvironment) {
        if (domainService.getEnvironment(templateDomain, templateEnvironment) == null) {
            templateEnvironment = ALL_ENVIRONMENTS_KEY;
        }

        if (domainService.getDomain(templateDomain) == null) {
            templateDomain = ALL_DOMAINS_KEY;
        }

        C values = get(templateDomain, templateEnvironment);
        if (values == null) {
            values = createNewCollection();
        }
        return unmodifiableCollection(values);
    }

    /**
     * Get all values for all Domains and all Environments.
     */
    private C getAll() {
        final C values = createNewCollection();
        // Includes the ALL_DOMAINS_KEY row, so a value placed in several cells shows up once per
        // cell unless the collection type merges duplicates.
        final Set<Domain> domains = landscape.keySet();
        if (domains != null) {
            for (final Domain domain : domains) {
                values.addAll(getFromEveryEnvironment(domain));
            }
        }
        return values;
    }

    /**
     * Get the values in every domain for a given environment
     */
    private C getFromEveryDomain(final Environment templateEnvironment) {
        final C values = createNewCollection();
        final Set<Domain> domains = landscape.keySet();
        if (domains != null) {
            for (final Domain domain : domains) {
                // The catch sits inside the loop, so a domain without this environment is skipped
                // and the remaining domains are still read.
                try {
                    C collection = super.get(domain, templateEnvironment);
                    if (collection != null) {
                        values.addAll(collection);
                    }
                } catch (DomainOrEnvironmentNotFoundException e) {
                    // ignore
                }
            }
        }
        return values;
    }

    /**
     * Get the values for every Environment in a given Domain.
     */
    public C getFromEveryEnvironment(final DomainId domainId) {
        // Builds a lookup template that carries only the domain id.
        Domain templateDomain = new Domain(domainId.id, null);
        return getFromEveryEnvironment(templateDomain);
    }

    private C getFromEveryEnvironment(final Domain templateDomain) {
        final C values = createNewCollection();
        final Set<Environment> environments = super.getEnvironmentKeys(templateDomain);
        if (environments != null) {
            // Unlike getFromEveryDomain, the try wraps the whole loop, so a not-found exception
            // stops collecting and returns the values gathered up to that point.
            try {
                for (final Environment environment : environments) {
                    C valuesFromEnvironment = super.get(templateDomain, environment);
                    if (valuesFromEnvironment != null) {
                        values.addAll(valuesFromEnvironment);
                    }
                }
            } catch (DomainOrEnvironmentNotFoundException e) {
                // ignore
            }
        }
        return values;
    }

    @Override
    public void put(final Domain templateDomain, final Environment templateEnvironment, final C value) {
        // Wildcards are rejected here because a whole collection can't be spread across cells; use
        // add for that.
        if (templateDomain == DOMAIN_WILDCARD) {
            throw new UnsupportedOperationException("DomainLandscape.put() does not accept DOMAIN_WILDCARD as a parameter");
        }

        if (templateEnvironment == ENVIRONMENT_WILDCARD) {
            throw new UnsupportedOperationException("DomainLandscape.put() does not accept ENVIRONMENT_WILDCARD as a parameter");
        }

        // store a copy of the given collection
        C copiedValue = copy(value);
        super.put(templateDomain, templateEnvironment, copiedValue);
    }

    public boolean contains(final V value) {
        // Checks every stored cell, including the ALL_DOMAINS_KEY and ALL_ENVIRONMENTS_KEY cells,
        // and stops at the first cell that contains the value.
        for (Map.Entry<Domain, Map<Environment, C>> entry : landscape.entrySet()) {
            Map<Environment, C> envs = entry.getValue();
            for (Map.Entry<Environment, C> envEntry : envs.entrySet()) {
                if (envEntry.getValue().contains(value)) {
                    return true;
                }
            }
        }
        return false;
    }

    public void remove(final Domain templateDomain, final Environment templateEnvironment, final V value) {
        boolean removed = false;
        try {
            // Only the exact-cell branch sets removed; the wildcard branches notify through their
            // recursive calls, and each of those calls catches its own not-found exception.
            synchronized (LOCK) {
                if (templateDomain == DOMAIN_WILDCARD) {
                    // Remove the wildcard-domain value.
                    remove(ALL_DOMAINS_KEY, templateEnvironment, value);

                    // Remove value from each domain in the domainService.
                    for (final Domain otherDomain : domainService
                            .getDomains(SecurityContext.INTERNAL)) {
                        remove(otherDomain, templateEnvironment, value);
                    }

                } else if (templateEnvironment == ENVIRONMENT_WILDCARD) {
                    // Remove the wildcard-environment value.
                    remove(templateDomain, ALL_ENVIRONMENTS_KEY, value);

                    // Remove value from each environment in the selected domain.
                    for (final Environment otherEnvironment : getEnvironmentKeys(templateDomain)) {
                        remove(templateDomain, otherEnvironment, value);
                    }
                } else {
                    C collection = super.get(templateDomain, templateEnvironment);
                    if (collection != null) {
                        removed = collection.remove(value);
                    }
                }
            }

            // Listeners are called after LOCK is released. Unlike notifyAdded, there is no
            // wildcard filter, so removals from ALL_* cells are reported too.
            if (removed) {
                // notify
                notifyRemoved(templateDomain, templateEnvironment, value);
            }

        } catch (final DomainOrEnvironmentNotFoundException ignored) {
        }
    }

    public void remove(final EnvironmentId environmentId, final V value) {
        Domain domain = domainService.getDomain(environmentId.domainId);
        // The environment is looked up through the service, whereas add(EnvironmentId, V) builds a
        // new Environment from the name.
        Environment environment = domainService.getEnvironment(environmentId);
        remove(domain, environment, value);
    }

    /**
     * Remove the value from every environment in a given domain
     */
    public void removeFromEveryEnvironment(final DomainId domainId, final V value) {
        Domain domain = domainService.getDomain(domainId);
        remove(domain, ENVIRONMENT_WILDCARD, value);
    }

    @Override
    public Collection<C> values() {
        return super.values();
    }

    public void addListener(final DomainLandscapeListener<V> listener) {
        listeners.add(listener);
    }

    /**
     * Turns a collection-level event from DomainMap into one event per element.
     */
    private void notifyAdded(final Domain domain, final Environment environment, final C values) {
        for (V value : values) {
            notifyAdded(domain, environment, value);
        }
    }

    private void notifyAdded(final Domain domain, final Environment environment, final V value) {
        // Shared cells are storage for propagation only; listeners see values only in concrete
        // domain and environment cells.
        if (domain == DOMAIN_WILDCARD || domain == ALL_DOMAINS_KEY) {
            return;
        }
        if (environment == ENVIRONMENT_WILDCARD || environment == ALL_ENVIRONMENTS_KEY) {
            return;
        }
        for (DomainLandscapeListener<V> listener : listeners) {
            listener.valueAdded(domain, environment, value);
        }
    }

    private void notifyRemoved(final Domain domain, final Environment environment, final C values) {
        for (V value : values) {
            notifyRemoved(domain, environment, value);
        }
    }

    private void notifyRemoved(final Domain domain, final Environment environment, final V value) {
        for (DomainLandscapeListener<V> listener : listeners) {
            listener.valueRemoved(domain, environment, value);
        }
    }

    /**
     * Used for new cells and for the merged results of wildcard reads; it must return an empty,
     * mutable collection.
     */
    protected abstract C createNewCollection();

    /**
     * Wraps every collection returned by get and getLenient.
     */
    protected abstract C unmodifiableCollection(C modifiableCollection);

    /**
     * Used by put so that the stored cell is separate from the caller's collection.
     */
    protected abstract C copy(C collection);

    public class DomainServiceLandscapeListener implements DomainServiceListener {
        /**
         * A new environment has been added to the domainService. We update the
         * landscape to provide the same cross-environment values to the new environment.
         *
         * @param domain The domain.
         * @param env    The new environment.
         */
        @Override
        public void environmentAdded(final Domain domain, final Environment env) {
            // cross-environment values for that domain
            C crossEnvironmentValues = DomainLandscape.super.get(domain, ALL_ENVIRONMENTS_KEY);
            // Example: a value added earlier as (d, ENVIRONMENT_WILDCARD) sits in (d,
            // ALL_ENVIRONMENTS_KEY) and is copied here into the new environment's cell. addAll
            // tolerates the null that an empty shared cell gives.
            addAll(domain, env, crossEnvironmentValues);

            // cross-domain values for that new environment
            C crossDomainValues = DomainLandscape.super.get(ALL_DOMAINS_KEY, env);
            // Going through addAll means add's LOCK and notifications apply; how duplicates from
            // the two sources are handled depends on the collection's add.
            addAll(domain, env, crossDomainValues);
        }

        @Override
        public void environmentDeleted(final Domain domain, final Environment env) {
            // nothing to do
        }

        @Override
        public void domainAdded(final Domain domain) {
            // cross-environment, cross-domain values for that new domain
            C crossDomainAndEnvironmentValues = DomainLandscape.super.get(ALL_DOMAINS_KEY, ALL_ENVIRONMENTS_KEY);
            // ALL_ENVIRONMENTS_KEY is a concrete key to add, so this fills only the new domain's
            // shared cell and fires no listener event.
            addAll(domain, ALL_ENVIRONMENTS_KEY, crossDomainAndEnvironmentValues);

            // build values for each existing environment but only if this landscape is
            // configured to.
            if (config.contains(Config.AUTO_CREATE_ENVIRONMENTS)) {
                // Every environment row under ALL_DOMAINS_KEY is copied, except its
                // ALL_ENVIRONMENTS_KEY entry, which was already added above.
                Map<Environment, C> allDomainEnvironments = landscape.get(ALL_DOMAINS_KEY);
                if (allDomainEnvironments != null) {
                    for (Map.Entry<Environment, C> entry : allDomainEnvironments.entrySet()) {
                        if (entry.getKey() == ALL_ENVIRONMENTS_KEY) {
                            continue;
                        }
                        addAll(domain, entry.getKey(), entry.getValue());
                    }
                }
            }
        }

        @Override
        public void domainDeleted(final Domain domain) {
            // nothing to do
        }

        @Override
        public void onLockChanged(Domain domain, Environment env) { }

        @Override
        public DomainInUseResponse isDomainInUse(final Domain domain) {
            // This listener never blocks deleting a domain.
            return DomainNotInUseResponse.INSTANCE;
        }

        @Override
        public DeletionReadinessMonitor prepareEnvironmentForDeletion(
                final EnvironmentId environmentId) {
            // Likewise, it never delays deleting an environment.
            return DeletionReadinessMonitor.ALWAYS_READY;
        }
    }

    public class DomainMapLandscapeListener implements DomainMapListener<C> {
        /*
         * Propagate notifications.
         */
        @Override
        public void valueAdded(final Domain domain, final Environment environment, final C values) {
            // Forwards to the per-value overload, which also applies the filter for shared cells.
            notifyAdded(domain, environment, values);
        }

        @Override
        public void valueRemoved(final Domain domain, final Environment environment, final C values) {
            notifyRemoved(domain, environment, values);
        }
    }
}
