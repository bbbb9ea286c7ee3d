package com.zaldarex.server.vie.shared.action;

import com.zaldarex.server.vie.shared.datamodel.ScenarioReference;

import java.util.List;

import net.customware.gwt.dispatch.shared.Result;

/**
 * Returns scenario references in a public list field, null when built with the package-private
 * constructor.
 */
public class GetScenariosResult implements Result {

    public List<ScenarioReference> scenarioDetails;

    GetScenariosResult() {

    }

    public GetScenariosResult( List<ScenarioReference> scenarioDetails ) {
        this.scenarioDetails = scenarioDetails;
    }
}
