/*
 * Issues and checks authentication tokens by combining a string generator with a record store. New
 * tokens get a prefix marking them persistent and are saved with the caller's expiry. Validation
 * looks the token up in the store and, when asked to reset the timeout, rewrites the expiry of
 * tokens lacking that prefix to now plus the configured interval. Bulk expiry is delegated to the
 * store, which deletes lapsed rows, and only a nonzero count is logged.
 */
package com.zaldarex.server.container.server.security.token;

import com.zaldarex.server.container.shared.datamodel.AuthenticationRecord;
import com.zaldarex.server.container.shared.datamodel.SecurityToken;

import java.util.Collection;
import java.util.logging.Logger;

public class TokenServiceImpl implements TokenService {
    
    private static final Logger logger = Logger.getLogger(TokenServiceImpl.class.getName());
    /**
     * Tokens starting with this prefix count as persistent, and validation never extends their
     * expiry.
     */
    private static final String PERSISTENT_PREFIX = "P:"; 
    private final AuthenticationRecordStore tokenStore;
            
    private final TokenGenerator tokenGenerator;
    
    private final long tokenTimeoutMillliseconds;
    
    public TokenServiceImpl(final AuthenticationRecordStore tokenStore, 
            final TokenGenerator tokenGenerator, 
            final long tokenTimeoutMillliseconds) {
        this.tokenStore = tokenStore;
        this.tokenGenerator = tokenGenerator;
        this.tokenTimeoutMillliseconds = tokenTimeoutMillliseconds;
    }
    
    @Override
    public SecurityToken generateNonPersistentToken() {
        throw new IllegalStateException("NonPersistent tokens not supported yet!");
    }

    @Override
    public AuthenticationRecord generatePersistentToken(final String user, final long timeout, final String description) {
        final String token = tokenGenerator.generateToken();
        // For example, a generated value "abc" is stored as "P:abc".
        final SecurityToken securityToken = new SecurityToken(PERSISTENT_PREFIX + token);
        // The timeout is stored as an absolute epoch-millisecond expiry, not a duration, since the
        // store compares it directly with the current time.
        return tokenStore.storeToken(securityToken, user, timeout, description);
    }

    @Override
    public void revokeToken(final SecurityToken token) {
        tokenStore.deleteToken(token);
    }

    @Override
    public TokenService.ValidationResponse validateToken(final SecurityToken token, final boolean resetTimeout) {
        if (token == null) {
            return new ValidationResponse(false, null);
        }
        // The store returns null both for unknown tokens and for rows whose expiry has passed, so
        // both yield an invalid response.
        final AuthenticationRecord authenticationRecord = tokenStore.getAuthenticationRecord(token);
        if (authenticationRecord != null) {
            if (resetTimeout) {
                if (!isPersistent(token)) {
                    // The store finds the existing row and overwrites only its expiry, so this
                    // moves the deadline to now plus the interval.
                    tokenStore.storeToken(authenticationRecord.token, authenticationRecord.userId.name, System.currentTimeMillis() + getTokenExpiryInterval(), authenticationRecord.description);
                }
            }
            return new ValidationResponse(true, authenticationRecord.userId.name);
        }
        return new ValidationResponse(false, null);
    }

    private boolean isPersistent(SecurityToken token) {
        // A token with a null string value is treated as non-persistent.
        return token.stringValue() != null && token.stringValue().startsWith(PERSISTENT_PREFIX);
    }

    @Override
    public Collection<AuthenticationRecord> getPersistentAuthenticationRecords() {
        return tokenStore.getTokens();
    }

    @Override
    public long getTokenExpiryInterval() {
        return tokenTimeoutMillliseconds;
    }

    public void expireTokens() {
        final int expired = tokenStore.expireTokens();
        if (expired > 0) {
            logger.info("Expired: " + expired + " persistent tokens");
        }
    }

}
