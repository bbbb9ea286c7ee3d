package com.zaldarex.server.container.shared.action;

/**
 * Requests all domains together with their environments.
 */
public class GetDomainsAndEnvironmentsAction extends
        BaseAction<GetDomainsAndEnvironmentsResult> {

}
