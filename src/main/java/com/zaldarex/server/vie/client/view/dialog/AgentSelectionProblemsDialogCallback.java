package com.zaldarex.server.vie.client.view.dialog;

/**
 * Answer of the user to the agent selection problems of a start: go on despite them.
 */
public interface AgentSelectionProblemsDialogCallback {

	/**
	 * Repeat the request, ignoring the problems reported.
	 */
	void overrideErrors();
}
