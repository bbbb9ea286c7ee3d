/*
 * Serves the current user's details and logs the user out, using the user and security token of
 * the current command context. getCurrentUser rejects the default user when security is on, then
 * returns the user with the domain-security flag and a default domain. getDefaultDomain works out
 * that domain by matching the user profile's domain against the domains visible through the
 * caller's token. logout ends the session tied to the token, or answers 400 when there is none.
 */
package com.zaldarex.server.container.server.rest;

import com.zaldarex.server.authorization.UnauthorizedException;
import com.zaldarex.server.container.server.context.ContextService;
import com.zaldarex.server.container.server.domains.DomainService;
import com.zaldarex.server.container.server.nls.NLSResources;
import com.zaldarex.server.container.server.security.AuthenticationService;
import com.zaldarex.server.container.server.security.SecurityContext;
import com.zaldarex.server.container.server.security.util.SecurityEnablementService;
import com.zaldarex.server.container.server.userprofile.UserProfileService;
import com.zaldarex.server.container.shared.datamodel.DomainId;
import com.zaldarex.server.container.shared.datamodel.DomainReference;
import com.zaldarex.server.container.shared.datamodel.SecurityToken;
import com.zaldarex.server.container.shared.datamodel.User;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.ResponseStatus;

/**
 * The class-level produces setting applies to both mappings, so each response is declared as JSON.
 */
@Controller
@RequestMapping(produces = {MediaType.APPLICATION_JSON_VALUE})
@Api(tags = "user")
public class CurrentUserAPI {

    private final ContextService contextService;
    private final AuthenticationService authenticationService;
    private final SecurityEnablementService securityEnablementService;
    private final UserProfileService userProfileService;
    private DomainService domainService;

    // All five collaborators arrive through this constructor, and nothing else in the class
    // reassigns them.
    public CurrentUserAPI(final ContextService contextService, final AuthenticationService authenticationService,
                          final SecurityEnablementService securityEnablementService,
                          final UserProfileService userProfileService,
                          final DomainService domainService) {
        this.contextService = contextService;
        this.authenticationService = authenticationService;
        this.securityEnablementService = securityEnablementService;
        this.userProfileService = userProfileService;
        this.domainService = domainService;
    }

    @GetMapping("/user/")
    @ResponseStatus(HttpStatus.OK)
    @ApiOperation(value = "Retrieve user details",
            notes = "Get information on the current user.")
    @ResponseBody
    public CurrentUserResponse getCurrentUser() {
        User user = contextService.getCommandContext().getUser();
        // This is a reference comparison against the shared DEFAULT_USER instance. With security
        // disabled, that user gets details like any other user, so this request fails only when
        // security is enabled.
        if (user == User.DEFAULT_USER && securityEnablementService.isSecurityEnabled()) {
            throw new UnauthorizedException();
        }

        // The default domain can be null when the caller sees no domains, so clients must tolerate
        // a missing value.
        return new CurrentUserResponse(user, securityEnablementService.isDomainSecurityEnabled(), getDefaultDomain(user));
    }

    private DomainId getDefaultDomain(User user) {
        final SecurityToken securityToken = contextService.getCommandContext().getSecurityToken();
        // The context is built only from the token, with null as its second argument, so domain
        // visibility depends on the caller's token alone.
        SecurityContext context = new SecurityContext(securityToken, null);
        List<DomainReference> domainList = domainService.getDomainReferences(context);
        // Returning early here keeps the get(0) fallback below from running on an empty list and
        // skips the profile lookup entirely.
        if (domainList.isEmpty()) {
            return null;
        }
        // Prefer the profile's domain if it is visible, otherwise fall back to the first visible domain
        DomainReference userProfileDomain = userProfileService.getUserProfile(user.getName()).domain;
        if (userProfileDomain != null) {
            for (DomainReference domainReference : domainList) {
                DomainId visibleDomainId = domainReference.getLogicalidentifier();
                // Visible domains without a logical identifier are skipped rather than compared.
                // For example, if the visible list is [A, B] and the profile domain is B, the
                // result is B. If the profile domain is C, the loop finds no match and the result
                // is A.
                if (visibleDomainId != null) {
                    if (visibleDomainId.equals(userProfileDomain.getLogicalidentifier())) {
                        // This returns the profile's identifier, which equals the matched visible
                        // one.
                        return userProfileDomain.getLogicalidentifier();
                    }
                }
            }
        }
        // The fallback depends on the order the domain service returns. It uses the
        // logical identifier, not the numeric id.
        return domainList.get(0).getLogicalidentifier();
    }
    
    @DeleteMapping("/user/session")
    @ApiOperation(value = "Logout",
        notes = "Log the current user session out.")
    @ApiResponses(value = {
            @ApiResponse(code = 200, message = "Successful log out"),
            @ApiResponse(code = 400, message = "Not logged in")
    })
    public ResponseEntity<Map<String, String>> logout() {
        // The same command-context token that scoped the domain lookup identifies the session to
        // end.
        SecurityToken token = contextService.getCommandContext().getSecurityToken();

        // A missing token means there is no session, so the request answers 400 instead of calling
        // the authentication service.
        if (token != null) {
            // The session is ended before the success body is built, so a failure here prevents
            // the 200 response.
            authenticationService.unauthenticate(token);

            // Both messages come from NLS keys, so their text depends on the resource bundle, not
            // on this class.
            return ResponseEntity.ok().body(Collections.singletonMap("message", NLSResources.getInstance().get("CurrentUserApi_successfulLogOut")));
        } else {
            return ResponseEntity.badRequest().body(Collections.singletonMap("message", NLSResources.getInstance().get("CurrentUserApi_notLoggedIn")));
        }
    }

}
