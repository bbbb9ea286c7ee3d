/*
 * Mutable pair of a security token and a domain id that satisfies HasSecurityContext, the input
 * PermissionsServiceFactory reads; PermissionCheckServiceImpl creates a fresh one for each check.
 */
package com.zaldarex.server.container.server.security;

import com.zaldarex.server.container.shared.datamodel.DomainId;
import com.zaldarex.server.container.shared.datamodel.SecurityToken;
import com.zaldarex.server.container.shared.security.HasSecurityContext;

public class SecurityContext implements HasSecurityContext {

    /**
     * Shared instance with no token and the NA_DOMAIN sentinel; because the setters mutate in
     * place, changing it would change every use of INTERNAL.
     */
    public static final SecurityContext INTERNAL = new SecurityContext(null, PermissionsServiceFactory.NA_DOMAIN);

    private SecurityToken securityToken;

    private DomainId domainId;

    public SecurityContext(final SecurityToken securityToken, final DomainId domainId) {
        this.securityToken = securityToken;
        this.domainId = domainId;
    }

    @Override
    public SecurityToken getSecurityToken() {
        return securityToken;
    }

    @Override
    public DomainId getDomainId() {
        return domainId;
    }

    public void setSecurityToken(final SecurityToken securityToken) {
        this.securityToken = securityToken;
    }

    public void setDomainId(final DomainId domainId) {
        this.domainId = domainId;
    }

    @Override
    public String toString() {
        return "SecurityContext [securityToken=" + securityToken + ", domainId=" + domainId + "]";
    }
}
