/*
 * Carries the profile details for a GetUserProfileAction in a public field, which stays null when
 * the result is built with the no-arg constructor.
 */
package com.zaldarex.server.container.shared.action;

import com.zaldarex.server.container.shared.datamodel.UserProfileDetails;

import net.customware.gwt.dispatch.shared.Result;

public class GetUserProfileResult implements Result {

  public UserProfileDetails userProfile;

  public GetUserProfileResult() { // serialization
  }

  public GetUserProfileResult(final UserProfileDetails userProfile) {
    this.userProfile = userProfile;
  }

}
