/*
 * Stops each scenario listed in the action, carrying on past failures rather than stopping at the
 * first one. Domain, environment and scenario errors are collected during the loop. If any
 * occurred, they are thrown together as one ServerSideExceptions after every scenario has been
 * tried; otherwise an empty result is returned.
 */
package com.zaldarex.server.vie.server.dispatch.handler;

import com.zaldarex.server.container.server.domains.landscape.DomainOrEnvironmentNotFoundException;
import com.zaldarex.server.container.shared.dispatch.ServerSideExceptions;
import com.zaldarex.server.vie.server.scenarios.ScenarioException;
import com.zaldarex.server.vie.server.scenarios.ScenarioService;
import com.zaldarex.server.vie.shared.action.StopScenariosAction;
import com.zaldarex.server.vie.shared.action.StopScenariosResult;
import com.zaldarex.server.vie.shared.datamodel.ScenarioReference;

import java.util.HashSet;
import java.util.Set;

import net.customware.gwt.dispatch.server.ExecutionContext;
import net.customware.gwt.dispatch.shared.DispatchException;

/**
 * Stops the given Scenarios. If something breaks for a particular scenario, all the others will still be processed.
 */
public class StopScenariosHandler extends BaseHandler<StopScenariosAction, StopScenariosResult> {
    private final ScenarioService scenarioService;

    public StopScenariosHandler(final ScenarioService scenarioService) {
        this.scenarioService = scenarioService;
    }

    @Override
    public StopScenariosResult execute(final StopScenariosAction action, final ExecutionContext context)
            throws DispatchException {
        // Throwable does not override equals, so the set keeps every distinct exception object:
        // two failing scenarios report two causes.
        Set<Throwable> exceptions = new HashSet<Throwable>();
        for (ScenarioReference scenarioReference : action.scenarios) {
            try {
                scenarioService.stopScenario(scenarioReference.getLogicalIdentifier());
            } catch (DomainOrEnvironmentNotFoundException e) {
                exceptions.add(e);
            } catch (ScenarioException e) {
                exceptions.add(e);
            }
        }

        // An empty scenario list also ends here with a normal result.
        if (exceptions.isEmpty()) {
            return (new StopScenariosResult());
        }

        throw new ServerSideExceptions("Could not stop all specified scenarios", exceptions);
    }
}
