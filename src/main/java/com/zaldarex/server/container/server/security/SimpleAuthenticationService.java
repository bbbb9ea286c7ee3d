/*
 * Authenticates users against a pluggable credentials store and manages those users. A login is
 * refused while the account lockout cache marks the name as locked. On a successful login the
 * service issues a session token from the authentication cache, sets up the command context and
 * writes an audit entry. Token checks try the cache first and then the token service.
 * User-management calls go to the store, and each returned User is rebuilt through makeUser so
 * that its roles are read fresh from the store.
 */
package com.zaldarex.server.container.server.security;

import com.zaldarex.server.container.server.audit.AuditService;
import com.zaldarex.server.container.server.context.ContextService;
import com.zaldarex.server.container.server.security.token.TokenService;
import com.zaldarex.server.container.server.security.util.SecurityEnablementService;
import com.zaldarex.server.container.shared.audit.AuditAction;
import com.zaldarex.server.container.shared.datamodel.Role;
import com.zaldarex.server.container.shared.datamodel.SecurityToken;
import com.zaldarex.server.container.shared.datamodel.User;

import java.util.HashSet;
import java.util.Set;
import java.util.logging.Level;

/**
 * A simple authentication service which uses a supplied credentials and role store.
 */
public class SimpleAuthenticationService implements AuthenticationService {

    private final CredentialsStore store;
    private final AuthenticationCache authenticationCache;
    private final AuditService auditService;
    private final SecurityEnablementService securityEnablementService;
    private final ContextService contextService;
    private final TokenService tokenService;
    private final AccountLockoutCache accountLockoutCache;

    public SimpleAuthenticationService(CredentialsStore store, AuditService auditService,
            SecurityEnablementService securityEnablementService, ContextService contextService, AuthenticationCache authenticationCache,
            TokenService tokenService) {
        // Uses an AccountLockoutCache with its own default threshold and expiry.
        this(store, auditService, securityEnablementService, contextService, authenticationCache, tokenService, new AccountLockoutCache());
    }

    public SimpleAuthenticationService(CredentialsStore store, AuditService auditService,
            SecurityEnablementService securityEnablementService, ContextService contextService, AuthenticationCache authenticationCache,
            TokenService tokenService, int loginFailuresThreshold, int accountLockExpiryMinutes) {
        // Builds the lockout cache from the caller's failure threshold and lock expiry in minutes.
        this(store, auditService, securityEnablementService, contextService, authenticationCache, tokenService,
                new AccountLockoutCache(loginFailuresThreshold, accountLockExpiryMinutes));
    }

    /**
     * Both public constructors end here, so the lockout cache is always set and never null.
     */
    private SimpleAuthenticationService(CredentialsStore store, AuditService auditService,
            SecurityEnablementService securityEnablementService, ContextService contextService, AuthenticationCache authenticationCache,
            TokenService tokenService, AccountLockoutCache accountLockoutCache) {
        this.store = store;
        this.auditService = auditService;
        this.securityEnablementService = securityEnablementService;
        this.contextService = contextService;
        this.authenticationCache = authenticationCache;
        this.accountLockoutCache = accountLockoutCache;
        this.tokenService = tokenService;
    }

    @Override
    public AuthenticationResponse authenticate(final String user,
            final String candidatePassword) {
        String userName = nullSafeTrim(user);
        // The lock is checked before the store is asked, so a locked account is rejected even when
        // the password is correct; the response carries the locked flag and the expiry minutes.
        if (accountLockoutCache.isAccountLocked(userName)) {
            return new AuthenticationResponse(false, User.getDefaultUser(), null, true, accountLockoutCache.getExpiryMinutes());
        }
        // The store returns the canonical user name on a match, or null otherwise; lockout is
        // still keyed on the trimmed name the caller typed.
        String canonicalUserName = store.hasMatch(userName, nullSafeTrim(candidatePassword));
        boolean authenticated = (canonicalUserName != null);
        User userObject = (authenticated ? makeUser(canonicalUserName) : User.getDefaultUser());
        // A token is issued only on success; failures return a null token.
        SecurityToken token = (authenticated ? authenticationCache.addEntry(canonicalUserName) : null);
        if (authenticated) {
            // A successful login clears the earlier failures for this name.
            accountLockoutCache.remove(userName);
            contextService.setUpCommandContext(userObject, token);
            auditService.log(Level.FINEST, "simpleAuthenticationService_authenticatedSuccessfully", AuditAction.AUTHENTICATE, user);
        } else {
            // The failure is recorded first and the lock is checked again, so the attempt that
            // reaches the threshold already gets the locked response instead of a plain failure.
            accountLockoutCache.handleLoginFailure(userName);
            if (accountLockoutCache.isAccountLocked(userName)) {
                auditService.log(Level.WARNING, "simpleAuthenticationService_userLocked", AuditAction.AUTHENTICATE, user);
                return new AuthenticationResponse(false, User.getDefaultUser(), null, true, accountLockoutCache.getExpiryMinutes());
            } else {
                auditService.log(Level.WARNING, "simpleAuthenticationService_userNotAuthenticated", AuditAction.AUTHENTICATE, user);
            }
        }
        // The locked flag is false here and the expiry is -1, since locked cases returned earlier.
        return new AuthenticationResponse(authenticated, userObject, token, false, -1);
    }

    @Override
    public AuthenticationResponse isAuthenticated(SecurityToken token,
            boolean resetTimeout) {
        // The cache is consulted only while security is enabled; on a cache miss or when security
        // is off, the token service gets a second chance to accept the token.
        boolean authenticated = isUserSecurityEnabled() && authenticationCache.isAuthenticated(token, resetTimeout);
        if (!authenticated) {
            TokenService.ValidationResponse validateToken = tokenService.validateToken(token, resetTimeout);
            if (validateToken.valid) {
                User user = makeUser(validateToken.user);
                return new AuthenticationResponse(true, user, token, false, -1);
            }
        }
        // Only cache hits reach this point as authenticated, so the user name comes from the cache
        // entry; otherwise the default user is returned.
        return new AuthenticationResponse(authenticated, (authenticated ? makeUser(authenticationCache.getEntry(token)) : User.getDefaultUser()), token, false, -1);
    }

    /**
     * Roles are read from the store on every call, so the User always reflects what the store
     * currently holds.
     */
    private User makeUser(final String user) {
        return new User(user, store.getRoles(user));
    }

    @Override
    public boolean saveCredentials(final String user, final String password) {
        String username = nullSafeTrim(user);
        // userExists returns null for an unknown name, so true here means a new user; this must be
        // checked before saving, because the save would make the user exist.
        boolean userRegistered = (store.userExists(username) == null);
        store.saveCredentials(username, nullSafeTrim(password));
        if (userRegistered) {
            // New users start with the USER role.
            store.addRole(username, Role.USER);
            auditService.log(Level.FINE, "simpleAuthenticationService_createdNewUser", AuditAction.CREATE_USER, user);
        } else {
            auditService.log(Level.FINE, "simpleAuthenticationService_changedCredentialsForUser", AuditAction.MODIFY_USER, user);
            // Changing a password drops every cached session for that user, so old tokens stop
            // working.
            authenticationCache.removeEntries(username);
        }
        return userRegistered;
    }

    @Override
    public Set<User> getUsers() {
        Set<String> userNames = store.getUsers();
        // A null result from the store is passed on as null, not as an empty set.
        Set<User> users = (userNames == null ? null : new HashSet<User>());
        if (userNames != null) {
            for (String username : userNames) {
                users.add(makeUser(username));
            }
        }
        return users;
    }

    private String nullSafeTrim(final String string) {
        // For example, "  bob " becomes "bob", and null becomes "".
        return ((string == null) || (string.equals("")) ? "" : string.trim());
    }

    @Override
    public User userExists(String user) {
        String canonicalUserName = store.userExists(user);
        if (canonicalUserName == null) {
            return null;
        } else {
            return makeUser(canonicalUserName);
        }
    }

    @Override
    public boolean deleteUser(String user) {
        // Users holding SERVER_ADMIN are never deleted; the call returns false without reaching
        // the store, and the outcome is audited either way.
        boolean result = (store.getRoles(user).contains(Role.SERVER_ADMIN)) ? false : store.deleteUser(user);
        auditService.log(result, Level.FINE, "simpleAuthenticationService_userDeleted", AuditAction.DELETE_USER, user);
        return result;
    }

    @Override
    public boolean isUserSecurityEnabled() {
        return securityEnablementService.isSecurityEnabled();
    }

    @Override
    public void setUserSecurityEnabled(boolean enabled, User user) {
        // Roles are looked up again from the store by name instead of being taken from the passed
        // User; a caller without SERVER_ADMIN is ignored silently.
        boolean authorized = makeUser(user.getName()).hasRole(Role.SERVER_ADMIN);
        if (authorized) {
            securityEnablementService.setSecurityEnabled(enabled);
        }
    }

    @Override
    public long getSessionInactiveTimeout() {
        return authenticationCache.getSessionTimeout();
    }

    @Override
    public void unauthenticate(SecurityToken token) {
        // A null token is a no-op.
        if (token != null) {
            authenticationCache.removeEntry(token);
        }
    }

    @Override
    public User addRole(User user, Role role) {
        store.addRole(user.getName(), role);
        auditService.log(Level.FINE, "simpleAuthenticationService_addRole", AuditAction.ADD_ROLE, role.getId(), user.toString());
        // Returns the user re-read from the store, so the new role set is visible to the caller.
        return makeUser(user.getName());
    }

    @Override
    public User removeRole(User user, Role role) {
        store.removeRole(user.getName(), role);
        auditService.log(Level.FINE, "simpleAuthenticationService_removeRole", AuditAction.REMOVE_ROLE, role.getId(), user.toString());
        return makeUser(user.getName());
    }

    public void close() {
        store.close();
    }

    @Override
    public boolean canAlterUsers() {
        return store.canAlterUsers();
    }

}
