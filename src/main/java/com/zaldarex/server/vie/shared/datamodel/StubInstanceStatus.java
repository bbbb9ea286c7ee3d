/*
 * Lists the lifecycle states a stub instance can report, each carrying a display label.
 */
package com.zaldarex.server.vie.shared.datamodel;

public enum StubInstanceStatus {

	RUNNING("Running"), DEPLOYING("Deploying"), STOPPING("Stopping"), ERROR(
			"Error"), SETTING("Setting"), RESETTING("Resetting"), STOPPED(
			"Stopped");

	public final String id;

	private StubInstanceStatus(String id) {
		this.id = id;
	}

	@Override
	public String toString() {
		// Returns the label, such as "Running", while valueOf still expects the constant name,
		// such as RUNNING.
		return this.id;
	}
}
