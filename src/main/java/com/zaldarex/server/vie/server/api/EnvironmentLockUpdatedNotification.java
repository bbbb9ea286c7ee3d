/*
 * Jackson serializes this notification through its annotated getters into four fields: a fixed
 * type, the domain id, the environment name and the lock. The constructor reads the environment
 * back from the domain service, so the lock shown is the one stored there now.
 */
package com.zaldarex.server.vie.server.api;

import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;
import com.zaldarex.server.container.server.datamodel.Domain;
import com.zaldarex.server.container.server.datamodel.Environment;
import com.zaldarex.server.container.server.domains.DomainService;
import com.zaldarex.server.container.server.rest.DomainReadAPI.LockResource;

/**
 * Tells subscribers of a domain's environments topic that an environment was locked or unlocked,
 * with the lock as it now stands (read back from the domain service).
 */
public class EnvironmentLockUpdatedNotification
{
    private Domain domain;
    private Environment environment;

    public EnvironmentLockUpdatedNotification(DomainService domainService, Domain domain, Environment environment)
    {
        this.domain = domain;
        // If getEnvironment returns null, the passed environment is kept, so the getters always
        // have an object to read.
        Environment current = domainService.getEnvironment(domain, environment);
        this.environment = current != null ? current : environment;
    }

    @JsonGetter("type")
    public String getType()
    {
        return "environment_lock_updated";
    }

    @JsonGetter("domainId")
    public Long getId()
    {
        return domain.getId();
    }

    /**
     * NON_EMPTY leaves name out of the JSON when it is null or an empty string.
     */
    @JsonGetter("name")
    @JsonInclude(Include.NON_EMPTY)
    public String getName()
    {
        return environment.getName();
    }

    @JsonGetter("lock")
    @JsonInclude(Include.NON_NULL)
    public LockResource getLock()
    {
        // An unlocked environment yields null, and NON_NULL then leaves the lock field out
        // entirely.
        return environment.isLocked() ? new LockResource(environment) : null;
    }
}
