/*
 * Unchecked exception whose message names the environment and its invalid base environment. The
 * environment reference must be non-null, because its name field is read to build the message.
 */
package com.zaldarex.server.container.server.domains;

import com.zaldarex.server.container.shared.datamodel.EnvironmentId;

import java.text.MessageFormat;

public class BaseEnvironmentDoesNotExistException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public BaseEnvironmentDoesNotExistException(final EnvironmentId environmentReference, final String baseEnvName) {
        super(MessageFormat.format("Environment {0} has an invalid base environment: {1}.", environmentReference.name, baseEnvName));
    }

}
