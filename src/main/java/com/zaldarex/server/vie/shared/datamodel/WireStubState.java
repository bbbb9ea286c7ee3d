/*
 * Six stub states, including the transitional DEPLOYING, STOPPING and RESETTING.
 */
package com.zaldarex.server.vie.shared.datamodel;

public enum WireStubState {
	RUNNING, DEPLOYING, STOPPING, ERROR, SETTING, RESETTING;
}
