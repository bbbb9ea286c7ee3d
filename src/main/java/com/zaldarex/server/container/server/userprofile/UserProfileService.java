package com.zaldarex.server.container.server.userprofile;

import com.zaldarex.server.container.shared.datamodel.DomainId;
import com.zaldarex.server.container.shared.datamodel.DomainReference;
import com.zaldarex.server.container.shared.datamodel.UserProfileDetails;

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

  /**
   * Set the default domain of the specified user and whether it follows the user's selection.
   *
   * @param user the user ID of the user.
   * @param defaultDomain the default domain value.
   * @param autoUpdate true if the default domain updates with the selected domain.
   */
  void setUserProfile(String user, DomainId defaultDomain, boolean autoUpdate);

  /**
   * Return the profile of this user; a user without one gets no default domain and auto update.
   *
   * @param user the user ID of the user.
   * @return the profile of this user.
   */
  UserProfileDetails getUserProfile(String user);

}
