/*
 * Serves read-only REST endpoints under /rules for intercept rules, grouped under the "network"
 * tag. Both endpoints look up each rule's domain by name and check DOMAIN_VIEW permission on that
 * domain's id before building an InterceptRuleResponseBody. The read services held here are passed
 * to that body for its own lookups. The list endpoint quietly skips rules whose domain is unknown
 * or hidden from the caller, while the single-rule endpoint throws an exception instead.
 */
package com.zaldarex.server.proxies.server.api;

import com.zaldarex.server.authorization.ForbiddenException;
import com.zaldarex.server.container.server.domains.alt.Domain;
import com.zaldarex.server.container.server.security.PermissionCheckService;
import com.zaldarex.server.container.shared.datamodel.DomainId;
import com.zaldarex.server.container.shared.datamodel.Permission;
import com.zaldarex.server.proxies.ProxyRule;
import com.zaldarex.server.proxies.ProxyRuleService;
import com.zaldarex.server.vie.server.agent.alt.AgentReadService;
import com.zaldarex.server.vie.server.api.RuleIdInPathUnknownException;
import com.zaldarex.server.vie.server.ext.DomainReadService;
import com.zaldarex.server.vie.server.project.ProjectReadService;
import com.zaldarex.server.vie.server.stub.StubReadService;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.util.ArrayList;
import java.util.List;

import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.ResponseStatus;

@Controller
@RequestMapping(value = "/rules", produces = MediaType.APPLICATION_JSON_VALUE)
@Tag(name = "network")
public class InterceptRuleReadAPI {

    /**
     * Only ruleService, domainReadService and permissionCheckService are called directly here; the
     * other services are just passed on to each response body.
     */
    private PermissionCheckService permissionCheckService;
    private DomainReadService domainReadService;
    private ProxyRuleService ruleService;
    private AgentReadService agentService;
    private StubReadService stubReadService;
    private ProjectReadService projectService;
    public InterceptRuleReadAPI(ProxyRuleService ruleService,
                                DomainReadService domainReadService,
                                PermissionCheckService permissionCheckService,
                                AgentReadService agentService,
                                StubReadService stubReadService,
                                ProjectReadService projectService) {
        this.ruleService = ruleService;
        this.domainReadService = domainReadService;
        this.permissionCheckService = permissionCheckService;
        this.agentService = agentService;
        this.stubReadService = stubReadService;
        this.projectService = projectService;
    }

    /**
     * Returns the collection of currently registered rules that the server is aware of.
     * @return The collection of currently registered rules.
     */
    @RequestMapping(value = "/", method = RequestMethod.GET)
    @ResponseStatus(HttpStatus.OK)
    @Operation(summary = "Retrieve rules", description = "Returns the collection of currently registered rules that the server is aware of.")
    public @ResponseBody List<InterceptRuleResponseBody> getRules() {
        List<InterceptRuleResponseBody> body = new ArrayList<>();
        // getRules is called with null for all three arguments, and which rules to show is then
        // decided rule by rule below.
        for(ProxyRule rule : ruleService.getRules(null, null, null)) {
            Domain domain = domainReadService.findDomainByName(rule.getDomain());
            // A rule whose domain name matches no domain is left out instead of failing the whole
            // list.
            if (domain == null) {
                continue;
            }

            DomainId domainId = new DomainId(domain.id);
            // Rules in domains the caller cannot view are left out quietly, so an empty list comes
            // back when nothing qualifies.
            if(permissionCheckService.checkPermission(Permission.DOMAIN_VIEW, domainId))
            {
                body.add(new InterceptRuleResponseBody(rule, domainReadService, agentService, stubReadService, projectService));
            }
        }
        return body;
    }

    /**
     * Return the details of a currently registered rule.
     * @param ruleId The id of the rule in question.
     * @return A rule, if it is known.
     */
    @RequestMapping(value = "/{id}/", method = RequestMethod.GET)
    @ResponseStatus(HttpStatus.OK)
    @Operation(summary = "Retrieve rule", description = "Return the details of a currently registered rule.")
    public @ResponseBody InterceptRuleResponseBody getRule(@PathVariable("id") String ruleId) {
        ProxyRule rule = ruleService.getRule(ruleId);
        if(rule == null)
        {
            throw new RuleIdInPathUnknownException(ruleId);
        }
        
        Domain domain = domainReadService.findDomainByName(rule.getDomain());
        // An unknown domain is reported with the same exception as an unknown rule id, so the
        // caller cannot tell the two cases apart.
        if (domain == null) {
            throw new RuleIdInPathUnknownException(ruleId);
        }
        
        DomainId domainId = new DomainId(domain.id);
        // Unlike getRules, a failed permission check here throws ForbiddenException instead of
        // hiding the rule.
        if(permissionCheckService.checkPermission(Permission.DOMAIN_VIEW, domainId))
        {
            return new InterceptRuleResponseBody(rule, domainReadService, agentService, stubReadService, projectService);
        }
        else
        {
            throw new ForbiddenException();
        }
    }
}
