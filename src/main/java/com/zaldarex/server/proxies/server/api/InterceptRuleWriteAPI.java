/*
 * Handles HTTP DELETE on /rules/{id}/. It asks the rule service to remove the rule and throws
 * RuleIdInPathUnknownException when nothing comes back. Otherwise it returns the removed rule as a
 * JSON body. The four read services take no part in the removal; they are only handed on to build
 * that body.
 */
package com.zaldarex.server.proxies.server.api;

import com.zaldarex.server.proxies.ProxyRule;
import com.zaldarex.server.proxies.ProxyRuleService;
import com.zaldarex.server.vie.server.agent.alt.AgentReadService;
import com.zaldarex.server.vie.server.api.RuleIdInPathUnknownException;
import com.zaldarex.server.vie.server.ext.DomainReadService;
import com.zaldarex.server.vie.server.project.ProjectReadService;
import com.zaldarex.server.vie.server.stub.StubReadService;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.ResponseStatus;

@Controller
@RequestMapping(
		value = "/rules",
		produces = MediaType.APPLICATION_JSON_VALUE
)
@Tag(name = "network")
public class InterceptRuleWriteAPI
{


	// The rule service that we're making updates to.
	private DomainReadService domainReadService;
	private ProxyRuleService ruleService;

	private final AgentReadService       agentService;
	private final StubReadService  stubReadService;
	private final ProjectReadService     projectService;



	/**
	 * Being the only constructor, this is the one Spring uses to inject all five services.
	 */
	public InterceptRuleWriteAPI(ProxyRuleService ruleService, DomainReadService domainReadService,
								 AgentReadService agentService, StubReadService stubReadService,
								 ProjectReadService projectService)
	{
		this.ruleService = ruleService;
		this.domainReadService = domainReadService;

		this.agentService = agentService;
		this.stubReadService = stubReadService;
		this.projectService = projectService;
	}


	@RequestMapping(value = "/{id}/", method = RequestMethod.DELETE)
	@ResponseStatus(HttpStatus.OK)
	@Operation(
			summary = "Remove rule",
			description = "Remove a currently registered rule, this will stop any agents from recording or " +
					"routing traffic that the rule represents."
	)
	public @ResponseBody
	InterceptRuleResponseBody getRule(@PathVariable("id") String ruleId)
	{
		// Removal and the existence check happen in this one call; a null result is treated as an
		// unknown id, so nothing needs to be looked up beforehand.
		ProxyRule rule = ruleService.removeRule(ruleId,true);
		if (rule == null)
		{
			throw new RuleIdInPathUnknownException(ruleId);
		}
		// The body describes the rule as it stood when removed, so the caller sees what was
		// deleted.
		return new InterceptRuleResponseBody(rule,domainReadService,agentService,stubReadService,projectService);
	}


}
