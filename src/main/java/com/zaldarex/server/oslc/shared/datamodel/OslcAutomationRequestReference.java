package com.zaldarex.server.oslc.shared.datamodel;

import com.zaldarex.server.vie.shared.agent.AgentResultId;

import java.io.Serializable;

/**
 * A started stub or scenario run, with the URI of its OSLC automation request.
 */
public class OslcAutomationRequestReference implements Serializable {

	private static final long serialVersionUID = 1L;

	public AgentResultId resultId;
	public String name;
	public String uri;

	@SuppressWarnings("unused")
	OslcAutomationRequestReference() {
		// Serialization
	}

	public OslcAutomationRequestReference(AgentResultId resultId, String name, String uri) {
		this.resultId = resultId;
		this.name = name;
		this.uri = uri;
	}
}
