/*
 * Finds scenario references by example. It narrows by owner when the action names a user, then by
 * scope: one environment if given, otherwise every environment of one domain, otherwise every
 * environment of each domain returned for the action. Domain-wide searches issue one example query
 * per environment and concatenate the results.
 */
package com.zaldarex.server.vie.server.dispatch.handler;

import com.zaldarex.server.container.server.datamodel.Domain;
import com.zaldarex.server.container.server.datamodel.Environment;
import com.zaldarex.server.container.server.domains.DomainService;
import com.zaldarex.server.container.shared.datamodel.EnvironmentId;
import com.zaldarex.server.vie.server.scenarios.ScenarioService;
import com.zaldarex.server.vie.shared.action.GetScenariosAction;
import com.zaldarex.server.vie.shared.action.GetScenariosResult;
import com.zaldarex.server.vie.shared.datamodel.ScenarioReference;

import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import net.customware.gwt.dispatch.server.ExecutionContext;
import net.customware.gwt.dispatch.shared.DispatchException;

public class GetScenariosHandler extends BaseHandler<GetScenariosAction, GetScenariosResult> {

    private final DomainService domainService;
    private final ScenarioService scenarioService;

    public GetScenariosHandler(final DomainService domainService, final ScenarioService scenarioService) {
        this.domainService = domainService;
        this.scenarioService = scenarioService;
    }

    @Override
    public GetScenariosResult execute(final GetScenariosAction action, final ExecutionContext context) throws DispatchException {
        // One example object is shared by every query in the request; only its environment
        // reference changes between them.
        ScenarioReference example = new ScenarioReference(null);

        if (action.user != null) {
            // Owner is the only filter field set here besides the environment reference.
            example.owner = action.user.getName();
        }

        List<ScenarioReference> scenarioDetails;

        // An explicit environment takes precedence, and the domain id is then ignored even if
        // present.
        if (action.environment != null) {
            example.environmentReference = action.environment;
            scenarioDetails = scenarioService.findScenarioReferencesByExample(example);
        } else if (action.domainId != null) {

            Domain domain = domainService.getDomain(action.domainId);
            scenarioDetails = findScenariosByExampleForDomain(domain, example);
        } else {
            // Results from each domain are appended in the order the domain service returns the
            // domains.
            List<Domain> domains = domainService.getDomains(action);
            scenarioDetails = new LinkedList<ScenarioReference>();

            for(Domain domain : domains) {
                scenarioDetails.addAll(findScenariosByExampleForDomain(domain, example));
            }
        }

        return new GetScenariosResult(scenarioDetails);
    }

    private List<ScenarioReference> findScenariosByExampleForDomain(Domain domain, ScenarioReference example) {

        Set<Environment> environments = domainService.getEnvironments(domain);
        List<ScenarioReference> scenarioDetails = new LinkedList<ScenarioReference>();

        for (Environment environment : environments) {
            // The reference is resolved from the domain id plus the environment name and written
            // into the shared example before each query, overwriting the previous one. After the
            // loop, the example still holds the last environment's reference.
            example.environmentReference = domainService.getEnvironmentReference(new EnvironmentId(domain.getId(), environment.getName()));
            scenarioDetails.addAll(scenarioService.findScenarioReferencesByExample(example));
        }

        return scenarioDetails;
    }
}
