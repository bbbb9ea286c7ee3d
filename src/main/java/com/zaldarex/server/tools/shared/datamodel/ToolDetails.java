package com.zaldarex.server.tools.shared.datamodel;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * A downloadable tool as described by the JSON file beside its zip.
 */
public class ToolDetails implements IsSerializable {
	public ToolId id;
	public String name;
	public String version;
	public String description;

	public ToolDetails() {
	}

	public ToolDetails(final ToolId id, final String name, final String version, final String description) {
		this.id = id;
		this.name = name;
		this.version = version;
		this.description = description;
	}
}
