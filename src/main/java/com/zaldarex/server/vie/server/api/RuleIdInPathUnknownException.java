package com.zaldarex.server.vie.server.api;

import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.ResponseStatus;

/**
 * No rule has the id named in the request path.
 */
@ResponseStatus(value = HttpStatus.NOT_FOUND, reason = "Rule not found")
public class RuleIdInPathUnknownException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public RuleIdInPathUnknownException(final String ruleId) {
        super("No rule has the id " + ruleId);
    }
}
