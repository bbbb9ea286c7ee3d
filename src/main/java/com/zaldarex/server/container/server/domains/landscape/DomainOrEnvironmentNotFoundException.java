package com.zaldarex.server.container.server.domains.landscape;

/**
 * A domain or one of its environments could not be found. Unchecked: DomainMap throws it from get
 * and add without declaring it.
 */
public class DomainOrEnvironmentNotFoundException extends RuntimeException {

    private static final long serialVersionUID = 1L;
}
