package com.zaldarex.server.container.server.userprofile;

import com.zaldarex.server.container.shared.datamodel.DomainId;
import com.zaldarex.server.container.shared.datamodel.DomainReference;

/**
 * API defining the user profile service, contract to persist and retrieve
 * user profiles so that user's default domain can persist between sessions.
 */
public interface UserProfileService {
  /**
   * Set the default domain value for the specified user.
   *
   * @param user the user ID of the user.
   * @param defaultDomain the default domain value.
   */
  void setDefaultDomain(String user, DomainId defaultDomain);

  /**
   * Return the reference to the default domain for this user or
   * null if one has not been specified.
   *
   * @param user the user ID of the user.
   * @return the default domain of this user or null.
   */
  DomainReference getDefaultDomain(String user);

}
