/*
 * Unchecked exception for an agent id in the request path that matches no known agent.
 */
package com.zaldarex.server.vie.server.agent.api;

import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.ResponseStatus;

/**
 * Spring answers with 404 and this fixed reason rather than the message that carries the id.
 */
@ResponseStatus(code = HttpStatus.NOT_FOUND, reason = "Unknown Agent Id")
public class AgentIdInPathUnknownException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public final String id;

    public AgentIdInPathUnknownException(String id) {
        super("Unknown agent id: " + id);
        this.id = id;
    }

}
