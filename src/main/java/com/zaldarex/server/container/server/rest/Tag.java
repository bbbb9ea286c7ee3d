package com.zaldarex.server.container.server.rest;

import com.fasterxml.jackson.annotation.JsonInclude;

/**
 * A name and value pair in REST bodies.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class Tag {
    public String name;
    public String value;
}
