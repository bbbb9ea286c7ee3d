/*
 * Spring MVC controller for the current user's session, reading identity and token from the
 * command context that ContextService holds, which ApiFilter fills for each request. GET /user/
 * returns the user, the domain security flag and a default domain chosen from the domains visible
 * to the request's token. DELETE /user/session drops the current token through the authentication
 * service.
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

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.responses.ApiResponses;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.ResponseStatus;

@Controller
@RequestMapping(produces = "application/json")
@Tag(name = "user")
public class CurrentUserAPI
{
   /**
    * All collaborators are supplied through the constructor and never reassigned.
    */
   private final ContextService contextService;
   private final AuthenticationService authenticationService;
   private final SecurityEnablementService securityEnablementService;
   private final UserProfileService userProfileService;
   private final DomainService domainService;

   public CurrentUserAPI(final ContextService contextService,
                         final AuthenticationService authenticationService,
                         final SecurityEnablementService securityEnablementService,
                         final UserProfileService userProfileService,
                         final DomainService domainService)
   {
      this.contextService = contextService;
      this.authenticationService = authenticationService;
      this.securityEnablementService = securityEnablementService;
      this.userProfileService = userProfileService;
      this.domainService = domainService;
   }

   @GetMapping("/user/")
   @ResponseStatus(HttpStatus.OK)
   @Operation(summary = "Retrieve user details", description = "Get information on the current user.")
   @ResponseBody
   public CurrentUserResponse getCurrentUser()
   {
      final User user = contextService.getCommandContext().getUser();
      // Identity comparison against the shared default-user object: when security is enabled that
      // user gets an UnauthorizedException, otherwise it is returned and shown as unauthenticated.
      if (user == User.DEFAULT_USER && securityEnablementService.isSecurityEnabled())
      {
         throw new UnauthorizedException();
      }
      return new CurrentUserResponse(user, securityEnablementService.isDomainSecurityEnabled(), getDefaultDomain(user));
   }

   /**
    * Picks the profile's domain only if it is among the visible domains, otherwise the first
    * visible one. With visible ids 3 and 7 and a profile domain of 7, the result is 7; with no
    * profile domain, or one of 9, it is 3.
    */
   private DomainId getDefaultDomain(final User user) {
      final SecurityToken securityToken = contextService.getCommandContext().getSecurityToken();
      // Visibility is judged by the request's token, which is null for default or X-User requests.
      SecurityContext context = new SecurityContext(securityToken, null);
      List<DomainReference> domainList = domainService.getDomainReferences(context);
      // With no visible domains the default domain is null, and the profile is not consulted.
      if (domainList.isEmpty()) {
         return null;
      }
      // The profile is looked up by user name and its domain field may be null.
      DomainReference userProfileDomain = userProfileService.getUserProfile(user.getName()).domain;
      if (userProfileDomain != null) {
         for (DomainReference domainReference : domainList) {
            DomainId visibleDomainId = domainReference.getLogicalidentifier();
            // Matching uses logical identifiers, and the profile's own identifier is what is
            // returned.
            if (visibleDomainId != null && visibleDomainId.equals(userProfileDomain.getLogicalidentifier()))
               return  userProfileDomain.getLogicalidentifier();
         }
      }
      // The fallback is built from the first reference's id field, so the list order decides the
      // default.
      return new DomainId(domainList.get(0).id);
   }

   @DeleteMapping("/user/session")
   @Operation(summary = "Logout", description = "Log the current user session out.")
   @ApiResponses(value = {
           @ApiResponse(responseCode = "200", description = "Successful log out"),
           @ApiResponse(responseCode = "400", description = "Not logged in")
   })
   public ResponseEntity<Map<String, String>> logout()
   {
      // A token exists only when the filter authenticated one; other users hit the 400 branch.
      SecurityToken token = contextService.getCommandContext().getSecurityToken();

      if (token != null)
      {
         // The token is handed to the authentication service to end the session, and a localized
         // success message is returned with 200.
         authenticationService.unauthenticate(token);

          return ResponseEntity.ok()
                  .body(Collections.singletonMap("message",
                          NLSResources.getInstance().get("CurrentUserApi_successfulLogOut")));
      }

      // Nothing is changed on this path; the 400 body carries a localized "not logged in" message.
      return ResponseEntity.badRequest()
              .body(Collections.singletonMap("message",
                      NLSResources.getInstance().get("CurrentUserApi_notLoggedIn")));
   }
}
