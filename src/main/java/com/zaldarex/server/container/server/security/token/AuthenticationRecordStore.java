package com.zaldarex.server.container.server.security.token;

import com.zaldarex.server.container.shared.datamodel.AuthenticationRecord;
import com.zaldarex.server.container.shared.datamodel.SecurityToken;

import java.util.List;

/**
 * Stores the persistent API tokens and the users they belong to.
 */
public interface AuthenticationRecordStore {

    AuthenticationRecord storeToken(SecurityToken securityToken, String userId, long timeout, String description);

    boolean deleteToken(SecurityToken securityToken);

    AuthenticationRecord getAuthenticationRecord(SecurityToken securityToken);

    List<AuthenticationRecord> getTokens();

    /** Deletes the tokens whose expiry has passed and returns how many went. */
    int expireTokens();
}
