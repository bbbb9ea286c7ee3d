/*
 * Decides whether a domain is still in use by refining the base domain-map check with the
 * landscape's per-environment contents. When the base check reports use, values also registered
 * under the all-domains wildcard are subtracted from the domain's environments. The domain then
 * counts as in use only if some environment still has values left. In that case the answer pairs
 * the configured in-use response with those environments and a fresh deletion assessment.
 */
package com.zaldarex.server.container.server.domains.landscape;

import com.google.common.base.Supplier;
import com.zaldarex.server.container.server.datamodel.Domain;
import com.zaldarex.server.container.server.datamodel.Environment;
import com.zaldarex.server.container.server.domains.usage.CompositeDomainInUseResponse;
import com.zaldarex.server.container.server.domains.usage.DomainInUseResponse;
import com.zaldarex.server.container.server.domains.usage.DomainNotInUseResponse;
import com.zaldarex.server.container.server.domains.usage.EnvironmentsInUseResponse;
import com.zaldarex.server.container.shared.datamodel.EnvironmentId;
import com.zaldarex.server.container.shared.datamodel.environmentdeletion.EnvironmentDeletionAssessment;
import com.ibm.greenhat.logging.Level;
import com.ibm.greenhat.logging.Logger;
import com.ibm.greenhat.logging.LoggerFactory;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * C is the per-environment collection type holding elements of type V; new instances of C come
 * from the landscape.
 */
class DefaultDomainLandscapeUseResponder<V, C extends Collection<V>> extends DomainMap.DefaultDomainMapUseResponder<C> {

	private static final Logger log = LoggerFactory.getLogger(DefaultDomainLandscapeUseResponder.class);

	private final DomainLandscape<V, C> domainLandscape;
	private final DomainInUseResponse isInUseResponse;
	private final Supplier<EnvironmentDeletionAssessment> environmentDeletionProblemSupplier;

	public DefaultDomainLandscapeUseResponder(DomainLandscape<V,C> domainLandscape, DomainInUseResponse isInUseResponse, Supplier<EnvironmentDeletionAssessment> environmentDeletionAssessmentSupplier) {
		super(domainLandscape, isInUseResponse);
		this.domainLandscape = domainLandscape;
		this.isInUseResponse = isInUseResponse;
		this.environmentDeletionProblemSupplier = environmentDeletionAssessmentSupplier;
	}

	@Override
	public DomainInUseResponse isDomainInUse(Domain domain) {
		DomainInUseResponse domainInUseResponse = super.isDomainInUse(domain);
		if(domainInUseResponse.isInUse()) {
			Map<Environment,C> domainContents = domainLandscape.landscape.get(domain);
			// A domain the base check counts as in use but that has no landscape entry is still
			// reported as not in use.
			if(domainContents==null) {
				return DomainNotInUseResponse.INSTANCE;
			}

			// Example: env A holds {x, y}, and the wildcard map has A -> {x} and all-environments
			// -> {y}. A is left empty and dropped, so the answer is not in use.
			Map<Environment,C> domainContentsExcludingWildcards = subtract(domainContents, domainLandscape.landscape.get(DomainMap.ALL_DOMAINS_KEY));
			if(domainContentsExcludingWildcards.isEmpty()) {
				return DomainNotInUseResponse.INSTANCE;
			}

			Collection<EnvironmentId> envsInUse = getEnvironmentsInUse(domain, domainContentsExcludingWildcards);
			CompositeDomainInUseResponse response = new CompositeDomainInUseResponse();
			response.add(isInUseResponse);
			// The supplier is called on each in-use answer, so the deletion assessment reflects
			// the state at the time of the query.
			DomainInUseResponse envResponse = new EnvironmentsInUseResponse(isInUseResponse.isInUse(), envsInUse, environmentDeletionProblemSupplier.get());
			response.add(envResponse);
			return response;
		} else {
			// The base check found no use, so its answer stands without consulting the landscape.
			return domainInUseResponse;
		}
	}

	private Collection<EnvironmentId> getEnvironmentsInUse(Domain domain, Map<Environment,C> domainContents) {
		Set<EnvironmentId> envs = new HashSet<>();
		for(Map.Entry<Environment,C> entry : domainContents.entrySet()) {
			Environment environment = entry.getKey();
			// IDs are built from the domain ID and the environment name, so the set merges
			// environments that share a name.
			EnvironmentId environmentId = new EnvironmentId(domain.getId(), environment.getName());
			envs.add(environmentId);
			log.log(Level.DEBUG, "Environment %s is in use by: %s", environmentId, entry.getValue());
		}
		return envs;
	}

	private Map<Environment,C> subtract(Map<Environment,C> from, Map<Environment,C> subtraction) {
		if(subtraction==null) {
			subtraction = Collections.emptyMap();
		}
		Map<Environment,C> to = new HashMap<Environment, C>(from.size());

		// Values registered for all environments are removed from every environment's copy, in
		// addition to the values for that specific environment.
		C subtractionAllEnvironmentsValues = subtraction.get(DomainMap.ALL_ENVIRONMENTS_KEY);

		for(Environment environment : from.keySet()) {
			C fromValues = from.get(environment);
			if(!fromValues.isEmpty()) {
				C toValues = domainLandscape.createNewCollection();
				toValues.addAll(fromValues);
				C subtractionValues = subtraction.get(environment);
				if(subtractionValues!=null) {
					toValues.removeAll(subtractionValues);
				}
				if(subtractionAllEnvironmentsValues!=null) {
					toValues.removeAll(subtractionAllEnvironmentsValues);
				}
				if(!toValues.isEmpty()) {
					to.put(environment, toValues);
				}
			}
		}

		return to;
	}

}
