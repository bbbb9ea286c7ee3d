/*
 * Serializes an environment deletion as an "environment_deleted" notification, with "type" written
 * first. It then gives the owning domain's id under "domainId" and the environment's name. No
 * property here carries an inclusion rule, so null values are handled by the mapper's default.
 */
package com.zaldarex.server.vie.server.api;

import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.zaldarex.server.container.server.datamodel.Domain;
import com.zaldarex.server.container.server.datamodel.Environment;

@JsonPropertyOrder(value = { "type" })
public class EnvironmentDeletedNotification
{
    private Domain domain;
    private Environment environment;

    public EnvironmentDeletedNotification(Domain domain, Environment environment)
    {
        this.domain = domain;
        this.environment = environment;
    }

    @JsonGetter("type")
    public String getType()
    {
        return "environment_deleted";
    }

    @JsonGetter("domainId")
    public Long getId()
    {
        return domain.getId();
    }

    @JsonGetter("name")
    public String getName()
    {
        // The name is the only value taken from the environment itself.
        return environment.getName();
    }
}
