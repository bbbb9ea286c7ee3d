package com.zaldarex.server.container.server.rest;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.zaldarex.server.container.shared.datamodel.DomainId;
import com.zaldarex.server.container.shared.datamodel.Role;
import com.zaldarex.server.container.shared.datamodel.User;

/**
 * DTO for response returned by GET /user/
 */
public class CurrentUserResponse
{
   private final User user;
   private final boolean dls;
   private final DomainId domain;

   public CurrentUserResponse(final User user, final boolean dls, final DomainId domain)
   {
      this.user = user;
      this.dls = dls;
      this.domain = domain;
   }


   /**
    * User's name, or null for the default user
    */
   @JsonProperty("name")
   @JsonInclude(JsonInclude.Include.NON_NULL)
   public String getName()
   {
      // The default user is detected by identity, and NON_NULL then drops the name key from the
      // JSON.
      return user == User.DEFAULT_USER ? null : user.getName();
   }

   /**
    * Flag indicating whether or not the user is authenticated
    */
   @JsonProperty("authenticated")
   public boolean isAuthenticated()
   {
      return user != User.DEFAULT_USER;
   }

   /**
    * Flag indicating whether or not the user is a server admin
    */
   @JsonProperty("serverAdmin")
   public boolean isServerAdmin()
   {
      // X-User users are created with an empty role set, so they are never reported as server
      // admins.
      return user.getRoles().contains(Role.SERVER_ADMIN);
   }

   /**
    * Flag indicating whether or not domain security is enabled
    */
   @JsonProperty("dlsEnabled")
   public boolean isDlsEnabled()
   {
      return dls;
   }

   /**
    * Id of the user's default domain, or null if there is none
    */
   @JsonProperty("defaultDomain")
   public Long getDefaultDomain()
   {
      // Without NON_NULL the key is always written, as JSON null when no default domain was found.
      return domain != null ? Long.valueOf(domain.id) : null;
   }
}
