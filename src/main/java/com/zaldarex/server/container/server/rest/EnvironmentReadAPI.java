/*
 * Serves a GET on the API root that returns, as JSON, the domains the domain service yields for
 * the caller's security token, each with its environments. The token comes from the current
 * command context and is wrapped in a security context that is passed to the domain service. Each
 * domain and environment is wrapped in a view object whose getters pick the JSON fields. Both
 * levels are collected into tree sets, so the output is sorted by name, ignoring case.
 */
package com.zaldarex.server.container.server.rest;

import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.zaldarex.server.container.server.context.ContextService;
import com.zaldarex.server.container.server.datamodel.Domain;
import com.zaldarex.server.container.server.datamodel.Environment;
import com.zaldarex.server.container.server.domains.DomainService;
import com.zaldarex.server.container.server.security.SecurityContext;
import com.zaldarex.server.container.shared.datamodel.SecurityToken;

import java.util.Collection;
import java.util.Set;
import java.util.TreeSet;

import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.ResponseStatus;

import static com.fasterxml.jackson.annotation.JsonInclude.Include.NON_EMPTY;
import static java.lang.String.CASE_INSENSITIVE_ORDER;

/**
 * An API for read operations on environments.
 */
@Controller
@RequestMapping(path = "/api", produces = "application/json")
@SuppressWarnings({"UnusedDeclaration", "MethodMayBeStatic"})
public class EnvironmentReadAPI {

    private final DomainService  domainService;
    private final ContextService contextService;

    public EnvironmentReadAPI(final DomainService domainService,
                              final ContextService contextService) {
        this.domainService = domainService;
        this.contextService = contextService;
    }

    /**
     * Returns all environments grouped by domain.
     *
     * @return A list of domains, each with a list of named environments.
     */
    @RequestMapping(value = "/", method = RequestMethod.GET)
    @ResponseStatus(HttpStatus.OK)
    @ResponseBody
    public Collection<DomainWithEnvironmentsResource> readEnvironmentsGroupedByDomain() {
        final SecurityToken securityToken = contextService.getCommandContext().getSecurityToken();
        final SecurityContext context = new SecurityContext(securityToken, null);
        // The tree set orders by compareTo, so domains whose names differ only in case count as
        // equal and only the first one added is kept; for example, "Prod" followed by "prod"
        // yields one entry. Names must be non-null, since the case-insensitive comparator throws
        // on null.
        final Set<DomainWithEnvironmentsResource> domains = new TreeSet<>();
        for (final Domain domain : domainService.getDomains(context)) {
            domains.add(new DomainWithEnvironmentsResource(domain));
        }
        return domains;
    }

    /**
     * Represents a domain with environments.
     */
    @JsonPropertyOrder({"id", "name", "environments"})
    public static class DomainWithEnvironmentsResource implements Comparable<DomainWithEnvironmentsResource> {

        private final Domain domain;

        public DomainWithEnvironmentsResource(final Domain domain) {
            this.domain = domain;
        }

        @JsonGetter("id")
        @JsonInclude(value = NON_EMPTY)
        public String getId() {
            // Turns the id into text, keeping null as null so that NON_EMPTY leaves the field out
            // of the JSON.
            return domain.getId() == null ? null : String.valueOf(domain.getId());
        }

        @JsonGetter("name")
        @JsonInclude(value = NON_EMPTY)
        public String getName() {
            return domain.getName();
        }

        @JsonGetter("environments")
        public Collection<EnvironmentResource> getEnvironments() {
            // Rebuilt on every call from the domain's current environments; the same
            // case-insensitive rule drops any environment whose name matches another one in the
            // same domain.
            final Set<EnvironmentResource> environments = new TreeSet<>();
            for (final Environment environment : domain.getEnvironments()) {
                environments.add(new EnvironmentResource(environment));
            }
            return environments;
        }

        @JsonIgnore
        @Override
        public int compareTo(final DomainWithEnvironmentsResource that) {
            // A result of zero makes a tree set treat the two wrappers as one element, not merely
            // as equal in rank.
            return CASE_INSENSITIVE_ORDER.compare(this.getName(), that.getName());
        }

        /**
         * Represents an environment.
         */
        public static class EnvironmentResource implements Comparable<EnvironmentResource> {

            private final Environment environment;

            public EnvironmentResource(final Environment environment) {
                this.environment = environment;
            }

            @JsonGetter("name")
            @JsonInclude(value = NON_EMPTY)
            public String getName() {
                return environment.getName();
            }

            @JsonIgnore
            @Override
            public int compareTo(final EnvironmentResource that) {
                // Same rule as for domains: "alpha" sorts before "Beta", which plain String order
                // would reverse because uppercase letters come first.
                return CASE_INSENSITIVE_ORDER.compare(this.getName(), that.getName());
            }
        }
    }
}
