package com.zaldarex.server.tools.shared.datamodel;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * Identifies a tool by its zip's path relative to the tools folder, e.g. "agent/agent.zip".
 */
public class ToolId implements IsSerializable {
	public String id;

	public ToolId() {
	}

	public ToolId(final String id) {
		this.id = id;
	}

	@Override
	public boolean equals(final Object o) {
		return o instanceof ToolId && (id == null ? ((ToolId) o).id == null : id.equals(((ToolId) o).id));
	}

	@Override
	public int hashCode() {
		return id == null ? 0 : id.hashCode();
	}
}
