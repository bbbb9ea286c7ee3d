/*
 * Defines the operations for issuing persistent tokens, validating, revoking and listing them,
 * plus a small result type that pairs a validity flag with the owning user's name.
 */
package com.zaldarex.server.container.server.security.token;

import com.zaldarex.server.container.shared.datamodel.AuthenticationRecord;
import com.zaldarex.server.container.shared.datamodel.SecurityToken;

import java.util.Collection;

public interface TokenService {
    public static class ValidationResponse {
        public boolean valid;
        public String user;
   
        public ValidationResponse(final boolean valid, final String user) {
            this.valid = valid;
            this.user = user;
        }
   }
    
    /**
     * Largest long value; as an expiry timestamp no System.currentTimeMillis() reading exceeds it,
     * so such a record is never treated as expired.
     */
    public static final long FOREVER = Long.MAX_VALUE;

    public SecurityToken generateNonPersistentToken();
    
    public AuthenticationRecord generatePersistentToken(final String user, final long timeout, final String description);
    
    public void revokeToken(final SecurityToken token);
    
    public ValidationResponse validateToken(final SecurityToken token, final boolean refreshNonPersistentTokens);
            
    public Collection<AuthenticationRecord> getPersistentAuthenticationRecords();
    
    long getTokenExpiryInterval();

    }
