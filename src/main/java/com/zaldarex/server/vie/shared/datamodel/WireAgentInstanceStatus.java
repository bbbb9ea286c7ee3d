/*
 * Three status values for an agent instance, declared without IsSerializable.
 */
package com.zaldarex.server.vie.shared.datamodel;

public enum WireAgentInstanceStatus {
	OK, WARNING, DISCONNECTED
}
