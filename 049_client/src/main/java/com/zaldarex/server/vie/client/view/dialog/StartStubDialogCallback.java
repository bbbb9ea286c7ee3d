package com.zaldarex.server.vie.client.view.dialog;

import com.zaldarex.server.container.shared.tuple.Triple;
import com.zaldarex.server.vie.client.datamodel.AgentInstanceModel;
import com.zaldarex.server.vie.client.datamodel.BehaviourParameter;
import com.zaldarex.server.vie.client.datamodel.ConfigParameter;
import com.zaldarex.server.vie.client.datamodel.InputTagDefinition;
import com.zaldarex.server.vie.client.datamodel.ResponseTime;
import com.zaldarex.server.vie.client.datamodel.StubDefinition;
import com.zaldarex.server.vie.client.widget.configtable.ConfigRow;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Receives the dialog's choices once a stub version and at least one agent are selected.
 */
public interface StartStubDialogCallback {

	/**
	 * For database rows, inputTagValues and behaviourParameterValues are empty and logLevel is
	 * null.
	 */
	void startStubs(StubDefinition stub, Set<AgentInstanceModel> agents, Map<InputTagDefinition, String> inputTagValues,
			List<Triple<String, BehaviourParameter, String>> behaviourParameterValues, ResponseTime responseTime,
			String stubLabel, ConfigRow<ConfigParameter> logLevel);

}
