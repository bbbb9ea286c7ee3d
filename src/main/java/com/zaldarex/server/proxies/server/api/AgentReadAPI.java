/*
 * Serves the read-only agent endpoints under /agents, building JSON from two sources: agents from
 * AgentReadService and configured proxies from ProxyService. Each request first rejects the
 * default user when security is enabled. Each item is then filtered through one of two predicates
 * that check the API_AGENT_QUERY permission against the domains the item is registered in. The
 * list endpoint returns AgentResponseBody items, while the single lookup returns the more detailed
 * ExecutorResponseBody or InterceptResponseBody.
 */
package com.zaldarex.server.proxies.server.api;

import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.zaldarex.server.authorization.ForbiddenException;
import com.zaldarex.server.authorization.UnauthorizedException;
import com.zaldarex.server.container.server.context.ContextService;
import com.zaldarex.server.container.server.domains.alt.Domain;
import com.zaldarex.server.container.server.security.PermissionCheckService;
import com.zaldarex.server.container.server.security.util.SecurityEnablementService;
import com.zaldarex.server.container.shared.datamodel.DomainId;
import com.zaldarex.server.container.shared.datamodel.Permission;
import com.zaldarex.server.container.shared.datamodel.User;
import com.zaldarex.server.proxies.ConfiguredProxy;
import com.zaldarex.server.proxies.ProxyService;
import com.zaldarex.server.vie.server.agent.alt.Agent;
import com.zaldarex.server.vie.server.agent.alt.AgentReadService;
import com.zaldarex.server.vie.server.agent.alt.AgentRegistration;
import com.zaldarex.server.vie.server.agent.api.AgentIdInPathUnknownException;
import com.zaldarex.server.vie.server.ext.DomainReadService;
import com.zaldarex.server.vie.server.project.ProjectReadService;
import com.zaldarex.vie.comms.proxy.Proxy;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.util.ArrayList;
import java.util.List;

import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.ResponseStatus;

@Controller
@RequestMapping(value = "/agents", produces = "application/json")
@Tag(name = "infrastructure")
public class AgentReadAPI {

    private final PermissionCheckService permissionCheckService;
    private final DomainReadService domainReadService;
    private final ProjectReadService projectReadService;
    private final AgentReadService agentReadService;
    private final ProxyService proxyService;
    private final SecurityEnablementService securityEnablementService;
    private final ContextService contextService;

    /**
     * The two predicate fields are built before this body runs, but they read
     * permissionCheckService and domainReadService only when applied, so they see the values
     * assigned here.
     */
    public AgentReadAPI(
            PermissionCheckService permissionCheckService,
            DomainReadService domainReadService,
            ProjectReadService projectReadService,
            AgentReadService agentReadService,
            ProxyService proxyService,
            SecurityEnablementService securityEnablementService,
            ContextService contextService) {
        this.permissionCheckService = permissionCheckService;
        this.domainReadService = domainReadService;
        this.projectReadService = projectReadService;
        this.agentReadService = agentReadService;
        this.proxyService = proxyService;
        this.securityEnablementService = securityEnablementService;
        this.contextService = contextService;
    }

    @RequestMapping(value = "/", method = RequestMethod.GET)
    @ResponseStatus(HttpStatus.OK)
    @Operation(
            method = "getAllAgents",
            summary = "List agents",
            description = "Returns the collection of currently registered agents that the server is aware of.")
    public @ResponseBody
    List<AgentResponseBody> getAgents() {
        User user = contextService.getCommandContext().getUser();
        // Only the combination of the default user and enabled security is refused; with security
        // off, the default user sees whatever the permission checks allow.
        if (user == User.DEFAULT_USER && securityEnablementService.isSecurityEnabled()) {
            throw new UnauthorizedException();
        }

        List<AgentResponseBody> body = new ArrayList<>();
        // Iterables.any returns false for an empty collection, so an agent with no registrations
        // is left out. An agent with at least one registration that passes agentMatchesPermissions
        // is listed in full.
        for (Agent agent : agentReadService.readAgents()) {
            if (Iterables.any(agent.registration, agentMatchesPermissions)) {
                body.add(new AgentResponseBody(agent));
            }
        }
        for (ConfiguredProxy proxy : proxyService.getProxies()) {
            List<Proxy.RegistrationDomain> domainsList =
                    proxy.getDetails().getRegistrationDomainsList();
            // Unlike an agent, a proxy with no registration domains is listed for everyone;
            // otherwise one passing domain is enough. Agents come first in the result, followed by
            // proxies.
            if (domainsList.isEmpty() || Iterables.any(domainsList, proxyMatchesPermissions)) {
                body.add(new AgentResponseBody(proxy));
            }
        }
        return body;
    }

    @RequestMapping(value = "/{id}/", method = RequestMethod.GET)
    @ResponseStatus(HttpStatus.OK)
    @Operation(
            method = "getAgent",
            summary = "Retrieve agent",
            description = "Return the details of a currently registered agent.")
    public @ResponseBody
    AgentResponseBody getAgents(@PathVariable(value = "id") String agentId) {
        User user = contextService.getCommandContext().getUser();
        if (user == User.DEFAULT_USER && securityEnablementService.isSecurityEnabled()) {
            throw new UnauthorizedException();
        }

        // Agents are looked up before proxies, so if an id names both, the agent is returned and
        // the proxy is never checked.
        Agent executor = agentReadService.readAgent(agentId);
        if (executor != null) {
            if (Iterables.any(executor.registration, agentMatchesPermissions)) {
                // The detailed subtype also takes the domain and project read services. A
                // registered agent the user may not query raises ForbiddenException rather than a
                // not-found error.
                return new ExecutorResponseBody(executor, domainReadService, projectReadService);
            } else {
                throw new ForbiddenException();
            }

        } else {
            ConfiguredProxy proxy = proxyService.getProxy(agentId);
            if (proxy != null) {
                List<Proxy.RegistrationDomain> domainsList =
                        proxy.getDetails().getRegistrationDomainsList();
                if (domainsList.isEmpty() ||
                        Iterables.any(domainsList, proxyMatchesPermissions)) {
                    return new InterceptResponseBody(proxy);
                } else {
                    throw new ForbiddenException();
                }
            } else {
                // Only an id unknown to both services reaches this exception.
                throw new AgentIdInPathUnknownException(agentId);
            }
        }
    }

    /**
     * A registration without a domain id passes. One with a domain id passes only if the current
     * user holds API_AGENT_QUERY on that domain.
     */
    Predicate<AgentRegistration> agentMatchesPermissions =
            new Predicate<AgentRegistration>() {
                @Override
                public boolean apply(AgentRegistration registration) {
                    if (registration.domainId.isPresent()) {
                        DomainId domainId = new DomainId(registration.domainId.get());
                        if (!permissionCheckService.checkPermission(Permission.API_AGENT_QUERY, domainId)) {
                            return false;
                        }
                    }
                    return true;
                }
            };

    /**
     * The name "*" passes without any permission check. Any other name is resolved to a domain
     * first: a name with no matching domain fails, and a found domain passes only with
     * API_AGENT_QUERY on its id. For example, with registrations "*" and an unmatched name, the
     * first alone makes any() true.
     */
    Predicate<Proxy.RegistrationDomain> proxyMatchesPermissions =
            new Predicate<Proxy.RegistrationDomain>() {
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
                        if (!permissionCheckService.checkPermission(
                                Permission.API_AGENT_QUERY, domainId)) {
                            return false;
                        }
                    }
                    return true;
                }
            };
}
