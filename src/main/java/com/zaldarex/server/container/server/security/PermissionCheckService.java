/*
 * Declares a yes-or-no check of one permission within a domain, either against a given security
 * token or without one supplied by the caller.
 */
package com.zaldarex.server.container.server.security;

import com.zaldarex.server.container.shared.datamodel.DomainId;
import com.zaldarex.server.container.shared.datamodel.Permission;
import com.zaldarex.server.container.shared.datamodel.SecurityToken;

public interface PermissionCheckService {

    public boolean checkPermission(final Permission permission, final DomainId domainId);

    public boolean checkPermission(final Permission permission, final DomainId domainId, SecurityToken securityToken);

}
