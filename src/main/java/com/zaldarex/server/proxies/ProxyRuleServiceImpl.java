/*
 * Keeps proxy rules and proxy observation rules in memory, saves proxy rules through the rule
 * store, and tells registered listeners of each add, change and removal. Proxy rules are restored
 * by init, and on add they are checked for domain and environment names, clashes with the domain's
 * clash detector and the environment lock, with missing domains and environments created on
 * demand. Heartbeated rules carry an expiry that heartbeat calls push forward and the purge
 * methods enforce. Domain callbacks keep one clash detector per domain and move matching Pending
 * rules to Live.
 */
package com.zaldarex.server.proxies;

import com.google.common.base.Predicate;
import com.google.common.collect.HashMultiset;
import com.google.common.collect.Maps;
import com.google.common.collect.Multiset;
import com.zaldarex.server.container.server.datamodel.Domain;
import com.zaldarex.server.container.server.datamodel.Environment;
import com.zaldarex.server.container.server.domains.DomainService;
import com.zaldarex.server.container.server.domains.DomainServiceListener;
import com.zaldarex.server.container.server.domains.usage.DomainInUseResponse;
import com.zaldarex.server.container.server.domains.usage.DomainNotInUseResponse;
import com.zaldarex.server.container.server.security.SecurityContext;
import com.zaldarex.server.container.server.util.TimestampService;
import com.zaldarex.server.container.shared.datamodel.DomainId;
import com.zaldarex.server.container.shared.datamodel.EnvironmentId;
import com.zaldarex.server.proxies.clashdetect.BasicClashDetector;
import com.zaldarex.server.proxies.clashdetect.ClashDetector;
import com.zaldarex.server.proxies.clashdetect.SwitchableClashDetector;
import com.zaldarex.server.proxies.server.nls.NLSResources;
import com.zaldarex.server.proxies.server.observation.ProxyObservationRule;
import com.zaldarex.server.proxies.server.observation.ProxyObservationRuleId;
import com.zaldarex.server.proxies.server.rest.RuleConflictException;
import com.zaldarex.server.proxies.shared.datamodel.ProxyId;
import com.zaldarex.vie.comms.logger.util.ServerLogger;
import com.zaldarex.vie.comms.proxy.Proxy;
import com.zaldarex.vie.comms.proxy.util.ProxyRuleUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The implementation of the proxy rule service singleton.
 */
public class ProxyRuleServiceImpl implements ProxyRuleService, DomainServiceListener {
    /**
     * Used for fine trace and warning lines; serverLogger carries the localized messages built
     * from NLS keys together with a domain/environment context map.
     */
    private static final Logger logger = Logger.getLogger(ProxyRuleServiceImpl.class.getName());

    /**
     * Supplies every current-time reading used to compute and compare expiries, for proxy rules
     * and for observation rules.
     */
    private final TimestampService timestampService;
    /**
     * Heartbeat lifetime in milliseconds, added to the current time on each heartbeat and on each
     * non-init add of a heartbeated rule. It is static, so each constructed instance overwrites
     * the value seen by all instances.
     */
    private static long proxyRuleTimeout;
    /**
     * Lifetime in milliseconds given to heartbeated rules restored by init instead of
     * proxyRuleTimeout; it defaults to 2 minutes and has the same 10 second floor.
     */
    private static long proxyRuleInitTimeout;

    /**
     * Rule ID to rule. Being a ConcurrentHashMap, it can be iterated while entries are removed,
     * which purgeExpiredRules relies on when it calls removeRule inside its loop.
     */
    private final Map<String, ProxyRule> rules;
    /**
     * A plain HashSet, so every access is wrapped in synchronized (listeners). It also holds the
     * clash detectors registered per domain, so they see every rule event.
     */
    private final Set<ProxyRuleListener> listeners;
    private final DomainService domainService;
    private final ProxyRuleStorage ruleStore;
    private final ServerLogger serverLogger;

    /**
     * A map from live domains to a clash detector
     * <p>
     * Domain Name --> Detector
     */
    private final ConcurrentHashMap<String, ClashDetector> clashDetectors = new ConcurrentHashMap<>();

    /**
     * Passed to each SwitchableClashDetector built in init and domainAdded.
     */
    private final boolean clashDetectionEnabled;

    /**
     * Observation rules keyed by the random UUID IDs made in addObservationRule.
     */
    private final Map<ProxyObservationRuleId, ProxyObservationRule> proxyObservationRulesById = new ConcurrentHashMap<>();
    /**
     * Absolute expiry time in milliseconds per observation rule; a value of zero or less, stored
     * by heartbeatObservationRule for a non-positive timeToAdd, is skipped by the purge so that
     * rule does not time out.
     */
    private final Map<ProxyObservationRuleId, Long> proxyObservationRuleHeartbeatTimestampsById = new ConcurrentHashMap<>();

    /**
     * Both timeout strings are read as whole seconds and multiplied by 1000. An unparsable or null
     * string falls back to the default, and any result under 10 seconds is raised to 10 seconds:
     * "5" gives 5000 ms, which is raised to 10000 ms; "abc" gives 60000 ms.
     */
    public ProxyRuleServiceImpl(DomainService domainService, ProxyRuleStorage ruleStore, ServerLogger serverLogger, TimestampService timestampService,
                                final String proxyRuleTimeoutSecsString, final String proxyRuleInitTimeoutSecsString, final boolean clashDetectionEnabled) {
        this.domainService = domainService;
        this.ruleStore = ruleStore;
        this.serverLogger = serverLogger;
        this.timestampService = timestampService;
        this.clashDetectionEnabled = clashDetectionEnabled;
        rules = new ConcurrentHashMap<>();
        // Not concurrent, unlike rules; see the field comment for how access is guarded.
        listeners = new HashSet<>();
        // Register as a listener for domain notifications
        domainService.addListener(this);

        // Parse the proxyRuleTimeout setting
        try {
            // Note seconds are converted to milliseconds
            proxyRuleTimeout = Long.parseLong(proxyRuleTimeoutSecsString) * 1000;
        } catch (final NumberFormatException nfe) {
            serverLogger.warn("Custom proxy rule timeout value could not be parsed as a long, defaulting to 1 minute.");
            proxyRuleTimeout = TimeUnit.MINUTES.toMillis(1);
        }
        try {
            // Note seconds are converted to milliseconds
            proxyRuleInitTimeout = Long.parseLong(proxyRuleInitTimeoutSecsString) * 1000;
        } catch (final NumberFormatException nfe) {
            serverLogger.warn("Custom proxy rule init timeout value could not be parsed as a long, defaulting to 2 minutes.");
            proxyRuleInitTimeout = TimeUnit.MINUTES.toMillis(2);
        }

        // Clamping runs after parsing, so negative and zero inputs end up at 10000 ms too.
        if (proxyRuleTimeout < TimeUnit.SECONDS.toMillis(10)) {
            proxyRuleTimeout = TimeUnit.SECONDS.toMillis(10);
            serverLogger.warn("Custom proxy rule timeout value was too small, setting to 10 seconds.");
        }
        if (proxyRuleInitTimeout < TimeUnit.SECONDS.toMillis(10)) {
            proxyRuleInitTimeout = TimeUnit.SECONDS.toMillis(10);
            serverLogger.warn("Custom proxy rule init timeout value was too small, setting to 10 seconds.");
        }
    }

    /**
     * Order matters: clash detectors are created and registered as listeners before stored rules
     * are reloaded, so each detector receives onRuleAdded for every restored rule of its domain.
     */
    @Override
    public void init() throws Exception {
        // Initialize the clash detectors
        Collection<Domain> domains = domainService.getDomains(SecurityContext.INTERNAL);
        for (Domain domain : domains) {
            ClashDetector clashDetector = new SwitchableClashDetector(new BasicClashDetector(domain.getName()), clashDetectionEnabled);
            // putIfAbsent leaves a detector already inserted by domainAdded in place, and only a
            // newly inserted detector is registered, so no domain gets two listening detectors.
            if (clashDetectors.putIfAbsent(domain.getName(), clashDetector) == null) {
                addListener(clashDetector);
            }
        }
        // systemInit true skips the clash check, uses proxyRuleInitTimeout for heartbeated rules
        // and logs the rule as restored rather than added.
        for (ProxyRule rule : ruleStore.loadRules()) {
            // Don't check the lock as this is an automatic addition by the system
            addRule(rule, false, true); // won't err if domain/env no longer exists
        }
    }

    /**
     * Purge (remove) any rules that haven't been heartbeated within the timeout period.
     * Heartbeat only rules will have timeouts
     */
    public void purgeExpiredRules() {
        // timeNow is read afresh for each rule. A rule with expiry 1000 is removed when the clock
        // reads 1001 but kept at exactly 1000, because the comparison is strict.
        for (ProxyRule rule : rules.values()) {
            if (rule.isHeartbeated()) { // Heartbeat only rules
                String ruleId = rule.getId();
                long timeNow = timestampService.currentTimeMillis();
                Long deadline = rule.getExpiry();
                if (deadline != null && timeNow > deadline.longValue()) { // timed out
                    Map<String, String> context = createLoggingContext(rule);
                    serverLogger.info(NLSResources.getInstance().get("ProxyRuleServiceImpl_ruleExpired", ruleId), context);
                    // Passing true skips both the environment lock check and the
                    // domain/environment lookup that precedes it.
                    removeRule(ruleId, true); // OK to remove, the domain may not exist now anyway
                }
            }
        }
    }

    /**
     * Purge (remove) any observation rules that haven't been heartbeated within the timeout period.
     * Heartbeat only rules will have timeouts
     */
    public void purgeExpiredObservationRules() {
        // Iterates keys of the concurrent map while removeObservationRule deletes from it.
        for (ProxyObservationRuleId proxyObservationRuleId : proxyObservationRulesById.keySet()) {
            long timeNow = timestampService.currentTimeMillis();
            Long deadline = proxyObservationRuleHeartbeatTimestampsById.get(proxyObservationRuleId);
            // A rule with deadline 31000 is removed once the clock passes 31000; a missing, zero
            // or negative deadline leaves the rule in place.
            if (deadline != null && deadline > 0 && timeNow > deadline.longValue()) { // timed out
                serverLogger.info("Proxy Observation Rule " + proxyObservationRuleId.toString() + " has timed out and so will be removed.");
                removeObservationRule(proxyObservationRuleId);
            }
        }
    }

    /**
     * Heartbeat multiple rules. Those not found are reported - these typically indicate a server restart.
     *
     * @param ruleIds ruleIDs to heartbeat
     * @return not found IDs
     */
    @Override
    public List<String> heartbeatRules(final List<String> ruleIds) {
        // IDs not found are collected in input order; an unknown ID listed twice appears twice in
        // the result.
        List<String> unknown = new ArrayList<>();
        for (String ruleId : ruleIds) {
            ProxyRule rule = rules.get(ruleId);
            if (rule != null) {
                // Note that of the heartbeated rules, only the ones which require it actually time out
                rule.setExpiry(timestampService.currentTimeMillis() + proxyRuleTimeout);
            } else {
                unknown.add(ruleId);
            }
        }
        return unknown;
    }

    @Override
    public void heartbeatObservationRule(ProxyObservationRuleId proxyObservationRuleId, long timeToAdd) {
        if (proxyObservationRulesById.get(proxyObservationRuleId) != null) {
            // With timeToAdd 30000 at time 1000 the expiry becomes 31000; with timeToAdd 0 or less
            // that value itself is stored, and the purge then skips the rule. Calls for an unknown
            // ID change nothing and report nothing.
            long newExpiry = timeToAdd <= 0 ? timeToAdd : timestampService.currentTimeMillis() + timeToAdd;
            proxyObservationRuleHeartbeatTimestampsById.put(proxyObservationRuleId, newExpiry);
        }
    }

    @Override
    public ProxyRule addRule(ProxyRule rule) {
        // The public path runs clash detection (systemInit false) but passes false for the
        // environment lock check.
        return addRule(rule, false, false);
    }

    @Override
    public ProxyObservationRuleId addObservationRule(ProxyObservationRule observationRule) {
        // New observation rules start with a one-hour expiry from now, which
        // heartbeatObservationRule can later replace. Listeners are told only after both maps hold
        // the rule.
        ProxyObservationRuleId ruleId = createObservationRuleId();
        proxyObservationRulesById.put(ruleId, observationRule);
        long timeToAdd = TimeUnit.HOURS.toMillis(1);
        proxyObservationRuleHeartbeatTimestampsById.put(ruleId, timestampService.currentTimeMillis() + timeToAdd);

        synchronized (listeners) {
            for (ProxyRuleListener listener : listeners) {
                listener.onRuleAdded(observationRule);
            }
        }
        return ruleId;
    }

    @Override
    public ProxyRule removeRule(String id, boolean allowRemoveIfEnvironmentLockedByOtherUser) {
        logger.fine("Removing rule " + id);
        ProxyRule rule = rules.get(id);
        if (rule != null) {

            // Is the environment locked for the user?
            Proxy.Condition condition = rule.getCondition();
            synchronized (domainService.getLockObject()) {
                if (!allowRemoveIfEnvironmentLockedByOtherUser) {
                    Domain domain = domainService.getDomain(rule.getDomain());
                    Environment environment = domainService.getEnvironment(domain, rule.getEnvironment());
                    domainService.checkCurrentUserEnvironmentLockStatusAndThrowException(domain, environment);
                }

                // The in-memory entry goes first, then the stored copy, then listeners are told.
                rules.remove(id);
                ruleStore.deleteRules(rule);
                serverLogger.info(NLSResources.getInstance().get("ProxyRuleServiceImpl_ruleRemoved",
                        ProxyRuleUtils.getProxyTypeDisplayName(rule.getProxyType()),
                        rule.getType().name(),
                        ProxyRuleUtils.conditionToString(rule.getProxyType(), condition, true, true)),
                        createLoggingContext(rule));
                logger.fine("Removed rule " + id);

                synchronized (listeners) {
                    for (ProxyRuleListener listener : listeners) {
                        listener.onRuleRemoved(rule);
                    }
                }
            }
        } else {
            logger.log(Level.WARNING, "Unable to remove rule with ID '" + id + "' as it was not registered for either recording or stubbing.");
            serverLogger.warn(NLSResources.getInstance().get("ProxyRuleServiceImpl_removedRuleUnknownId", id));
        }
        return rule;
    }

    @Override
    public boolean removeObservationRule(ProxyObservationRuleId ruleId) {
        logger.fine("Removing observation rule " + ruleId);
        // Both maps are cleared even when the rule was not present, so a stray heartbeat timestamp
        // cannot remain.
        ProxyObservationRule rule = proxyObservationRulesById.remove(ruleId);
        proxyObservationRuleHeartbeatTimestampsById.remove(ruleId);
        if (rule != null) {
            synchronized (listeners) {
                for (ProxyRuleListener listener : listeners) {
                    listener.onRuleRemoved(rule);
                }
            }
            logger.fine("Removed observation rule " + ruleId);
            return true;
        } else { // Could not remove it as it was not in the list
            logger.fine("Unable to remove observation rule " + ruleId + " because it was not currently in effect.");
            return false;
        }
    }

    @Override
    public Set<ProxyRule> getRules(ProxyRule.Type type, String domain, String env) {
        HashSet<ProxyRule> matchingRules = new HashSet<>();
        for (ProxyRule rule : rules.values()) {
            if ((domain == null || rule.getDomain().equals(domain)) &&
                    (env == null || rule.getEnvironment().equals(env)) &&
                    (type == null || type == rule.getType())) {
                matchingRules.add(rule);
            }
        }
        return matchingRules;
    }

    @Override
    public ProxyRule getRule(String id) {
        return rules.get(id);
    }

    @Override
    public Collection<ProxyObservationRule> getObservationRules() {
        // Returns the map's live values view rather than a copy, so it reflects later additions
        // and removals.
        return proxyObservationRulesById.values();
    }

    @Override
    public Collection<ProxyObservationRule> getProxyObservationRules(DomainId domainId) {
        // Rules without an environmentId never match a domain.
        HashSet<ProxyObservationRule> rulesInDomain = new HashSet<>();
        for (ProxyObservationRule proxyObservationRule : proxyObservationRulesById.values()) {
            if (proxyObservationRule.environmentId != null && proxyObservationRule.environmentId.domainId.equals(domainId))
                rulesInDomain.add(proxyObservationRule);
        }
        return rulesInDomain;
    }

    @Override
    public Collection<ProxyObservationRule> getObservationRules(ProxyId proxyId,
                                                                final Collection<EnvironmentId> environments,
                                                                final String observationRuleInterceptType) {

        // A rule bound to a proxyId matches only that proxy and ignores the environments and
        // intercept type; an unbound rule needs both an equal intercept type and an environmentId
        // contained in environments.
        Multiset<ProxyObservationRule> rules = HashMultiset.create();
        for (ProxyObservationRule rule : proxyObservationRulesById.values()) {
            if (rule.proxyId != null) {
                if (rule.proxyId.equals(proxyId)) { // for a specific proxy instance
                    rules.add(rule);
                }
            } else if (rule.interceptType != null && rule.interceptType.equals(observationRuleInterceptType)) {
                // Only rules scoped to one of the given environments apply
                if (rule.environmentId != null && environments.contains(rule.environmentId)) {
                    rules.add(rule);
                }
            }
        }
        return rules;
    }


    @Override
    public ProxyObservationRule getObservationRule(ProxyObservationRuleId ruleId) {
        return proxyObservationRulesById.get(ruleId);
    }

    @Override
    public void addListener(ProxyRuleListener listener) {
        // The listeners monitor is also held while listeners are notified, so adding or removing a
        // listener waits for any notification loop in progress.
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    @Override
    public void removeListener(ProxyRuleListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    /**
     * Reuses an existing detector for the domain if there is one. Rules already held for this
     * domain move from Pending to Live only when their environment exists in it; the rest wait for
     * environmentAdded. The assert is checked only when assertions are enabled.
     */
    @Override
    public void domainAdded(final Domain domain) {
        ClashDetector clashDetector = new SwitchableClashDetector(new BasicClashDetector(domain.getName()), clashDetectionEnabled);
        if (clashDetectors.putIfAbsent(domain.getName(), clashDetector) == null) {
            addListener(clashDetector);
        }

        for (ProxyRule rule : rules.values()) {
            if (domain.getName().equals(rule.getDomain())) {
                // We should only be adding domains on startup, and all created rules are pending at that time.
                assert ProxyRule.State.Pending.equals(rule.getState());
                if (domainService.getEnvironment(domain, rule.getEnvironment()) != null) {
                    rule.setState(ProxyRule.State.Live, "Live after domain addition");
                    synchronized (listeners) {
                        for (ProxyRuleListener listener : listeners) {
                            listener.onRuleChanged(rule);
                        }
                    }
                }
            }
        }
    }

    /**
     * Each rule naming this domain and environment is set Live and listeners receive
     * onRuleChanged.
     */
    @Override
    public void environmentAdded(final Domain domain, final Environment env) {
        for (ProxyRule rule : rules.values()) {
            if (domain.getName().equals(rule.getDomain()) &&
                    env.getName().equals(rule.getEnvironment())) {
                // We should only be adding environments on startup, and all created rules are pending at that time
                assert ProxyRule.State.Pending.equals(rule.getState());
                rule.setState(ProxyRule.State.Live, "Live after environment addition");
                synchronized (listeners) {
                    for (ProxyRuleListener listener : listeners) {
                        listener.onRuleChanged(rule);
                    }
                }
            }
        }
    }

    /**
     * Drops and unregisters the domain's clash detector; rules and observation rules are left as
     * they are here.
     */
    @Override
    public void domainDeleted(final Domain domain) {
        ClashDetector cd = clashDetectors.remove(domain.getName());
        if (cd != null) {
            removeListener(cd);
        }
    }

    @Override
    public void environmentDeleted(final Domain domain, final Environment env) {
        logger.fine("Removing proxy rules assocociated with the deleted environment");
        for (ProxyRule rule : getRules(null, domain.getName(), env.getName())) {
            removeRule(rule.getId(), true);
        }
        EnvironmentId envId = new EnvironmentId(domain.getId(), env.getName());
        logger.fine("Removing observation rules assocociated with the deleted environment");
        for (Map.Entry<ProxyObservationRuleId, ProxyObservationRule> ruleEntry : proxyObservationRulesById.entrySet()) {
            if (envId.equals(ruleEntry.getValue().environmentId)) {
                removeObservationRule(ruleEntry.getKey());
            }
        }
    }

    /**
     * Lock changes need no action here.
     */
    @Override
    public void onLockChanged(Domain domain, Environment env) {
    }

    /**
     * Does the given domain have corresponding proxy rules or observation rules?
     */
    @Override
    public DomainInUseResponse isDomainInUse(final Domain domain) {
        Set<ProxyRule> proxyRules = getRules(null, domain.getName(), null);
        final DomainId domainId = new DomainId(domain.getId());
        Map<ProxyObservationRuleId, ProxyObservationRule> observationRules =
                Maps.filterValues(proxyObservationRulesById, new Predicate<ProxyObservationRule>() {
                    @Override
                    public boolean apply(final ProxyObservationRule rule) {
                        EnvironmentId envId = rule.environmentId;
                        return envId != null && envId.domainId.equals(domainId);
                    }
                });
        if (proxyRules.size() == 0 && observationRules.size() == 0) {
            return DomainNotInUseResponse.INSTANCE;
        }
        Map<EnvironmentId, Set<ProxyRule>> proxyRulesInEnv = getProxyRulesInEnvironments(domain, proxyRules);
        Map<EnvironmentId, Set<ProxyObservationRuleId>> observationRulesInEnv = getObservationRulesInEnvironments(observationRules);
        return new ProxyRuleUsingDomainReponse(proxyRulesInEnv, observationRulesInEnv);
    }

    /**
     * A rule whose environment name is null or no longer resolves is grouped under a null key,
     * which HashMap accepts.
     */
    private Map<EnvironmentId, Set<ProxyRule>> getProxyRulesInEnvironments(final Domain domain, final Set<ProxyRule> proxyRules) {
        final Map<EnvironmentId, Set<ProxyRule>> inUseEnvs = new HashMap<>();
        for (final ProxyRule proxyRule : proxyRules) {
            EnvironmentId environmentId = getEnvironmentIdForRule(domain, proxyRule);
            Set<ProxyRule> rules = inUseEnvs.get(environmentId);
            if (rules == null) {
                rules = new HashSet<>();
                inUseEnvs.put(environmentId, rules);
            }
            rules.add(proxyRule);
        }
        return inUseEnvs;
    }

    private EnvironmentId getEnvironmentIdForRule(final Domain domain, final ProxyRule proxyRule) {
        String envName = proxyRule.getEnvironment();
        if (envName != null) {
            Environment environment = domainService.getEnvironment(domain, envName);
            if (environment != null) {
                return domainService.getEnvironmentId(domain, environment);
            }
        }
        return null;
    }

    /**
     * LinkedHashSet keeps rule IDs in the order the filtered view yields them, and rules without
     * an environmentId are left out.
     */
    private Map<EnvironmentId, Set<ProxyObservationRuleId>> getObservationRulesInEnvironments(
            final Map<ProxyObservationRuleId, ProxyObservationRule> observationRules) {
        Map<EnvironmentId, Set<ProxyObservationRuleId>> environments = new HashMap<>();
        for (Map.Entry<ProxyObservationRuleId, ProxyObservationRule> ruleEntry : observationRules.entrySet()) {
            if (ruleEntry.getValue().environmentId != null) {
                Set<ProxyObservationRuleId> rules = environments.get(ruleEntry.getValue().environmentId);
                if (rules == null) {
                    rules = new LinkedHashSet<>();
                    environments.put(ruleEntry.getValue().environmentId, rules);
                }
                rules.add(ruleEntry.getKey());
            }
        }
        return environments;
    }

    /**
     * Increment and save both run under the domain service lock object; an unknown ID is ignored.
     */
    @Override
    public void addInvocationCount(String id, int count) {
        synchronized (domainService.getLockObject()) {
            ProxyRule rule = rules.get(id);
            if (rule != null) {
                rule.addInvocationCount(count);
                ruleStore.saveRules(rule);
            }
        }
    }

    @Override
    public void addPassthroughCount(String id, int count) {
        synchronized (domainService.getLockObject()) {
            ProxyRule rule = rules.get(id);
            if (rule != null) {

                rule.addPassthroughCount(count);
                ruleStore.saveRules(rule);
            }
        }
    }

    /**
     * A missing or empty domain or environment name marks the rule Invalid and returns it without
     * storing it or telling listeners. Otherwise clashes are checked, the domain and environment
     * are created if absent, and under the domain lock the rule is lock-checked, set Live, stored,
     * given an expiry if heartbeated, logged and announced.
     */
    private ProxyRule addRule(ProxyRule rule, boolean checkEnvironmentLock, final boolean systemInit) {
        Proxy.Condition condition = rule.getCondition();
        Proxy.Originator originator = rule.getOriginator();
        String resourceId = originator != null ? originator.getResourceId() : null;
        String domainName = rule.getDomain();
        String envName = rule.getEnvironment();
        Map<String, String> context = createLoggingContext(rule);
        if (domainName == null || domainName.length() == 0) {
            rule.setState(ProxyRule.State.Invalid, "No domain specified for the rule");
            serverLogger.warn(NLSResources.getInstance().get("ProxyRuleServiceImpl_noDomainSpecified",
                    ProxyRuleUtils.getProxyTypeDisplayName(rule.getProxyType()),
                    rule.getType().name()),
                    context);
            return rule;
        }
        if (envName == null || envName.length() == 0) {
            rule.setState(ProxyRule.State.Invalid, "No environment specified for the rule");
            serverLogger.warn(NLSResources.getInstance().get("ProxyRuleServiceImpl_noEnvSpecified",
                    ProxyRuleUtils.getProxyTypeDisplayName(rule.getProxyType()),
                    rule.getType().name()),
                    context);
            return rule;
        }

        // Don't bother during boot of existing rules
        if (!systemInit) {
            // Does this rule clash with an existing rule
            ClashDetector clashDetector = clashDetectors.get(domainName);
            // Rules whose activity includes recording are never checked for clashes, and a domain
            // without a detector yet is not checked either.
            if (clashDetector != null && !rule.getActivity().hasRecording()) { // Recording doesn't clash
                String other = clashDetector.conditionClash(resourceId, condition);
                if (other != null) { // conflict, suppress the rule
                    // Thrown before any domain, environment or rule state is touched.
                    throw new RuleConflictException("Condition matches existing rule from source " + other);
                }
            }
        }

        Domain domain = domainService.getDomain(domainName);
        if (domain == null) { // create the domain if it doesn't exist
            domain = Domain.create(domainName);
            // The domain returned by addDomain replaces the local one, so its getId() is the one
            // used for the environment below.
            domain = domainService.addDomain(domain).getDomain();
        }
        final String envDomainString = "'" + envName + "' in Domain '" + domain.getName() + "'";

        Environment env = domainService.getEnvironment(domain, envName);
        if (env == null) { // create the environment if it doesn't exist
            env = new Environment(envName);
            domainService.addEnvironment(new DomainId(domain.getId()), env);
        }
        synchronized (domainService.getLockObject()) {
            if (checkEnvironmentLock) { //we don't check this for automatic creation by the system
                domainService.checkCurrentUserEnvironmentLockStatusAndThrowException(domain, env);
            }
            // The rule is stored before its expiry is set. For a heartbeated rule at time 50000
            // the expiry becomes 110000 with the one-minute default, or 170000 during init with
            // the two-minute default.
            rule.setState(ProxyRule.State.Live, "Rule active for environment " + envDomainString);
            rules.put(rule.getId(), rule);
            ruleStore.saveRules(rule);
            if (rule.isHeartbeated()) { // heartbeat only rules
                long t = systemInit ? proxyRuleInitTimeout : proxyRuleTimeout;
                rule.setExpiry(timestampService.currentTimeMillis() + t);
            }
            String messageId = systemInit ? "ProxyRuleServiceImpl_ruleRestored" : "ProxyRuleServiceImpl_ruleAdded";
            serverLogger.info(NLSResources.getInstance().get(messageId,
                    ProxyRuleUtils.getProxyTypeDisplayName(rule.getProxyType()),
                    rule.getType().name(),
                    ProxyRuleUtils.conditionToString(rule.getProxyType(), condition, true, true)),
                    context);

            synchronized (listeners) {
                for (ProxyRuleListener listener : listeners) {
                    listener.onRuleAdded(rule);
                }
            }
        }

        return rule;
    }

    /**
     * A random UUID string keeps observation rule IDs distinct without a counter.
     */
    private ProxyObservationRuleId createObservationRuleId() {
        return new ProxyObservationRuleId(UUID.randomUUID().toString());
    }

    /**
     * The same three keys accompany every proxy rule log line; a null domain or environment is
     * stored as a null value.
     */
    private Map<String, String> createLoggingContext(ProxyRule rule) {
        Map<String, String> context = new HashMap<>();
        context.put("Domain", rule.getDomain());
        context.put("Environment", rule.getEnvironment());
        context.put("Activity Id", rule.getId());
        return context;
    }

    @Override
    public DeletionReadinessMonitor prepareEnvironmentForDeletion(EnvironmentId environmentId) {
        // Nothing here delays environment deletion, so readiness is reported at once.
        return DeletionReadinessMonitor.ALWAYS_READY;
    }


}
