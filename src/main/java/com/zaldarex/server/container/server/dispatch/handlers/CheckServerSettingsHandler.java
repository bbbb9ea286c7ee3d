package com.zaldarex.server.container.server.dispatch.handlers;

import com.zaldarex.server.container.server.ServerStartup;
import com.zaldarex.server.container.server.datamodel.Domain;
import com.zaldarex.server.container.server.dispatch.ContainerBaseHandler;
import com.zaldarex.server.container.server.dispatch.DispatchServlet;
import com.zaldarex.server.container.server.domains.DomainService;
import com.zaldarex.server.container.server.security.AuthenticationResponse;
import com.zaldarex.server.container.server.security.AuthenticationService;
import com.zaldarex.server.container.server.security.PermissionsService;
import com.zaldarex.server.container.server.security.PermissionsServiceFactory;
import com.zaldarex.server.container.server.security.SecurityContext;
import com.zaldarex.server.container.server.security.util.SecurityEnablementService;
import com.zaldarex.server.container.server.userprofile.UserProfileService;
import com.zaldarex.server.container.shared.action.CheckServerSettingsAction;
import com.zaldarex.server.container.shared.action.CheckServerSettingsResult;
import com.zaldarex.server.container.shared.datamodel.DomainId;
import com.zaldarex.server.container.shared.datamodel.DomainReference;
import com.zaldarex.server.container.shared.datamodel.Permission;
import com.zaldarex.server.container.shared.datamodel.SecurityToken;
import com.zaldarex.server.container.shared.datamodel.User;
import com.zaldarex.server.container.shared.datamodel.UserProfileDetails;
import com.zaldarex.server.container.shared.security.HasSecurityContext;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

import net.customware.gwt.dispatch.server.ExecutionContext;
import net.customware.gwt.dispatch.shared.DispatchException;

/**
 * Handler to check the server settings
 *
 */
public class CheckServerSettingsHandler extends ContainerBaseHandler<CheckServerSettingsAction, CheckServerSettingsResult> {

    private static final Logger logger = Logger.getLogger(CheckServerSettingsHandler.class.getName());
	private final AuthenticationService authenticationService;
    private final PermissionsServiceFactory permissionServiceFactory;
    private final DomainService domainService;
    private final UserProfileService userProfileService;
    private final SecurityEnablementService securityEnablementService;
    private final ServerStartup serverStartup;

    public CheckServerSettingsHandler(final AuthenticationService authenticationService,
            final PermissionsServiceFactory permissionServiceFactory, final DomainService domainService,
            final UserProfileService userProfileService, final SecurityEnablementService securityEnablementService,
            final ServerStartup serverStartup) {
        this.authenticationService = authenticationService;
        this.permissionServiceFactory = permissionServiceFactory;
        this.domainService = domainService;
        this.userProfileService = userProfileService;
        this.securityEnablementService = securityEnablementService;
        this.serverStartup = serverStartup;
    }

	/**
	 * Execute the {@link CheckServerSettingsAction} to determine information
	 * needed by the web client.
	 */
	@Override
	public CheckServerSettingsResult execute(final CheckServerSettingsAction action,
			final ExecutionContext context) throws DispatchException {
		logger.finest("Checking server settings - ok");

        // The response is used whether or not authentication succeeded, and the user for the
        // result is always taken from it.
        final AuthenticationResponse authenticationResponse = this.authenticationService
                .isAuthenticated(action.getSecurityToken(), false);
        final User user = authenticationResponse.getUser();

        // Get list of domains visible to this user
        Map<DomainId, Set<Permission>> permissions = new HashMap<>();
        List<DomainReference> domainReferences = null;
        DomainReference initialDomainSelection = null;
        UserProfileDetails userProfile = null;
        // Domains, profile and permissions are loaded only for an authenticated caller or when
        // user security is off. Otherwise the result carries null domain references, a null
        // profile, no initial selection and an empty permissions map.
        if (authenticationResponse.isAuthenticated() || !this.authenticationService.isUserSecurityEnabled()) {
            domainReferences = this.domainService.getDomainReferences(action);
            userProfile = this.userProfileService.getUserProfile(user.getName());

            // We'll need a security context for the domain we are initially selecting
            HasSecurityContext securityContext;
            // An empty domain list leaves the initial selection null.
            if (domainReferences.size() > 0) {
                // Establish the domain that we will initially be selecting for this user
                if (userProfile != null) {
                    final DomainReference defaultDomain = userProfile.domain;
                    // Check that the default domain (in the profile) is visible to this user
                    initialDomainSelection = this.domainIsVisible(defaultDomain, domainReferences) ? defaultDomain : null;
                }
                if (initialDomainSelection == null) {
                    // No visible default domain, use the first domain in the list instead
                    initialDomainSelection = domainReferences.get(0);
                }
                // This context is scoped to the logical identifier of the domain the client will
                // open with.
                securityContext = new SecurityContext(action.getSecurityToken(),
                        initialDomainSelection.getLogicalidentifier());
            } else {
                // If there are no domains visible to the user, they only need a default security context
                securityContext = action;
            }
            // Now get the permissions, based on the security context created from the logical id of the domain we'll initially select
            permissions = this.getPermissionsForAllDomains(securityContext);
        }

        final String helpUrl = this.serverStartup.getHelpUrl();

        // The first argument is always true; failures never reach this point as a false result.
        CheckServerSettingsResult result = new CheckServerSettingsResult(true,
				DispatchServlet.getClientInitialisationDetails(), user, userProfile,
                this.authenticationService.isUserSecurityEnabled(), permissions, domainReferences,
                initialDomainSelection, helpUrl);

		return result;
	}

    /**
     * @param domain
     * @param visibleDomains
     * @return true if domain is in visibleDomains, false otherwise
     */
	private boolean domainIsVisible(final DomainReference domain, final List<DomainReference> visibleDomains) {
        // A null domain means the profile has no default, so it is never visible.
        if (domain == null) {
            return false;
        }
        for (final DomainReference visibleDomain : visibleDomains) {
            // Domains match by logical identifier only, so a different instance of the same domain
            // still counts as visible.
            if (domain.getLogicalidentifier().equals(visibleDomain.getLogicalidentifier())) {
                return true;
            }
        }
        return false;
    }

    /**
     * <p>
     * Determine the permissions that the user has for all of the domains in the
     * database.
     * </p>
     * <p>
     * If there are no domains in the database, then the user's permissions for
     * the special (i.e. null) domain are returned.
     * </p>
     * <p>
     * If security is not enabled, then null is returned.
     * </p>
     * 
     * @param userSecurityContext
     *            The security context of the user.
     * @return Map of {@link DomainId} onto a Set of {@link Enum} type
     *         {@link Permission}.
     */
    public Map<DomainId, Set<Permission>> getPermissionsForAllDomains(final HasSecurityContext userSecurityContext) {

        // Returns null rather than an empty map, so callers must tell "security off" from "no
        // permissions".
        if (!this.securityEnablementService.isSecurityEnabled()) {
            return null;
        }

		Map<DomainId, Set<Permission>> allPermissions = new HashMap<DomainId, Set<Permission>>();
		final SecurityToken securityToken = userSecurityContext.getSecurityToken();
        final AuthenticationResponse response = this.authenticationService.isAuthenticated(securityToken, false);
		// An unauthenticated token yields an empty map, not null.
		if (response.isAuthenticated()) {
			final List<Domain> domains = this.domainService.getDomains(userSecurityContext);
			// A single entry keyed by null stands for the special domain. HashMap allows the null
			// key.
			if (domains.isEmpty()) {
				// return the permissions for the special (null) domain
				final Set<Permission> domainPermissions = this.findPermissions(securityToken, (DomainId) null);
				allPermissions.put((DomainId) null, domainPermissions);
			} else {
				for (final Domain domain : domains) {
					// Keys use the domain id, not the logical identifier used for the initial
					// selection.
					final DomainId domainId = new DomainId(domain.getId());
					final Set<Permission> domainPermissions = this.findPermissions(securityToken, domainId);
					allPermissions.put(domainId, domainPermissions);
				}
			}
		}

		return allPermissions;
	}

	/**
	 * @param securityToken
	 * @param domainId
	 * @return the permissions for the domain
	 */
	private Set<Permission> findPermissions(final SecurityToken securityToken, final DomainId domainId) {
		// A fresh context per domain makes the permission service answer for that domain only.
		final HasSecurityContext domainSecurityContext = new SecurityContext(securityToken, domainId);

		final PermissionsService permissionService = this.permissionServiceFactory
				.getPermissionService(domainSecurityContext);
		return permissionService.getPermissions();
	}

	@Override
	public Permission getRequiredPermission() {
		// Only the dispatch-level view permission is required; no further permission check is made
		// in execute.
		return Permission.RTCP_VIEW;
	}

}
