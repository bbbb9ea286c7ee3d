package com.zaldarex.server.container.shared.action;

import com.zaldarex.server.container.shared.datamodel.Permission;

/**
 * Requests the visible domains together with their environments; with a permission named, only
 * the domains where the caller holds it.
 */
public class GetDomainsAndEnvironmentsAction extends
        BaseAction<GetDomainsAndEnvironmentsResult> {

    private Permission requiredPermission;

    public GetDomainsAndEnvironmentsAction() {
    }

    public GetDomainsAndEnvironmentsAction(final Permission requiredPermission) {
        this.requiredPermission = requiredPermission;
    }

    /**
     * Null when every visible domain is wanted.
     */
    public Permission getRequiredPermission() {
        return requiredPermission;
    }
}
