/*
 * Tracks proxies that register and poll in, places each into a domain/environment landscape and
 * pushes recording and stubbing rules into each proxy's configuration builder. register either
 * refreshes a known proxy's poll time or builds a new ConfiguredProxy, which setupNewProxy adds to
 * the landscape and then to the id map under LOCK, before notifying listeners and computing its
 * observation level. Rule-service events add, replace or remove activities in the proxies they
 * reach, and landscape valueAdded events apply existing rules to newly placed proxies. A daemon
 * timer hands the map, landscape and listeners to the expiry checker every thirty seconds under
 * the same LOCK.
 */
package com.zaldarex.server.proxies;

import com.google.common.base.Supplier;
import com.zaldarex.server.container.server.audit.AuditService;
import com.zaldarex.server.container.server.datamodel.Domain;
import com.zaldarex.server.container.server.datamodel.Environment;
import com.zaldarex.server.container.server.diagnosticlogging.EventSource;
import com.zaldarex.server.container.server.diagnosticlogging.EventSourceService;
import com.zaldarex.server.container.server.domains.DomainService;
import com.zaldarex.server.container.server.domains.landscape.DomainLandscape;
import com.zaldarex.server.container.server.domains.landscape.DomainLandscapeListener;
import com.zaldarex.server.container.server.domains.landscape.DomainMap;
import com.zaldarex.server.container.server.domains.landscape.DomainNotFoundException;
import com.zaldarex.server.container.server.domains.landscape.DomainOrEnvironmentNotFoundException;
import com.zaldarex.server.container.server.domains.landscape.DomainSetLandscape;
import com.zaldarex.server.container.server.domains.landscape.EnvironmentNotFoundException;
import com.zaldarex.server.container.server.security.SecurityContext;
import com.zaldarex.server.container.server.util.SleepService;
import com.zaldarex.server.container.server.util.TimestampService;
import com.zaldarex.server.container.shared.audit.AuditAction;
import com.zaldarex.server.container.shared.datamodel.EnvironmentId;
import com.zaldarex.server.container.shared.datamodel.environmentdeletion.EnvironmentDeletionAssessment;
import com.zaldarex.server.container.shared.datamodel.environmentdeletion.NonOverridableEnvironmentDeletionAssessment;
import com.zaldarex.server.container.shared.datamodel.environmentdeletion.NonOverridableEnvironmentDeletionProblem;
import com.zaldarex.server.proxies.ConfiguredProxy.Status;
import com.zaldarex.server.proxies.server.nls.NLSResources;
import com.zaldarex.server.proxies.server.observation.ProxyObservationRule;
import com.zaldarex.server.proxies.shared.datamodel.ProxyId;
import com.zaldarex.vie.comms.logger.util.ServerLogger;
import com.zaldarex.vie.comms.proxy.Proxy.Activity;
import com.zaldarex.vie.comms.proxy.Proxy.ActivityOrBuilder;
import com.zaldarex.vie.comms.proxy.Proxy.Condition;
import com.zaldarex.vie.comms.proxy.Proxy.ProxyType;
import com.zaldarex.vie.comms.proxy.Proxy.Registration;
import com.zaldarex.vie.comms.proxy.Proxy.Registration.Builder;
import com.zaldarex.vie.comms.proxy.Proxy.RegistrationDomain;
import com.zaldarex.vie.comms.proxy.Proxy.Rule;
import com.zaldarex.vie.comms.proxy.util.ProxyRuleUtils;
import com.zaldarex.vie.comms.proxy.util.ProxyTypeMapper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Implementation of the {@link ProxyService}.
 */
public class ProxyServiceImpl implements ProxyService, ProxyRuleListener,
		DomainLandscapeListener<ConfiguredProxy>, EventSourceService {

	private static final Logger logger = Logger.getLogger(ProxyServiceImpl.class.getName());

	/**
	 * Used as both the first delay and the period of the expiry timer.
	 */
	public static final long THIRTY_SECONDS_IN_MILLISECONDS = TimeUnit.SECONDS.toMillis(30);
	/**
	 * Upper bound on how long waitForAllProxiesToPoll keeps checking.
	 */
	private static final long SEVEN_SECONDS_IN_MILLISECONDS = TimeUnit.SECONDS.toMillis(7);
	/**
	 * Pause between passes in waitForAllProxiesToPoll while some proxies have not yet polled.
	 */
	private static final long ONE_SECOND_IN_MILLISECONDS = TimeUnit.SECONDS.toMillis(1);
	/**
	 * Keyed by registration id. A concurrent map, so register, getProxy and the getters read it
	 * without LOCK, while inserts in this class happen under LOCK.
	 */
	private final Map<String, ConfiguredProxy> proxys;
	/**
	 * Guarded by synchronizing on the set itself in addListener, removeListener and the
	 * notification loop of setupNewProxy.
	 */
	private final Set<ProxyServiceListener> listeners;
	/**
	 * Serialises placing and storing a new proxy with the timer's expiry pass, so a pass never
	 * runs between landscape placement and map insertion.
	 */
	private final Object LOCK = new Object();
	private final ProxyRuleService ruleService;
	/**
	 * Maps domain/environment pairs to the proxies registered there; adds to it call back into
	 * valueAdded.
	 */
	private final DomainSetLandscape<ConfiguredProxy> landscape;
	private final ConditionMatcher conditionMatcher;
	private final DomainService domainService;
	private final AuditService auditService;
	private final ServerLogger serverLogger;
	private final TimestampService timestampService;
	private final SleepService sleepService;
	private final ProxyExpiryChecker proxyExpiryChecker;

	public ProxyServiceImpl(final DomainService domainService, final ProxyRuleService ruleService,
			final AuditService auditService, final ServerLogger serverLogger, final TimestampService timestampService,
			final SleepService sleepService) {
		this.domainService = domainService;
		this.ruleService = ruleService;
		this.auditService = auditService;
		this.serverLogger = serverLogger;
		this.timestampService = timestampService;
		this.sleepService = sleepService;
		// The landscape auto-creates missing environments, and the supplier gives a
		// non-overridable deletion problem for environments that hold a proxy.
		landscape = new DomainSetLandscape<ConfiguredProxy>(domainService, ProxyUsingDomainResponse.INSTANCE,
				new ProxyRegisteredEnvironmentDeletionAssessmentSupplier(),
				DomainMap.Config.AUTO_CREATE_ENVIRONMENTS);
		// From here, landscape adds reach valueAdded and rule-service events reach the onRule
		// methods of this object.
		landscape.addListener(this);
		ruleService.addListener(this);
		conditionMatcher = new ConditionMatcher();
		proxys = new ConcurrentHashMap<String, ConfiguredProxy>();
		listeners = new HashSet<ProxyServiceListener>();
		proxyExpiryChecker = new ProxyExpiryChecker(timestampService);
		// Started last, once all fields are assigned; a subclass can override
		// setupProxyExpiryTimer to replace the schedule.
		setupProxyExpiryTimer();
	}

	protected void setupProxyExpiryTimer() {
		// Daemon thread, so the timer does not keep the JVM alive on shutdown.
		Timer timer = new Timer("proxy checker", true);
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				updateStatusAndRemoveDisconnected();
			}
		};
		// Timer.schedule is fixed-delay: the first pass runs after thirty seconds and each later
		// pass about thirty seconds after the previous one began.
		timer.schedule(task, THIRTY_SECONDS_IN_MILLISECONDS, THIRTY_SECONDS_IN_MILLISECONDS);
	}

	/**
	 * A null or empty id means a first registration and gets a new proxy with a generated id. A
	 * known id counts as a poll. An unknown non-empty id is set up as a new proxy that keeps the
	 * supplied id.
	 */
	@Override
	public Registration register(final Registration registrationRequest) {
		String id = registrationRequest.getId();
		Registration proxyRegistration;
		if (id == null || "".equals(id)) {
			serverLogger.info(NLSResources.getInstance().get("ProxyServiceImpl_registrationReceived",
					ProxyRuleUtils.getProxyTypeDisplayName(registrationRequest.getType()),
					registrationRequest.getHost()));
			proxyRegistration = setupNewProxy(registrationRequest);
		} else {
			ConfiguredProxy proxy = proxys.get(id);
			if (proxy != null) {
				// This timestamp is what waitForAllProxiesToPoll compares against its start time.
				proxy.setLastPollTimestamp(timestampService.currentTimeMillis());
				proxyExpiryChecker.updateStatus(proxy);
				// Returns the stored registration, so any changed fields in a repeat request are
				// ignored.
				proxyRegistration = proxy.getDetails();
			} else {
				proxyRegistration = setupNewProxy(registrationRequest);
			}
		}
		return proxyRegistration;
	}

	@Override
	public ConfiguredProxy getProxy(final String id) {
		return proxys.get(id);
	}

	@Override
	public Collection<ConfiguredProxy> getProxies() {
		// Live view of the map's values, not a copy.
		return proxys.values();
	}

	/**
	 * A null or "*" domain and a null environment act as wildcards; a null type keeps every proxy.
	 * The lenient lookup is used only when the named domain or environment is unknown to the
	 * domain service. Returns a fresh list, which callers may modify, or an empty list when the
	 * landscape reports the location missing.
	 */
	@Override
	public Collection<ConfiguredProxy> getProxies(final ProxyType type, final String domain,
			final String environment, final boolean lenient) {
		try {
			ArrayList<ConfiguredProxy> result;
			result = new ArrayList<ConfiguredProxy>();
			Domain templateDomain = createDomainTemplate(domain);
			Environment templateEnvironment = createEnvironmentTemplate(environment);
			Set<ConfiguredProxy> proxiesForEnvironment;
			if (lenient) {
				// only fall back to a lenient lookup when the domain or
				// environment does not exist
				if (domainService.getDomain(templateDomain) == null
						|| domainService.getEnvironment(templateDomain, templateEnvironment) == null) {
					proxiesForEnvironment = landscape.getLenient(templateDomain, templateEnvironment);
				} else {
					proxiesForEnvironment = landscape.get(templateDomain, templateEnvironment);
				}
			} else {
				proxiesForEnvironment = landscape.get(templateDomain, templateEnvironment);
			}

			// Filters the landscape set by type; e.g. type HTTP keeps only proxies whose
			// isSupportedType(HTTP) is true.
			for (ConfiguredProxy proxy : proxiesForEnvironment) {
				if (type == null || proxy.isSupportedType(type)) {
					result.add(proxy);
				}
			}
			return result;
		} catch (DomainOrEnvironmentNotFoundException e) {
			return Collections.emptyList();
		}
	}

	/**
	 * Same filtering as getProxies, but the lookup is by environment id, always strict, and yields
	 * ProxyId values.
	 */
	private Collection<ProxyId> getProxyIds(final ProxyType type, final EnvironmentId environmentId) {
		try {
			ArrayList<ProxyId> result;
			result = new ArrayList<ProxyId>();
			Set<ConfiguredProxy> proxiesForEnvironment = landscape.get(environmentId);
			for (ConfiguredProxy proxy : proxiesForEnvironment) {
				if (type == null || proxy.isSupportedType(type)) {
					result.add(new ProxyId(proxy.getDetails().getId()));
				}
			}
			return result;
		} catch (DomainOrEnvironmentNotFoundException e) {
			return Collections.emptyList();
		}
	}

	private Collection<ConfiguredProxy> getProxies(final ProxyType type) {
		// Both wildcards, so this returns every proxy of the type wherever it is registered.
		return getProxies(type, "*", null, false);
	}

	private Domain createDomainTemplate(final String domainName) {
		Domain templateDomain;
		// Only null and "*" map to the shared wildcard instance; callers test for it with ==, so
		// the identity matters.
		if (domainName == null || "*".equals(domainName)) {
			templateDomain = DomainLandscape.DOMAIN_WILDCARD;
		} else {
			templateDomain = Domain.create(domainName);
		}
		return templateDomain;
	}

	private Environment createEnvironmentTemplate(final String environmentName) {
		Environment templateEnvironment;
		// Unlike domains, only null becomes the environment wildcard; the name "*" yields an
		// ordinary Environment named "*".
		if (environmentName == null) {
			templateEnvironment = DomainLandscape.ENVIRONMENT_WILDCARD;
		} else {
			templateEnvironment = new Environment(environmentName);
		}
		return templateEnvironment;
	}

	@Override
	public Set<String> getIds() {
		return proxys.keySet();
	}

	@Override
	public int getInitialObservationLevel(final com.zaldarex.server.proxies.shared.datamodel.ProxyId proxyId) {
		ConfiguredProxy proxy = proxys.get(proxyId.id);
		if (proxy == null) {
			// Unknown proxies report level 0.
			return 0;
		}
		return proxy.getDetails().getInitialObservationLevel();
	}

	@Override
	public Collection<EnvironmentId> getObservationEnvironments(
			final com.zaldarex.server.proxies.shared.datamodel.ProxyId proxyId) {
		Set<EnvironmentId> environments = new HashSet<EnvironmentId>();
		environments.addAll(getEnvironments(proxyId));
		// The result always holds a null entry besides the proxy's own environments, and that set
		// is what the caller receives.
		environments.add(null);
		return environments;
	}

	private Collection<EnvironmentId> getEnvironments(
			final com.zaldarex.server.proxies.shared.datamodel.ProxyId proxyId) {
		ConfiguredProxy configuredProxy = proxys.get(proxyId.id);
		if (configuredProxy == null) {
			return Collections.emptySet();
		}
		Set<EnvironmentId> environments = new HashSet<EnvironmentId>();
		// A proxy registered without domains counts as present in every environment of every
		// domain.
		List<RegistrationDomain> registrationDomains = configuredProxy.getDetails().getRegistrationDomainsList();
		if (registrationDomains.isEmpty()) {
			return getAllEnvironmentIds();
		}
		for (RegistrationDomain registrationDomain : registrationDomains) {
			Domain domain = createDomainTemplate(registrationDomain.getName());
			// A wildcard domain entry expands over all domains, applying the same environment
			// names to each.
			if (domain == DomainLandscape.DOMAIN_WILDCARD) {
				environments.addAll(getEnvironmentsFromAllDomains(registrationDomain));
			} else {
				environments.addAll(getEnvironmentsFromDomain(domain, registrationDomain.getEnvironmentNamesList()));
			}
		}
		return environments;
	}

	/**
	 * Uses the INTERNAL security context, so domain listing here is independent of any caller's
	 * rights.
	 */
	private Collection<EnvironmentId> getEnvironmentsFromAllDomains(final RegistrationDomain registrationDomain) {
		Collection<EnvironmentId> environments = new HashSet<EnvironmentId>();
		Collection<Domain> domains = domainService.getDomains(SecurityContext.INTERNAL);
		for (Domain domain : domains) {
			List<String> environmentNames = registrationDomain.getEnvironmentNamesList();
			environments.addAll(getEnvironmentsFromDomain(domain, environmentNames));
		}
		return environments;
	}

	private HashSet<EnvironmentId> getEnvironmentsFromDomain(final Domain domain,
			final List<String> environmentNames) {
		HashSet<EnvironmentId> environments = new HashSet<EnvironmentId>();
		// An empty name list means every environment in the domain; the loop below then runs zero
		// times.
		if (environmentNames.isEmpty()) {
			environments.addAll(getAllEnvironmentIds(domain));
		}
		for (String environmentName : environmentNames) {
			Environment environmentTemplate = createEnvironmentTemplate(environmentName);
			if (environmentTemplate == DomainLandscape.ENVIRONMENT_WILDCARD) {
				environments.addAll(getAllEnvironmentIds(domain));
			} else {
				// Names that the domain service cannot resolve to an id are skipped silently.
				EnvironmentId environmentId = domainService.getEnvironmentId(domain, environmentTemplate);
				if (environmentId != null) {
					environments.add(environmentId);
				}
			}
		}
		return environments;
	}

	private Collection<EnvironmentId> getAllEnvironmentIds() {
		Collection<EnvironmentId> environmentIds = new HashSet<EnvironmentId>();
		// Environments with no id are skipped by the per-domain overload.
		List<Domain> domains = domainService.getDomains(SecurityContext.INTERNAL);
		for (Domain domain : domains) {
			Collection<EnvironmentId> environmentIdsForDomain = getAllEnvironmentIds(domain);
			environmentIds.addAll(environmentIdsForDomain);
		}
		return environmentIds;
	}

	private Collection<EnvironmentId> getAllEnvironmentIds(final Domain domain) {
		Collection<EnvironmentId> environmentIds = new HashSet<EnvironmentId>();
		// Builds ids one environment at a time through the domain service, dropping those that
		// return null.
		Set<Environment> allEnvironments = domainService.getEnvironments(domain);
		for (Environment environment : allEnvironments) {
			EnvironmentId environmentId = domainService.getEnvironmentId(domain, environment);
			if (environmentId != null) {
				environmentIds.add(environmentId);
			}
		}
		return environmentIds;
	}

	/**
	 * Collects the live proxies of each group, then repeatedly scans them until each has polled
	 * after startTime or seven seconds pass. E.g. three proxies, two polling within the first
	 * second and one at 2.5 s: the first pass counts two, then after sleeps the third pass counts
	 * the third and the loop ends. With no live proxies the loop never runs.
	 */
	@Override
	public WaitForProxiesToPollResponse waitForAllProxiesToPoll(final Set<RuleGroupId> proxyConfigsToWaitFor) {
		long startTime = timestampService.currentTimeMillis();
		HashSet<ConfiguredProxy> proxiesStillToPoll = new HashSet<>();
		WaitForProxiesToPollResponse response = new WaitForProxiesToPollResponse();
		for (RuleGroupId group : proxyConfigsToWaitFor) {
			// Only get proxies that are still up & running
			Collection<ConfiguredProxy> proxiesForGroup = getProxies(group.getFirst(), group.getSecond(),
					group.getThird(), false);
			Iterator<ConfiguredProxy> iterator = proxiesForGroup.iterator();
			while (iterator.hasNext()) {
				ConfiguredProxy proxy = iterator.next();
				Status status = proxy.getStatus();
				// Proxies in Warning or Disconnected state are dropped before waiting, so they are
				// never counted or reported as polled; removal works because getProxies returns a
				// fresh list.
				if (status == Status.Warning || status == Status.Disconnected) {
					iterator.remove();
				}
			}
			// A HashSet, so a proxy belonging to several groups is waited for and counted once.
			proxiesStillToPoll.addAll(proxiesForGroup);
			response.addProxies(group, proxiesForGroup);
		}
		int proxiesAvailable = proxiesStillToPoll.size();
		int proxiesPolled = 0;
		// The elapsed-time check runs before each pass, so a pass that starts just before seven
		// seconds still finishes and may be followed by one more sleep.
		while (proxiesPolled != proxiesAvailable
				&& timestampService.currentTimeMillis() - startTime < SEVEN_SECONDS_IN_MILLISECONDS) {
			Iterator<ConfiguredProxy> iterator = proxiesStillToPoll.iterator();
			while (iterator.hasNext()) {
				ConfiguredProxy proxy = iterator.next();
				// Strictly later than the start, so a poll in the same millisecond as startTime
				// does not count.
				boolean hasPolled = proxy.getLastPollTimestamp() > startTime;
				if (hasPolled) {
					proxiesPolled++;
					iterator.remove();
					response.hasPolled(proxy);
				}
			}
			if (proxiesPolled != proxiesAvailable) {
				try {
					// An interrupt is swallowed and the loop keeps going until its own exit
					// conditions hold.
					sleepService.sleep(ONE_SECOND_IN_MILLISECONDS);
				} catch (InterruptedException e) {
					// Do nothing
				}
			}
		}
		return response;
	}

	/**
	 * The timestamp and OK status are set before placement, so the proxy starts as healthy.
	 * Landscape adds happen before the map insert, and listeners and the observation level run
	 * only after the insert, since calculateAndUpdateProxyObservationLevel looks the proxy up by
	 * id.
	 */
	private Registration setupNewProxy(final Registration registrationRequest) {
		ProxyType proxyType = registrationRequest.getType();
		Registration registrationWithId = ensureRegistrationHasId(registrationRequest);
		ConfiguredProxy newProxy = new ConfiguredProxy(proxyType, registrationWithId);
		newProxy.setLastPollTimestamp(timestampService.currentTimeMillis());
		newProxy.setStatus(Status.OK);

		RegistrationCount registrationCount = new RegistrationCount();
		// first handle old style registration domain / environment location
		// info
		if (registrationRequest.getRegistrationDomainsList().size() == 0) {
			registerAgainstEnvironments(newProxy, DomainLandscape.DOMAIN_WILDCARD,
					Collections.<String> emptyList(), registrationCount);
		}

		synchronized (LOCK) {
			// handle newer style registration domains / environments
			for (RegistrationDomain regDomain : registrationRequest.getRegistrationDomainsList()) {
				Domain domain = createDomainTemplate(regDomain.getName());
				registerAgainstEnvironments(newProxy, domain, regDomain.getEnvironmentNamesList(),
						registrationCount);
			}

			// Any attempt that did not succeed (see RegistrationCount) flags the proxy, but it is
			// still stored.
			if (registrationCount.hadProblems()) {
				newProxy.hadRegistrationProblems(true);
			}
			proxys.put(registrationWithId.getId(), newProxy);
			logger.log(Level.FINE, "Proxy registration complete: {0}", registrationWithId.getId());
		}

		ProxyId id = new ProxyId(registrationWithId.getId());
		synchronized (listeners) {
			for (ProxyServiceListener listener : listeners) {
				listener.onProxyRegistered(id);
			}
		}

		// Needs the proxy already in the map, otherwise the lookup returns null and no level is
		// set.
		calculateAndUpdateProxyObservationLevel(id);

		return registrationWithId;
	}

	private Registration ensureRegistrationHasId(final Registration registrationRequest) {
		String id = registrationRequest.getId();
		Registration registrationWithId;
		// Only a missing or empty id gets a random UUID; a supplied id is kept as is.
		if (id == null || "".equals(id)) {
			Builder builder = registrationRequest.toBuilder();
			id = UUID.randomUUID().toString();
			builder.setId(id);
			registrationWithId = builder.build();
		} else {
			registrationWithId = registrationRequest;
		}
		return registrationWithId;
	}

	/**
	 * Entry point that allows one automatic creation of a missing domain.
	 */
	private void registerAgainstEnvironments(final ConfiguredProxy newProxy, final Domain domain,
			final List<String> envNamesToApplyTo, final RegistrationCount registrationCount) {
		registerAgainstEnvironments(newProxy, domain, envNamesToApplyTo, true, registrationCount);
	}

	/**
	 * Counts one attempt per environment name, or one for the all-environments case. A missing
	 * environment is logged and leaves an attempt without a success. A missing domain is created
	 * once and the whole call retried with autoCreateDomain false, so recursion stops after one
	 * retry.
	 */
	private void registerAgainstEnvironments(final ConfiguredProxy newProxy, final Domain domain,
			final List<String> envNamesToApplyTo, final boolean autoCreateDomain,
			final RegistrationCount registrationCount) {
		try {
			if (envNamesToApplyTo.size() == 0) {
				registrationCount.incrementAttempts();
				landscape.add(domain, DomainLandscape.ENVIRONMENT_WILDCARD, newProxy);
				registrationCount.incrementSuccesses();
			} else {
				for (String environmentName : envNamesToApplyTo) {
					Environment environment = createEnvironmentTemplate(environmentName);

					try {
						registrationCount.incrementAttempts();
						landscape.add(domain, environment, newProxy);
						registrationCount.incrementSuccesses();
					} catch (EnvironmentNotFoundException e) {
						logger.log(Level.WARNING, e.getMessage());
					}
				}
			}
		} catch (DomainNotFoundException e) {
			if (autoCreateDomain) {
				Domain newDomain = Domain.create(domain.getName());
				Domain domainCreated = domainService.addDomain(newDomain).getDomain();
				// If the domain could not be created the failed attempt stays counted, so the
				// proxy ends up flagged with registration problems.
				if (domainCreated == null) {
					auditService.log(Level.WARNING, "proxyServiceImpl_couldNotRegisterProxyInfo",
							AuditAction.REGISTER_PROXY, domain, (Environment) null,
							newProxy.getDetails().getHost(), domain.getName());
				} else {
					// Undoes the attempt that failed on the missing domain so the retry's own
					// count is not doubled; e.g. one name: attempts 1, decremented to 0, retry
					// gives attempts 1 and successes 1, so no problem is flagged.
					registrationCount.decrementAttempts();
					registerAgainstEnvironments(newProxy, domainCreated, envNamesToApplyTo, false,
							registrationCount);
				}
			} else {
				// Reached when the domain is still missing after the retry, or when auto-creation
				// was off from the start.
				auditService.log(Level.WARNING, "proxyServiceImpl_couldNotRegisterProxyMessageInfo",
						AuditAction.REGISTER_PROXY, domain, (Environment) null,
						newProxy.getDetails().getHost(), domain.getName(), e.getMessage());
				logger.log(Level.WARNING, e.getMessage());
			}
		}
	}

	private void applyRules(final ConfiguredProxy proxy, final Iterable<ProxyRule> rules) {
		for (ProxyRule rule : rules) {
			applyRule(proxy, rule);
		}
	}

	/**
	 * Rules for unsupported proxy types are ignored. Otherwise, under the configuration builder's
	 * monitor, the activity is merged into a matching rule or appended as a new recorder or stub.
	 * lastUpdated is stamped even for merges and unknown rule types.
	 */
	private void applyRule(final ConfiguredProxy proxy, final ProxyRule proxyRule) {
		if (proxy.isSupportedType(proxyRule.getProxyType())) {
			com.zaldarex.vie.comms.proxy.Proxy.Configuration.Builder configuration = proxy.getConfiguration();
			synchronized (configuration) {
				Rule newRule;
				switch (proxyRule.getType()) {
				case Recording:
					newRule = applyRule(configuration.getRecordersBuilderList(), proxyRule);
					// A null result means the activity was merged into an existing rule (or
					// ignored), so nothing is appended.
					if (newRule != null) {
						proxy.getConfiguration().addRecorders(newRule);
						serverLogger.info(
								NLSResources.getInstance()
										.get("ProxyServiceImpl_sendNewRecordingRule",
												ProxyRuleUtils.getProxyTypeDisplayName(proxyRule.getProxyType()),
												proxyRule.getType().name(), proxy.getDetails().getHost()),
								createLoggingContext(proxyRule));
					}
					break;
				case Stubbing:
					newRule = applyRule(configuration.getStubsBuilderList(), proxyRule);
					if (newRule != null) {
						proxy.getConfiguration().addStubs(newRule);
						serverLogger.info(
								NLSResources.getInstance()
										.get("ProxyServiceImpl_sendNewRecordingRule",
												ProxyRuleUtils.getProxyTypeDisplayName(proxyRule.getProxyType()),
												proxyRule.getType().name(), proxy.getDetails().getHost()),
								createLoggingContext(proxyRule));
					}
					break;
				default:
					logger.log(Level.WARNING, "Unknown rule type, not adding to the configured proxy.");
				}
				configuration.setLastUpdated(timestampService.currentTimeMillis());
			}
		}
	}

	/**
	 * Finds the first rule whose condition matches and puts the activity there, replacing any
	 * activity with the same id; e.g. activities [a1, a2] with incoming a1 become [a2, a1].
	 * Returns null in that case, or a newly built rule when no condition matches. A null rule id
	 * is ignored.
	 */
	private Rule applyRule(final List<Rule.Builder> rules, final ProxyRule proxyRule) {
		String activityId = proxyRule.getId();
		if (activityId != null) {
			for (Rule.Builder rule : rules) {
				if (conditionMatches(rule.getCondition(), proxyRule.getCondition())) {
					com.zaldarex.vie.comms.proxy.Proxy.Activity activity = proxyRule.getActivity();
					boolean matchFound = false;
					int activityToRemove = -1;
					for (Activity candidate : rule.getActivitiesList()) {
						activityToRemove++;
						String existingId = findId(candidate);
						if (activityId.equals(existingId)) {
							matchFound = true;
							break;
						}
					}
					// When no id matched, the index is left at the last position but matchFound is
					// false, so nothing is removed.
					if (matchFound && activityToRemove > -1 && activityToRemove < rule.getActivitiesCount()) {
						rule.removeActivities(activityToRemove);
					}
					// Appended at the end, so a replaced activity moves behind the others.
					rule.addActivities(activity);
					return null;
				}
			}

			Condition copiedCondition = proxyRule.getCondition();
			Activity copiedActivity = proxyRule.getActivity();
			Rule.Builder rule = Rule.newBuilder();
			rule.setCondition(copiedCondition);
			rule.addActivities(copiedActivity);
			rule.setType(proxyRule.getProxyType());
			return rule.build();
		} else {
			logger.log(Level.WARNING, "Ignoring rule with null activity id");
			return null;
		}
	}

	/**
	 * Key/value context attached to server log entries about a rule.
	 */
	private Map<String, String> createLoggingContext(final ProxyRule rule) {
		Map<String, String> context = new HashMap<String, String>();
		context.put("Domain", rule.getDomain());
		context.put("Environment", rule.getEnvironment());
		context.put("Activity Id", rule.getId());
		return context;
	}

	/**
	 * Other activity types yield null, which never equals the non-null rule id it is compared
	 * with.
	 */
	private String findId(final ActivityOrBuilder activity) {
		String existingId = null;
		switch (activity.getType()) {
		case HTTP:
			existingId = activity.getHttpActivity().getId();
			break;
		case JDBC:
			existingId = activity.getJdbcActivity().getId();
			break;
		case ROUTING:
			existingId = activity.getRoutingActivity().getId();
			break;
		case RECORDING:
			existingId = activity.getRecording().getId();
			break;
		default:
			break;
		}
		return existingId;
	}

	private boolean conditionMatches(final Condition alpha, final Condition beta) {
		// Any result other than Boolean.TRUE, including null, counts as no match.
		return Boolean.TRUE.equals(conditionMatcher.matches(alpha, beta));
	}

	/**
	 * Removes the activity from the rules and deletes a whole recorder or stub only when
	 * removeRule reports one that was left with no activities.
	 */
	private void removeRule(final ConfiguredProxy proxy, final ProxyRule proxyRule) {
		if (proxy.isSupportedType(proxyRule.getProxyType())) {
			com.zaldarex.vie.comms.proxy.Proxy.Configuration.Builder config = proxy.getConfiguration();
			synchronized (config) {
				switch (proxyRule.getType()) {
				case Recording:
					int toRemove = removeRule(config.getRecordersBuilderList(), proxyRule);
					// -1 means no rule became empty, so nothing is removed.
					if (toRemove > -1 && toRemove < config.getRecordersCount()) {
						config.removeRecorders(toRemove);
					}
					break;
				case Stubbing:
					toRemove = removeRule(config.getStubsBuilderList(), proxyRule);
					if (toRemove > -1 && toRemove < config.getStubsCount()) {
						config.removeStubs(toRemove);
					}
					break;
				default:
					logger.log(Level.WARNING, "Unknown rule type, unable to remove from the configured proxy.");
				}
				config.setLastUpdated(timestampService.currentTimeMillis());
			}
		}
	}

	/**
	 * Scans rules in order, removing the first activity with the rule's id from each. Returns the
	 * index of the first rule that has no activities left, stopping the scan there. E.g. [r0:{x},
	 * r1:{y}] removing y returns 1. Returns -1 otherwise.
	 */
	private int removeRule(final List<Rule.Builder> rules, final ProxyRule proxyRule) {
		boolean foundMatches = false;
		String activityId = proxyRule.getId();
		if (activityId != null) {
			synchronized (rules) {
				int ruleToRemove = -1;
				for (Rule.Builder rule : rules) {
					ruleToRemove++;
					boolean foundMatch = false;
					int activityToRemove = -1;
					for (Activity candidate : rule.getActivitiesList()) {
						activityToRemove++;
						String id = findId(candidate);
						if (activityId.equals(id)) {
							foundMatch = true;
							foundMatches = true;
							break;
						}
					}
					if (foundMatch && activityToRemove > -1 && activityToRemove < rule.getActivitiesCount()) {
						rule.removeActivities(activityToRemove);
					}

					// A rule that already had no activities also ends the scan here.
					if (rule.getActivitiesList().isEmpty()) {
						return ruleToRemove;
					}
				}
			}
		}
		// The warning is logged only when no scanned rule held the id.
		if (!foundMatches) {
			logger.log(Level.WARNING, "No rule found that matches activity id " + activityId);
		}
		return -1;
	}

	/**
	 * Runs on the timer thread; taking LOCK keeps it from interleaving with setupNewProxy's
	 * placement and insert.
	 */
	protected void updateStatusAndRemoveDisconnected() {
		synchronized (LOCK) {
			proxyExpiryChecker.updateStatusAndRemoveDisconnected(proxys, landscape, listeners);
		}
	}

	/**
	 * Applies the rule to proxies of its type in its domain and environment using a strict lookup;
	 * the HashSet removes duplicates. If none match, a second lookup across all environments picks
	 * the warning, then the applied count is logged against the total for the type.
	 */
	@Override
	public void onRuleAdded(final ProxyRule rule) {
		try {
			ProxyType proxyType = rule.getProxyType();
			Set<ConfiguredProxy> proxies = new HashSet<ConfiguredProxy>(
					getProxies(proxyType, rule.getDomain(), rule.getEnvironment(), false));
			for (ConfiguredProxy proxy : proxies) {
				applyRule(proxy, rule);
			}
			// Distinguishes "no proxy of this type at all" from "none in this domain/environment".
			if (proxies.isEmpty()) {
				Collection<ConfiguredProxy> proxiesInAllEnvs = getProxies(proxyType, "*", null, false);
				if (proxiesInAllEnvs.isEmpty()) {
					serverLogger.warn(
							NLSResources.getInstance().get("ProxyServiceImpl_cannotApplyRule",
									ProxyRuleUtils.getProxyTypeDisplayName(rule.getProxyType()),
									rule.getType().name()),
							createLoggingContext(rule));
				} else {
					serverLogger.warn(
							NLSResources.getInstance().get("ProxyServiceImpl_cannotApplyRuleInEnv",
									ProxyRuleUtils.getProxyTypeDisplayName(rule.getProxyType()),
									rule.getType().name(), rule.getDomain(), rule.getEnvironment()),
							createLoggingContext(rule));
				}
			}
			// E.g. two proxies in the environment out of five of that type gives the counts 2 and
			// 5 in the applied message.
			int allProxiesCount = getProxies(proxyType).size();
			serverLogger.info(
					NLSResources.getInstance().get("ProxyServiceImpl_ruleApplied",
							ProxyRuleUtils.getProxyTypeDisplayName(rule.getProxyType()), rule.getType().name(),
							proxies.size(), allProxiesCount),
					createLoggingContext(rule));
		} catch (DomainOrEnvironmentNotFoundException e) {
			logger.log(Level.WARNING, e.getMessage() + " when attempting to apply rule " + rule);
		}
	}

	@Override
	public void onRuleAdded(final ProxyObservationRule rule) {
		onRuleAddedOrRemoved(rule);
	}

	/**
	 * Uses the lenient lookup, unlike onRuleAdded and onRuleChanged.
	 */
	@Override
	public void onRuleRemoved(final ProxyRule rule) {
		try {
			Set<ConfiguredProxy> proxies = landscape.getLenient(Domain.create(rule.getDomain()),
					new Environment(rule.getEnvironment()));
			if (proxies != null) {
				for (ConfiguredProxy proxy : proxies) {
					removeRule(proxy, rule);
				}
			}
		} catch (DomainOrEnvironmentNotFoundException e) {
			logger.log(Level.WARNING, e.getMessage() + " when attempting to remove rule " + rule);
		}
	}

	@Override
	public void onRuleRemoved(final ProxyObservationRule rule) {
		onRuleAddedOrRemoved(rule);
	}

	/**
	 * A rule naming a proxy recalculates that proxy; otherwise a rule with an intercept type
	 * recalculates every proxy of the mapped type in the rule's environment. An unmapped type, or
	 * a rule with neither field, changes nothing.
	 */
	private void onRuleAddedOrRemoved(final ProxyObservationRule rule) {
		if (rule.proxyId != null) {
			calculateAndUpdateProxyObservationLevel(rule.proxyId);
		} else if (rule.interceptType != null) {
			ProxyType proxyType = ProxyTypeMapper
					.getProxyTypeFromInterceptType(rule.interceptType);
			if (proxyType != null) {
				Collection<ProxyId> proxyIds = getProxyIds(proxyType, rule.environmentId);
				for (ProxyId proxyId : proxyIds) {
					calculateAndUpdateProxyObservationLevel(proxyId);
				}
			}
		}
	}

	/**
	 * The level is the highest level among matching observation rules for the proxy's environments
	 * and intercept type; e.g. levels 1, 3 and 2 give 3. It is 0 with no rules or no intercept
	 * type, and unknown ids are ignored.
	 */
	private void calculateAndUpdateProxyObservationLevel(
			final com.zaldarex.server.proxies.shared.datamodel.ProxyId proxyId) {
		ConfiguredProxy proxy = getProxy(proxyId.id);
		if (proxy != null) {
			// Synchronized on the proxy so concurrent recalculations for it do not interleave
			// their writes.
			synchronized (proxy) {
				int level = 0;
				String observationRuleInterceptType = ProxyTypeMapper
						.getInterceptTypeForProxy(proxy.getDetails());
				if (observationRuleInterceptType != null) {
					Collection<EnvironmentId> environments = getEnvironments(proxyId);
					Collection<ProxyObservationRule> rules = ruleService
							.getObservationRules(proxyId, environments, observationRuleInterceptType);
					for (ProxyObservationRule proxyObservationRule : rules) {
						if (proxyObservationRule.level > level) {
							level = proxyObservationRule.level;
						}
					}
				}
				proxy.setObservationLevel(level);
			}
		}
	}

	/**
	 * Strict lookup; applyRule replaces any activity with the same id, so a changed rule
	 * overwrites its earlier version.
	 */
	@Override
	public void onRuleChanged(final ProxyRule rule) {
		try {
			Set<ConfiguredProxy> proxies = landscape.get(Domain.create(rule.getDomain()),
					new Environment(rule.getEnvironment()));
			if (proxies != null) {
				for (ConfiguredProxy proxy : proxies) {
					applyRule(proxy, rule);
				}
			}
		} catch (DomainOrEnvironmentNotFoundException e) {
			logger.log(Level.WARNING, e.getMessage() + " when attempting to update rule " + rule);
		}
	}

	/**
	 * Called by the landscape for each placement. It fetches rules of every type for that domain
	 * and environment, and applyRule filters them by what the proxy supports.
	 */
	@Override
	public void valueAdded(final Domain domain, final Environment environment, final ConfiguredProxy newProxy) {
		Iterable<ProxyRule> rules = ruleService.getRules(null, domain.getName(), environment.getName());
		applyRules(newProxy, rules);
		// One info line is logged for each rule returned by the rule service.
		for (ProxyRule rule : rules) {
			serverLogger.info(
					NLSResources.getInstance().get("ProxyServiceImpl_ruleAdded",
							ProxyRuleUtils.getProxyTypeDisplayName(rule.getProxyType()), rule.getType().name()),
					createLoggingContext(rule));
		}
	}

	@Override
	public void valueRemoved(final Domain domain, final Environment environment, final ConfiguredProxy value) {
	}

	/**
	 * One instance per setupNewProxy call; problems mean attempts exceeded successes, e.g. 2
	 * attempts and 1 success.
	 */
	public class RegistrationCount {
		private int attempts = 0;
		private int successes = 0;

		public void incrementAttempts() {
			attempts++;
		}

		public void decrementAttempts() {
			attempts--;
		}

		public void incrementSuccesses() {
			successes++;
		}

		public boolean hadProblems() {
			return attempts > successes;
		}
	}

	/**
	 * Returns null for a null id, an unknown proxy or one without registration details.
	 */
	public EventSource getSource(final String id) {
		// A null id short-circuits before the map lookup.
		ConfiguredProxy proxy = id == null ? null : getProxy(id);
		if (proxy != null) {
			Registration registration = proxy.getDetails();
			if (registration != null) {
				// The label comes from asLogString and the host from the stored registration.
				return new EventSource(id, asLogString(proxy.getType()), registration.getHost());
			}
		}
		return null;
	}

	@Override
	public void addListener(final ProxyServiceListener listener) {
		// Same monitor as the notification loop in setupNewProxy.
		synchronized (listeners) {
			listeners.add(listener);
		}
	}

	@Override
	public void removeListener(final ProxyServiceListener listener) {
		synchronized (listeners) {
			listeners.remove(listener);
		}
	}

	/**
	 * Null gives "Unknown proxy". HTTP and TCP share one label, and JDBC, SIB, JMS and any
	 * unlisted type use the enum name plus " proxy".
	 */
	private static String asLogString(final ProxyType type) {
		if (type == null) {
			return "Unknown proxy";
		}
		switch (type) {
		case HTTP:
		case TCP:
			return "TCP/HTTP(S) proxy";
		case CTG:
			return "CICS proxy";
		case JDBC:
		case SIB:
		case JMS:
			return type.toString() + " proxy";
		case DB2_Z:
			return "DB2 z/OS Intercept";
		case SAP_RFC:
			return "SAP RFC proxy";
		case JAVA_AGENT:
			return "Java proxy";
		default:
			return type.toString() + " proxy";
		}
	}

	/**
	 * Given to the landscape; each call builds a fresh non-overridable assessment with a localised
	 * message.
	 */
	private static class ProxyRegisteredEnvironmentDeletionAssessmentSupplier
			implements Supplier<EnvironmentDeletionAssessment> {
		@Override
		public EnvironmentDeletionAssessment get() {
			return new NonOverridableEnvironmentDeletionAssessment(
					new NonOverridableEnvironmentDeletionProblem(
							NLSResources.getInstance().get("ProxyServiceImpl_proxyRegisteredForEnvironment")));
		}
	}

}
