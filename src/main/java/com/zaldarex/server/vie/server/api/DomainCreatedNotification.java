/*
 * Wraps a Domain so Jackson writes it as a "domain_created" notification holding the domain's id,
 * name, description and environments. Each getter reads the wrapped domain when it is called
 * during serialization, so the output shows the domain's state at that moment.
 */
package com.zaldarex.server.vie.server.api;

import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.zaldarex.server.container.server.datamodel.Domain;
import com.zaldarex.server.container.server.datamodel.Environment;
import com.zaldarex.server.container.server.rest.DomainReadAPI.EnvironmentResource;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Only "type" is pinned first; the other properties follow Jackson's default order.
 */
@JsonPropertyOrder(value = { "type" })
public class DomainCreatedNotification
{
    private Domain domain;

    public DomainCreatedNotification(Domain domain)
    {
        this.domain = domain;
    }

    @JsonGetter("type")
    public String getType()
    {
        return "domain_created";
    }

    @JsonGetter("id")
    public Long getId()
    {
        return domain.getId();
    }

    @JsonGetter("name")
    public String getName()
    {
        return domain.getName();
    }

    // NON_NULL drops the description key when the domain has none.
    @JsonGetter("description")
    @JsonInclude(Include.NON_NULL)
    public String getDescription()
    {
        return domain.getDescription();
    }

    @JsonGetter("environments")
    @JsonInclude(Include.NON_NULL)
    public Collection<EnvironmentResource> getEnvironments()
    {
        // This list is never null, so NON_NULL never removes "environments"; a domain with no
        // environments gives [].
        List<EnvironmentResource> list = new ArrayList<>();
        for (Environment env : domain.getEnvironments())
        {
            list.add(new EnvironmentResource(env));
        }
        // Sorting by EnvironmentResource's natural order keeps the output order independent of how
        // the domain iterates its environments.
        Collections.sort(list);
        return list;
    }
}
