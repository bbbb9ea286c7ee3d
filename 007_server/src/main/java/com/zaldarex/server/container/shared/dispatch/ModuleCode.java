package com.zaldarex.server.container.shared.dispatch;

/**
 * Names the capability path an action is checked against.
 */
public interface ModuleCode {
	String getCapabilityPath();
}
