package com.zaldarex.server.container.server.domains.usage;

/**
 * The answer of a part that does not use the domain: not in use, no message, every environment
 * deletable.
 */
public final class DomainNotInUseResponse extends AbstractDomainInUseResponse {

    public static final DomainNotInUseResponse INSTANCE = new DomainNotInUseResponse();

    private DomainNotInUseResponse() {
        super(false);
    }
}
