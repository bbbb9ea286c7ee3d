package com.zaldarex.server.vie.shared.datamodel;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 *
 * Details for an environment task: the name and the resourceId.
 *
 */
public class EnvironmentTaskDetails implements IsSerializable {
	/**
	 * No-argument constructor for GWT RPC serialization; the serializer fills the fields.
	 */
	EnvironmentTaskDetails() {
	}

	public EnvironmentTaskDetails(final String name, final String resourceId) {
		this.name = name;
		this.resourceId = resourceId;
	}

	public String name;

	public String resourceId;
}
