package com.zaldarex.server.vie.shared.datamodel;

/**
 * Declaration order puts RUNNING before DEPLOYING, so ordinal() does not follow the start-up
 * sequence.
 */
public enum ScenarioStatus 
{
	/**
	 * STOPPED - Scenario has been configured and is ready to be run. 
	 */
	STOPPED,
	/**
	 * RUNNING - The configured stubs in the scenario have been started successfully. 
	 */
	RUNNING,
	/**
	 * DEPLOYING - The configured stubs in the scenario are starting. 
	 */
	DEPLOYING,
	/**
	 * STOPPING - The scaler is attempting to stop the scenario. 
	 */
	STOPPING,
	/**
	 * ERROR - Some part of the scenario is in error. 
	 */
	ERROR;

	
	
}
