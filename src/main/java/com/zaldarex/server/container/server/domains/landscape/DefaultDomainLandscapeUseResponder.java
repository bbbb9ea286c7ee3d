/*
 * Refines a domain-in-use check by ignoring use that is registered only through wildcard entries.
 * isDomainInUse first asks the parent responder; when that reports use, it takes the domain's
 * environment-to-users map from the landscape, removes everything also registered under the
 * all-domains key, and reports not-in-use if nothing remains. Otherwise it combines the stored
 * base response with an EnvironmentsInUseResponse that lists the remaining environments and
 * carries a fresh deletion assessment from the supplier.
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

class DefaultDomainLandscapeUseResponder<V, C extends Collection<V>> extends DomainMap.DefaultDomainMapUseResponder<C> {
    
    private static final Logger log = LoggerFactory.getLogger(DefaultDomainLandscapeUseResponder.class);

    private final DomainLandscape<V, C> domainLandscape;
    private final DomainInUseResponse isInUseResponse;
    /**
     * Queried once for each result that is still in use after the wildcard filtering, so each such
     * response gets its own assessment.
     */
    private final Supplier<EnvironmentDeletionAssessment> environmentDeletionProblemSupplier;
    
    public DefaultDomainLandscapeUseResponder(
            final DomainLandscape<V, C> domainLandscape,
            final DomainInUseResponse isInUseResponse,
            final Supplier<EnvironmentDeletionAssessment> environmentDeletionAssessmentSupplier) {
        
        super(domainLandscape, isInUseResponse);
        this.domainLandscape = domainLandscape;
        this.isInUseResponse = isInUseResponse;
        this.environmentDeletionProblemSupplier = environmentDeletionAssessmentSupplier;
    }

    @Override
    public DomainInUseResponse isDomainInUse(Domain d) {
        DomainInUseResponse domainInUseResponse = super.isDomainInUse(d);
        if (domainInUseResponse.isInUse()) {
            // see if any environments besides the wildcard entries are in use
            Map<Environment, C> domainContents = domainLandscape.landscape.get(d);
            // The parent reported use, but with no per-environment entries for this domain there
            // is nothing to attribute, so the domain is treated as unused.
            if (domainContents == null) {
                return DomainNotInUseResponse.INSTANCE;
            }
            Map<Environment, C> domainContentsExcludingWildcards = subtract(domainContents, domainLandscape.landscape.get(DomainMap.ALL_DOMAINS_KEY));
            if (domainContentsExcludingWildcards.isEmpty()) {
                return DomainNotInUseResponse.INSTANCE;
            }
            Collection<EnvironmentId> envsInUse = getEnvironmentsInUse(d, domainContentsExcludingWildcards);
            CompositeDomainInUseResponse response = new CompositeDomainInUseResponse();
            response.add(isInUseResponse);
            DomainInUseResponse envResponse = new EnvironmentsInUseResponse(isInUseResponse.isInUse(), envsInUse, environmentDeletionProblemSupplier.get());
            response.add(envResponse);
            return response;
        } else {
            return domainInUseResponse;
        }
    }
    
    /**
     * Builds one EnvironmentId per remaining environment from the domain id and the environment
     * name; the set merges ids that compare equal, and each environment's user collection is
     * logged at debug level.
     */
    private Collection<EnvironmentId> getEnvironmentsInUse(Domain d, Map<Environment,C> domainContents) {
        Set<EnvironmentId> envs = new HashSet<>();
        for (Map.Entry<Environment, C> entry : domainContents.entrySet()) {
            Environment e = entry.getKey();
            EnvironmentId environmentId = new EnvironmentId(d.getId(), e.getName());
            envs.add(environmentId);
            log.log(Level.DEBUG, "Environment %s is in use by: %s", environmentId, entry.getValue());
        }
        return envs;
    }
    
    /**
     * Returns a new map and leaves both inputs unchanged. For each environment it copies the users
     * into a fresh collection, removes those registered for the same environment under the
     * wildcard domain and those under its all-environments key, and keeps the environment only if
     * something remains. Example: from {A:[x,y]} with subtraction {A:[x],
     * ALL_ENVIRONMENTS_KEY:[y]} leaves A empty, so A is dropped and the result is empty.
     */
    private Map<Environment,C> subtract(Map<Environment,C> from, Map<Environment,C> subtraction) {
        // A landscape with no wildcard-domain entry subtracts nothing, so the result is a copy of
        // from without the empty collections.
        if (subtraction==null) {
            subtraction=Collections.emptyMap();
        }
        Map<Environment,C> to = new HashMap<>(from.size());

        C subtractionAllEnvironmentsValues = subtraction.get(DomainMap.ALL_ENVIRONMENTS_KEY);
        
        for (Environment key : from.keySet()) {
            C fromValues = from.get(key);
            if (!fromValues.isEmpty()) {
                // The copy has the landscape's own collection type C, so removeAll follows that
                // type's rules; for a list, every equal occurrence is removed.
                C toValues = domainLandscape.createNewCollection();
                toValues.addAll(fromValues);
                C subtractionValues = subtraction.get(key);
                if (subtractionValues!=null) {
                    toValues.removeAll(subtractionValues);
                }
                if (subtractionAllEnvironmentsValues!=null) {
                    toValues.removeAll(subtractionAllEnvironmentsValues);
                }
                if (!toValues.isEmpty()) {
                    to.put(key, toValues);
                }
            }
        }
        return to;
    }
    
}
