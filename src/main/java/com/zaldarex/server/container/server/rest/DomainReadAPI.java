/*
 * Serves a single GET endpoint that returns the domains visible to the caller's security token,
 * each with its environments, agent tags and, when domain security is enabled, the caller's role
 * ids in that domain. The controller fetches the domains through the domain service and wraps each
 * one in a resource object. The resource getters then build their JSON fields only when Jackson
 * serializes the response. Domains and environments are held in TreeSets ordered
 * case-insensitively by name, so the output is sorted, and two entries whose names differ only in
 * case collapse into one. Lock details are nested only for environments that are locked.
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
import com.zaldarex.server.container.server.security.role.RoleStore;
import com.zaldarex.server.container.server.security.util.SecurityEnablementService;
import com.zaldarex.server.container.shared.datamodel.DomainId;
import com.zaldarex.server.container.shared.datamodel.Role;
import com.zaldarex.server.container.shared.datamodel.SecurityToken;
import com.zaldarex.server.container.shared.datamodel.User;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.media.Schema;

import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeSet;

import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.ResponseStatus;

/**
 * Domain read API serves and renders response data in JSON format to requests for domains and their environments.
 */
@Controller
@RequestMapping(produces = "application/json")
@io.swagger.v3.oas.annotations.tags.Tag(name = "landscape")
public class DomainReadAPI {

    private final DomainService domainService;
    private final ContextService contextService;
    private final SecurityEnablementService securityEnablementService;
    private final RoleStore roleStore;

    /**
     * Spring fills all four collaborators through this constructor, and none of them is reassigned
     * afterwards.
     */
    public DomainReadAPI(final DomainService domainService,
                         final ContextService contextService,
                         final SecurityEnablementService securityEnablementService,
                         final RoleStore roleStore) {
        this.domainService = domainService;
        this.contextService = contextService;
        this.securityEnablementService = securityEnablementService;
        this.roleStore = roleStore;
    }

    @GetMapping("/domains/")
    @ResponseStatus(HttpStatus.OK)
    @ResponseBody
    @Operation(summary = "Retrieve domains", description= "Retrieves the list of accessible domains along with their environments.")
    public Collection<DomainWithEnvironmentsResource> readEnvironmentsGroupedByDomain() {
        // The command context supplies the token that decides which domains getDomains returns;
        // the same context later supplies the user for the role lookup.
        final SecurityToken securityToken = contextService.getCommandContext().getSecurityToken();
        // The security context is built from the token alone, with null as its second argument.
        final SecurityContext context = new SecurityContext(securityToken, null);
        // A TreeSet orders entries with DomainWithEnvironmentsResource.compareTo, so "alpha" sorts
        // before "Beta", and a second domain named "ALPHA" would be dropped as a duplicate.
        final Set<DomainWithEnvironmentsResource> domains = new TreeSet<>();
        final List<Domain> domainList = domainService.getDomains(context);
        for(final Domain domain : domainList) {
            // Roles are resolved eagerly here, so each domain costs one role-store call when
            // domain security is on; environments and tags are resolved later, during
            // serialization.
            domains.add(new DomainWithEnvironmentsResource(domain, getDlsRoles(domain)));
        }
        return domains;
    }

    /**
     * Returns null when domain security is disabled, and getRoles' NON_NULL rule then omits
     * "roles" entirely. When security is enabled but the user has no roles, an empty set is
     * returned and serialized as [].
     */
    private Set<String> getDlsRoles(final Domain domain) {
        if (!securityEnablementService.isDomainSecurityEnabled()) {
            return null;
        }

        final User user = contextService.getCommandContext().getUser();
        final Set<String> roles = new TreeSet<>();
        // The domain's numeric id is wrapped in a DomainId so the role store can look up this
        // user's roles scoped to that domain.
        for (Role role : roleStore.getRoles(new DomainId(domain.getId()), user)) {
            // Only the role ids are kept; the TreeSet sorts them naturally and merges repeated
            // ids.
            roles.add(role.getId());
        }

        return roles;
    }

    /**
     * Fixes the JSON field order whatever order Jackson finds the getters in; any field left out
     * by an inclusion rule is simply skipped.
     */
    @JsonPropertyOrder({"id", "name", "environments", "agentTags", "roles"})
    public static class DomainWithEnvironmentsResource implements Comparable<DomainWithEnvironmentsResource> {
        private final Domain domain;
        private final Set<String> roles;

        public DomainWithEnvironmentsResource(final Domain domain, final Set<String> roles) {
            this.domain = domain;
            this.roles = roles;
        }

        @JsonGetter("id")
        @JsonInclude(JsonInclude.Include.NON_EMPTY)
        @Schema(description = "Unique domain identifier")
        public Long getId() {
            return domain.getId();
        }

        @JsonGetter("name")
        @JsonInclude(JsonInclude.Include.NON_EMPTY)
        @Schema(description = "Unique domain name")
        public String getName() {
            return domain.getName();
        }

        @JsonGetter("environments")
        @Schema(description = "The set of all environments ")
        public Collection<EnvironmentResource> getEnvironments() {
            // A fresh set is built on every call, so it reflects the domain's environments at
            // serialization time, sorted by EnvironmentResource.compareTo.
            final Set<EnvironmentResource> environments = new TreeSet<>();
            for(final Environment environment : domain.getEnvironments()) {
                environments.add(new EnvironmentResource(environment));
            }

            return environments;
        }

        @JsonGetter("agentTags")
        @Schema(description = "The set of all domain agent tags")
        public Set<String> getAgentTags() {
            // Splits the semicolon-separated tag string and trims each part, dropping blanks. For
            // example, " a;;b ; " splits into " a", "", "b ", " " and yields {a, b}. A null tag
            // string gives an empty set, which is serialized as []. HashSet gives no fixed order.
            final Set<String> validDomainAgentTags = new HashSet<>();
            if (domain.getAgentTags() != null) {
                final String[] domainAgentTags = domain.getAgentTags().split(";");
                for (final String tag : domainAgentTags) {
                    if (tag != null && !tag.trim().isEmpty()) {
                        validDomainAgentTags.add(tag.trim());
                    }
                }
            }
            return validDomainAgentTags;
        }

        @JsonGetter("roles")
        @Schema(description = "The set of roles the current user has in this domain")
        @JsonInclude(JsonInclude.Include.NON_NULL)
        public Collection<String> getRoles() {
            return roles;
        }

        @Override
        @JsonIgnore
        public int compareTo(final DomainWithEnvironmentsResource that) {
            // Names compare ignoring case; CASE_INSENSITIVE_ORDER needs both names non-null.
            return String.CASE_INSENSITIVE_ORDER.compare(getName(), that.getName());
        }
    }

    /**
     * Read-only JSON view of one environment; its compareTo matches the domain resource's, so
     * environments sort by name ignoring case.
     */
    public static class EnvironmentResource implements Comparable<EnvironmentResource> {

        private final Environment environment;

        public EnvironmentResource(final Environment environment) {
            this.environment = environment;
        }

        @JsonGetter("name")
        @JsonInclude(JsonInclude.Include.NON_EMPTY)
        public String getName() {
            return environment.getName();
        }

        @JsonGetter("description")
        @JsonInclude(JsonInclude.Include.NON_NULL)
        public String getDescription() {
            return environment.getDescription();
        }

        @JsonGetter("base")
        @JsonInclude(JsonInclude.Include.NON_NULL)
        public String getBase() {
            return environment.getBaseEnvironmentName();
        }

        @JsonGetter("lock")
        @JsonInclude(JsonInclude.Include.NON_NULL)
        public LockResource getLock() {
            // An unlocked environment yields null, and NON_NULL then leaves the "lock" field out
            // rather than emitting a lock object.
            return environment.isLocked() ? new LockResource(environment) : null;
        }

        @Override
        @JsonIgnore
        public int compareTo(final EnvironmentResource that) {
            return String.CASE_INSENSITIVE_ORDER.compare(getName(), that.getName());
        }
    }

    /**
     * Created only from getLock when the environment is locked, so every serialized instance
     * describes an active lock.
     */
    public static class LockResource {

        private final Environment environment;

        public LockResource(final Environment environment) {
            this.environment = environment;
        }

        @JsonGetter("locked")
        public Boolean isLocked() {
            // The value is constant because an instance only exists for a locked environment.
            return true;
        }

        @JsonGetter("lockedAt")
        @JsonInclude(JsonInclude.Include.NON_NULL)
        public String getLockedAt() {
            if (environment.getLockedAt() == null) {
                return null;
            }

            // A new formatter per call avoids sharing SimpleDateFormat, which is not thread-safe.
            // The no-argument constructor uses the JVM default locale's short date-time pattern,
            // so the text varies with locale but is always rendered in UTC. The stored value is
            // read as milliseconds since the epoch.
            final SimpleDateFormat sdf = new SimpleDateFormat();
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            return sdf.format(new Date(environment.getLockedAt()));
        }

        @JsonGetter("lockedBy")
        @JsonInclude(JsonInclude.Include.NON_NULL)
        public String getLockedBy() {
            return environment.getLockedBy();
        }
    }
}
