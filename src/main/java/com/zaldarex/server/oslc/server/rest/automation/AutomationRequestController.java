package com.zaldarex.server.oslc.server.rest.automation;

import com.zaldarex.server.vie.shared.agent.AgentResultId;

import java.net.URI;

import javax.ws.rs.core.UriBuilder;

/**
 * Names the OSLC automation requests: one request per agent result, addressed under the base
 * path by domain, environment and result id.
 */
public class AutomationRequestController {

	private final String basePath;

	public AutomationRequestController(final String basePath) {
		this.basePath = basePath;
	}

	public URI createUriForAutomationRequest(final AgentResultId resultId) {
		return UriBuilder.fromPath(basePath).path(String.valueOf(resultId.environmentId.domainId.id))
				.path(resultId.environmentId.name).path(String.valueOf(resultId.id)).build();
	}
}
