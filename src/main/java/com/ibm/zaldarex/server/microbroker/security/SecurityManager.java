/*
 * Answers authentication and broker permission questions through one process-wide instance that
 * pulls four services from the Spring application context. authenticate sets up a default-user
 * command context, then either accepts outright or asks the authentication service. Each
 * permission check turns the token string into a SecurityToken and, only when domain security is
 * on, asks the permission service for connect, subscribe or publish rights. An
 * UnauthorizedException counts as a denial.
 */
package com.ibm.zaldarex.server.microbroker.security;

import com.zaldarex.server.authorization.UnauthorizedException;
import com.zaldarex.server.container.server.ApplicationContextProvider;
import com.zaldarex.server.container.server.context.ContextService;
import com.zaldarex.server.container.server.security.AuthenticationResponse;
import com.zaldarex.server.container.server.security.AuthenticationService;
import com.zaldarex.server.container.server.security.PermissionCheckService;
import com.zaldarex.server.container.server.security.util.SecurityEnablementService;
import com.zaldarex.server.container.shared.datamodel.DomainId;
import com.zaldarex.server.container.shared.datamodel.Permission;
import com.zaldarex.server.container.shared.datamodel.SecurityToken;
import com.zaldarex.server.container.shared.datamodel.User;

import org.springframework.context.ApplicationContext;

public class SecurityManager {
	private ContextService contextService;
	private AuthenticationService authService;
	private SecurityEnablementService securityEnablementService;
	private PermissionCheckService permissionCheckService;
	/**
	 * Built during class initialisation, so the application context must be ready before
	 * getInstance is first called; an exception thrown from init then surfaces as a class
	 * initialisation error.
	 */
	private static final SecurityManager INSTANCE = new SecurityManager();

	private SecurityManager(){
		init();
	}

	public static SecurityManager getInstance(){
		return INSTANCE;
	}

	private void init(){
		final ApplicationContextProvider contextProvider = ApplicationContextProvider.getProvider();
		final ApplicationContext context = contextProvider.getApplicationContext();
		this.contextService = context.getBean("contextService", ContextService.class);
		this.authService = context.getBean("authenticationService", AuthenticationService.class);
		this.securityEnablementService = context.getBean("securityEnablementService", SecurityEnablementService.class);
		this.permissionCheckService = context.getBean("permissionCheckService", PermissionCheckService.class);
	}

	public boolean authenticate(final String token){
		// set up the command context as the default user
        contextService.setUpCommandContext(User.getDefaultUser(), null);

        // if user or domain security is not enabled, then everyone is allowed
        if (!authService.isUserSecurityEnabled()
        		|| !securityEnablementService.isDomainSecurityEnabled()) {
            // Either switch being off is enough to accept, so a token is only verified when user
            // security and domain security are both enabled.
            return true;
        }

        final SecurityToken securityToken = new SecurityToken(token);
        final AuthenticationResponse authResponse = this.authService.isAuthenticated(securityToken, false);
        if ( authResponse.isAuthenticated()) {
            return true;
        }

        return false;
	}

	/**
	 * Unlike authenticate, only the domain security switch matters here; with it off, every
	 * connection is allowed.
	 */
	public boolean isConnectionAllowed(final String token){
		final SecurityToken securityToken = new SecurityToken(token);
		final boolean domainSecurityEnabled = securityEnablementService.isDomainSecurityEnabled();
		if(domainSecurityEnabled){
			try{
				if(permissionCheckService.checkPermission(Permission.API_BROKER_CONNECT, null, securityToken)){
					return true;
				}
				return false;
			} catch (final UnauthorizedException ue){
				return false;
			}

		}

		return true;
	}

	public boolean isSubscribeAllowed(final String token, final DomainId domainId){
		// A null domain comes from topics outside observation/intercept/, from wildcard or
		// non-numeric levels, and is always refused, even when security is off.
		if(domainId == null){
			return false;
		}
		final SecurityToken securityToken = new SecurityToken(token);
		final boolean domainSecurityEnabled = securityEnablementService.isDomainSecurityEnabled();
		if(domainSecurityEnabled){
			try{
				if(permissionCheckService.checkPermission(Permission.API_BROKER_SUBSCRIBE, domainId, securityToken)){
					return true;
				}
				return false;
			} catch (final UnauthorizedException ue){
				return false;
			}
		}

		return true;
	}

	public boolean isPublishAllowed(final String token, final DomainId domainId){
		// Same rule as for subscribe: without a domain there is no publish, whatever the security
		// switch says.
		if(domainId == null){
			return false;
		}
		final SecurityToken securityToken = new SecurityToken(token);
		final boolean domainSecurityEnabled = securityEnablementService.isDomainSecurityEnabled();
		if(domainSecurityEnabled){
			try{
				if(permissionCheckService.checkPermission(Permission.API_BROKER_PUBLISH, domainId, securityToken)){
					return true;
				}
				return false;
			} catch (final UnauthorizedException ue){
				return false;
			}
		}

		return true;
	}
}
