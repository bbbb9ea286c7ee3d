package com.zaldarex.server.proxies.server.rest.rules;

import com.zaldarex.server.proxies.server.observation.ProxyObservationRuleId;

import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.ResponseStatus;

/**
 * No observation rule has the id in the path; mapped to HTTP 404.
 */
@ResponseStatus(HttpStatus.NOT_FOUND)
public class RuleNotFoundRestException extends Exception {

    private static final long serialVersionUID = 1L;

    public RuleNotFoundRestException(final ProxyObservationRuleId ruleId) {
        super("Rule not found: " + ruleId);
    }
}
