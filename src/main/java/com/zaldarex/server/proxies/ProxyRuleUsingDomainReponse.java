/*
 * Answers, per environment, whether that environment may be deleted given the proxy rules and
 * observation rules recorded against it. The two maps given to the constructor are the only state,
 * and getEnvironmentDeletionAssessment reads both: an environment found in either one is logged
 * with its rule ids at fine level and gets an overridable assessment carrying a single
 * "proxy-rules" problem. Any other environment is reported as deletable. The superclass receives
 * true and a localized message about the domain containing rules.
 */
package com.zaldarex.server.proxies;

import com.google.common.base.Function;
import com.google.common.collect.Iterables;
import com.zaldarex.server.container.server.domains.usage.AbstractDomainInUseResponse;
import com.zaldarex.server.container.shared.datamodel.EnvironmentId;
import com.zaldarex.server.container.shared.datamodel.environmentdeletion.EnvironmentDeletionAssessment;
import com.zaldarex.server.container.shared.datamodel.environmentdeletion.OverridableEnvironmentDeletionAssessment;
import com.zaldarex.server.container.shared.datamodel.environmentdeletion.OverridableEnvironmentDeletionProblem;
import com.zaldarex.server.proxies.server.nls.NLSResources;
import com.zaldarex.server.proxies.server.observation.ProxyObservationRuleId;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

public class ProxyRuleUsingDomainReponse extends AbstractDomainInUseResponse {

	private final static Logger logger = Logger.getLogger(ProxyRuleUsingDomainReponse.class.getName());

	/**
	 * Keyed by environment; the constructor stores the caller's map as passed, without copying it.
	 */
	private final Map<EnvironmentId, Set<ProxyObservationRuleId>> envsWithObservationRules;
	private final Map<EnvironmentId, Set<ProxyRule>> envsWithProxyRules;

	public ProxyRuleUsingDomainReponse(
			final Map<EnvironmentId, Set<ProxyRule>> proxyRulesInEnv,
			final Map<EnvironmentId, Set<ProxyObservationRuleId>> observationRulesInEnv) {
		super(true, NLSResources.getInstance().get("ProxyRuleUsingDomainReponse_domainContainsRules")); //$NON-NLS-1$
		envsWithProxyRules = proxyRulesInEnv;
		envsWithObservationRules = observationRulesInEnv;
	}

	public EnvironmentDeletionAssessment getEnvironmentDeletionAssessment(
			final EnvironmentId environmentId) {
		// Presence as a key is enough to block deletion, so an environment mapped to an empty set
		// still counts as in use.
		if (!envsWithProxyRules.keySet().contains(environmentId) && !envsWithObservationRules.containsKey(environmentId))
			return EnvironmentDeletionAssessment.IS_DELETABLE;
		// Logging happens only on the blocked path, before the assessment is built.
		logInUseRules(environmentId);
		return new OverridableEnvironmentDeletionAssessment(
				new OverridableEnvironmentDeletionProblem[] {
						createProxyRulesProblem() });
	}

	private void logInUseRules(final EnvironmentId environmentId) {
		// Falls back to an empty set because an in-use environment may appear in only one of the
		// two maps, for example with observation rules but no proxy rules.
		Set<ProxyRule> proxyRules = envsWithProxyRules.containsKey(environmentId) ? envsWithProxyRules.get(environmentId) : Collections.emptySet();
		// Iterables.transform returns a lazy view, so the ids are only computed when the
		// concatenation below renders it as a bracketed list.
		Iterable<String> proxyRuleIds = Iterables.transform(proxyRules, new Function<ProxyRule, String>() {
			@Override
			public String apply(ProxyRule input) {
				return input.getId();
			}
		});
		Set<ProxyObservationRuleId> observationRules = envsWithObservationRules.containsKey(environmentId) ? envsWithObservationRules.get(environmentId) : Collections.emptySet();
		Iterable<String> observationRuleIds = Iterables.transform(observationRules, new Function<ProxyObservationRuleId, String>() {
			@Override
			public String apply(ProxyObservationRuleId input) {
				return input.id;
			}
		});
		logger
				.fine("Environment " + environmentId.name + " is in use. The following rules are currently active: ProxyRules " + proxyRuleIds + ", ObservationRules " + observationRuleIds);  //$NON-NLS-1$//$NON-NLS-2$
	}

	/**
	 * Every blocked environment gets the same fixed problem id and localized message, whichever
	 * map matched.
	 */
	private static OverridableEnvironmentDeletionProblem createProxyRulesProblem() {
		return new OverridableEnvironmentDeletionProblem("proxy-rules", //$NON-NLS-1$
				NLSResources.getInstance().get("ProxyRuleUsingDomainReponse_environmentContainsRules")); //$NON-NLS-1$
	}
}
