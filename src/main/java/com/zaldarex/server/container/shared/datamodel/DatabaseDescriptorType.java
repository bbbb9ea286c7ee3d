/*
 * Two kinds of database descriptor, custom or project, carried by WireResultsDatabaseDescriptor.
 */
package com.zaldarex.server.container.shared.datamodel;

public enum DatabaseDescriptorType {
	CUSTOM,
	PROJECT
}
