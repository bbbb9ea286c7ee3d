/*
 * Three options a StartScenarioAction carries as its clearDownDashboard choice.
 */
package com.zaldarex.server.vie.shared.datamodel;

public enum StopStubsChoice {

	NONE, ALL, OPERATIONS;

}
