/*
 * Spring MVC controller that maps DELETE requests under /agents onto AgentManagementService. One
 * endpoint removes every lost agent, one removes a single lost agent by id, and one stops a
 * deployment. Each endpoint answers 200 with no body when the service call returns normally.
 */
package com.zaldarex.server.vie.server.agent.api;

import com.zaldarex.server.vie.server.agent.alt.AgentManagementService;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseStatus;

@Controller
@RequestMapping(value = "/agents", produces = "application/json")
@Tag(name = "infrastructure")
public class AgentWriteAPI {

	/**
	 * Supplied through the constructor, and used for every operation in this controller.
	 */
	private AgentManagementService agentManagementService;

	public AgentWriteAPI(AgentManagementService agentManagementService) {
		this.agentManagementService = agentManagementService;
	}

	@RequestMapping(value = "/", method = RequestMethod.DELETE)
	@Operation(summary = "Delete disconnected agents", description = "Remove all of the disconnected agents.")	
	@ResponseStatus(HttpStatus.OK)
	public void deleteAllDisconnectedAgents() {
		// Removal is delegated entirely to the service, with no result checked here.
		agentManagementService.removeLostAgents();
	}

	@RequestMapping(value = "/{id}/", method = RequestMethod.DELETE)
	@Operation(summary = "Delete disconnected agent", description = "Remove the specified disconnected agent.")	
	@ResponseStatus(HttpStatus.OK)
	public void deleteDisconnectedAgent(@PathVariable("id") String agentId) {
		// A false result from the service becomes AgentIdInPathUnknownException instead of the 200
		// response.
		if (!agentManagementService.removeLostAgent(agentId))
			throw new AgentIdInPathUnknownException(agentId);
	}

	@RequestMapping(value = "/{id}/{deploymentId}/", method = RequestMethod.DELETE)
	@Operation(summary = "Delete deployment on agent", description = "Remove the specified deployment (engine)")	
	@ResponseStatus(HttpStatus.OK)
	public void deleteDeployment(@PathVariable("id") String agentId, @PathVariable("deploymentId") String deploymentId) {
		// The service is called with the deployment id only.
		agentManagementService.stopDeployment(deploymentId);
	}

}
