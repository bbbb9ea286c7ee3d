/*
 * Serves the read side of the agents endpoint: a list call and a lookup by id. Both cover
 * in-process agents from AgentReadService and configured proxies from ProxyService. Visibility is
 * decided by two predicates that share PermissionCheckService and check Permission.API_AGENT_QUERY
 * against the domain each registration names. An agent is shown if any of its registrations
 * passes, and a proxy is shown if it lists no registration domains or any of them passes. The
 * lookup reports a hidden entry as forbidden and an id matching neither source as unknown.
 */
package com.zaldarex.server.proxies.server.api;

import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.zaldarex.server.authorization.ForbiddenException;
import com.zaldarex.server.container.server.domains.alt.Domain;
import com.zaldarex.server.container.server.security.PermissionCheckService;
import com.zaldarex.server.container.shared.datamodel.DomainId;
import com.zaldarex.server.container.shared.datamodel.Permission;
import com.zaldarex.server.proxies.ConfiguredProxy;
import com.zaldarex.server.proxies.ProxyService;
import com.zaldarex.server.vie.server.agent.alt.Agent;
import com.zaldarex.server.vie.server.agent.alt.AgentReadService;
import com.zaldarex.server.vie.server.agent.alt.AgentRegistration;
import com.zaldarex.server.vie.server.agent.api.AgentIdInPathUnknownException;
import com.zaldarex.server.vie.server.ext.DomainReadService;
import com.zaldarex.server.vie.server.project.ProjectReadService;
import com.zaldarex.vie.comms.proxy.Proxy;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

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

/**
 * Read APIs for accessing registered agents and proxies.
 */
@Controller
@RequestMapping(value = "/agents", produces = MediaType.APPLICATION_JSON_VALUE)
@Api(tags = {"infrastructure"})
public class AgentReadAPI {

    private final PermissionCheckService permissionCheckService;
    private final DomainReadService domainReadService;
    private final ProjectReadService projectReadService;
    private final AgentReadService agentReadService;
    private final ProxyService proxyService;

    public AgentReadAPI(PermissionCheckService permissionCheckService, DomainReadService domainReadService,
            ProjectReadService projectReadService, AgentReadService agentReadService, ProxyService proxyService) {
        this.permissionCheckService = permissionCheckService;
        this.domainReadService = domainReadService;
        this.projectReadService = projectReadService;
        this.agentReadService = agentReadService;
        this.proxyService = proxyService;
    }

    // Passes a registration that names no domain, so an agent registered outside any domain stays
    // visible; otherwise the result is the permission check on that domain id. It is used with
    // Iterables.any, which returns false for an empty collection, so an agent with no
    // registrations at all is hidden.
    Predicate<AgentRegistration> agentMatchesPermissions = new Predicate<AgentRegistration>() {
        @Override
        public boolean apply(AgentRegistration registration) {
            if (registration.domainId.isPresent()) {
                DomainId domainId = new DomainId(registration.domainId.get());
                if (permissionCheckService.checkPermission(Permission.API_AGENT_QUERY, domainId)) {
                    return true;
                } else {
                    return false;
                }
            }
            return true;
        }
    };

    // Proxy registrations carry a domain name rather than an id, so the name is resolved to a
    // domain first. The name "*" passes without any check, and a name that resolves to no domain
    // fails, hiding that registration rather than throwing.
    Predicate<Proxy.RegistrationDomain> proxyMatchesPermissions = new Predicate<Proxy.RegistrationDomain>() {
        @Override
        public boolean apply(Proxy.RegistrationDomain registration) {
            if ("*".equals(registration.getName())) {
                return true;
            } else {
                Domain domain = domainReadService.findDomainByName(registration.getName());
                if (domain == null) {
                    return false;
                }
                DomainId domainId = new DomainId(domain.id);
                if (permissionCheckService.checkPermission(Permission.API_AGENT_QUERY, domainId)) {
                    return true;
                } else {
                    return false;
                }
            }
        }
    };

    /**
     * List all registered agents and proxies the caller is permitted to see.
     */
    @RequestMapping(value = "/", method = RequestMethod.GET)
    @ResponseStatus(HttpStatus.OK)
    @ApiOperation(nickname = "getAllAgents",
                  value = "List agents",
                  notes = "Returns the collection of currently registered agents that the server is aware of.")
    public @ResponseBody List<AgentResponseBody> getAgents() {
        // Agents are added before proxies, so the response lists visible agents first, each group
        // in the order its service returns it.
        List<AgentResponseBody> body = new ArrayList<>();
        for (Agent agent : agentReadService.readAgents()) {
            if (Iterables.any(agent.registration, agentMatchesPermissions)) {
                body.add(new AgentResponseBody(agent, domainReadService));
            }
        }
        for (ConfiguredProxy proxy : proxyService.getProxies()) {
            List<Proxy.RegistrationDomain> domainsList = proxy.getDetails().getRegistrationDomainsList();
            // An empty domain list means the proxy is tied to no domain and is shown to every
            // caller; the lookup by id below repeats the same rule.
            if (domainsList.isEmpty() || Iterables.any(domainsList, proxyMatchesPermissions)) {
                body.add(new AgentResponseBody(proxy, domainReadService));    
            }
        }
        return body;
    }

    /**
     * Return details of the agent or proxy with the given id
     */
    @RequestMapping(value = "/{id}/", method = RequestMethod.GET)
    @ResponseStatus(HttpStatus.OK)
    @ApiOperation(nickname = "getAgent",
                  value = "Retrieve agent",
                  notes = "Return the details of a currently registered agent.")
    public @ResponseBody AgentResponseBody getAgents(@PathVariable(name = "id", required = true) String agentId) {
        // The id is tried as an agent first and falls back to proxies only when no agent has it,
        // so an agent wins if both share an id. Agents get ExecutorResponseBody, which also takes
        // ProjectReadService, and proxies get InterceptResponseBody, both returned through the
        // AgentResponseBody type.
        Agent executor = agentReadService.readAgent(agentId);
        if (executor != null) {
            if (Iterables.any(executor.registration, agentMatchesPermissions)) {
                return new ExecutorResponseBody(executor, domainReadService, projectReadService);
            } else {
                // A known but hidden agent yields ForbiddenException here instead of falling
                // through to the proxy lookup.
                throw new ForbiddenException();
            }
        } else {
            ConfiguredProxy proxy = proxyService.getProxy(agentId);
            if (proxy != null) {
                List<Proxy.RegistrationDomain> domainsList = proxy.getDetails().getRegistrationDomainsList();
                if (domainsList.isEmpty() || Iterables.any(domainsList, proxyMatchesPermissions)) {
                    return new InterceptResponseBody(proxy, domainReadService);    
                } else {
                    throw new ForbiddenException();
                }
            } else {
                // Reached only when neither the agent service nor the proxy service knows the id.
                throw new AgentIdInPathUnknownException(agentId);
            }
        }
    }
}
