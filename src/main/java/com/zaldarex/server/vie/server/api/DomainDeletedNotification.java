/*
 * Serializes a deleted Domain as a small notification: "type" is fixed to "domain_deleted" and
 * written first, followed by the id and name read from the wrapped domain when Jackson calls the
 * getters.
 */
package com.zaldarex.server.vie.server.api;

import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.zaldarex.server.container.server.datamodel.Domain;

@JsonPropertyOrder(value = { "type" })
public class DomainDeletedNotification
{
    private Domain domain;

    public DomainDeletedNotification(Domain domain)
    {
        this.domain = domain;
    }

    @JsonGetter("type")
    public String getType()
    {
        return "domain_deleted";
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

}
