package com.zaldarex.server.container.shared.security;

import com.zaldarex.server.container.shared.datamodel.DomainId;
import com.zaldarex.server.container.shared.datamodel.SecurityToken;

/**
 * Carries what a permission check needs: the caller's token and the domain acted on (null when
 * the request concerns no one domain).
 */
public interface HasSecurityContext {

    SecurityToken getSecurityToken();

    DomainId getDomainId();
}
