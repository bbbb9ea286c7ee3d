/*
 * Names the scenario to delete in a public field, which the package-private no-argument
 * constructor leaves null.
 */
package com.zaldarex.server.vie.shared.action;

import com.zaldarex.server.container.shared.action.BaseAction;
import com.zaldarex.server.vie.shared.datamodel.ScenarioId;

public class DeleteScenarioAction extends BaseAction<DeleteScenarioResult> {

    public ScenarioId scenarioId;

    DeleteScenarioAction() {
        
    }

    public DeleteScenarioAction( ScenarioId scenarioId ) {
        this.scenarioId = scenarioId;
    }
    
    
}
