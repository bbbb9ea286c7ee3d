/*
 * Builds the "environment_created" notification by combining the owning domain's id with the new
 * environment's name, description, base name and lock details. Each getter reads the two wrapped
 * objects only when Jackson serializes this object.
 */
package com.zaldarex.server.vie.server.api;

import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;
import com.zaldarex.server.container.server.datamodel.Domain;
import com.zaldarex.server.container.server.datamodel.Environment;
import com.zaldarex.server.container.server.rest.DomainReadAPI.LockResource;

/**
 * There is no JsonPropertyOrder here, so "type" follows Jackson's default property order.
 */
public class EnvironmentCreatedNotification
{
    private Domain domain;
    private Environment environment;

    public EnvironmentCreatedNotification(Domain domain, Environment environment)
    {
        this.domain = domain;
        this.environment = environment;
    }

    @JsonGetter("type")
    public String getType()
    {
        return "environment_created";
    }

    /**
     * The id comes from the owning domain, not the environment.
     */
    @JsonGetter("domainId")
    public Long getId()
    {
        return domain.getId();
    }

    @JsonGetter("name")
    @JsonInclude(Include.NON_EMPTY)
    public String getName()
    {
        return environment.getName();
    }

    @JsonGetter("description")
    @JsonInclude(Include.NON_NULL)
    public String getDescription()
    {
        return environment.getDescription();
    }

    @JsonGetter("base")
    @JsonInclude(Include.NON_NULL)
    public String getBase()
    {
        return environment.getBaseEnvironmentName();
    }

    @JsonGetter("lock")
    @JsonInclude(Include.NON_NULL)
    public LockResource getLock()
    {
        // An unlocked environment yields null, so NON_NULL drops "lock". A locked one gets a
        // LockResource built from the environment.
        return environment.isLocked() ? new LockResource(environment) : null;
    }
}
