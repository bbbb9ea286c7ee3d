/*
 * Hands the client everything it needs at start-up in one object. The public constructor copies
 * nine values into fields, and each getter returns its field unchanged. There are no setters, but
 * the map and list are stored by reference, so later changes the caller makes to them show through
 * getPermissions and getDomains.
 */
package com.zaldarex.server.container.shared.action;

import java.util.List;
import java.util.Map;
import java.util.Set;

import com.zaldarex.server.container.shared.datamodel.ClientInitialisationDetails;
import com.zaldarex.server.container.shared.datamodel.DomainId;
import com.zaldarex.server.container.shared.datamodel.DomainReference;
import com.zaldarex.server.container.shared.datamodel.Permission;
import com.zaldarex.server.container.shared.datamodel.User;
import com.zaldarex.server.container.shared.datamodel.UserProfileDetails;

import net.customware.gwt.dispatch.shared.Result;

/**
 * Bundles what the client needs to start from one call. All values are stored as given, so any
 * object field may be null.
 */
public class CheckServerSettingsResult implements Result {
  /**
   * ok and securityEnabled are independent flags; one being false says nothing about the other.
   */
  private boolean ok;

  private ClientInitialisationDetails clientInitialisationDetails;

  private User user;

  private UserProfileDetails userProfile;

  private boolean securityEnabled;

  /**
   * Maps each domain id to that user's permission set there, so lookups depend on DomainId's
   * equals and hashCode.
   */
  private Map<DomainId, Set<Permission>> permissions;

  private List<DomainReference> domains;

  /**
   * Held apart from domains; nothing here checks that it is one of the listed references.
   */
  private DomainReference initialDomainSelection;

  private String helpUrl;

  /**
   * Leaves both booleans false and every object field null until deserialization fills them.
   */
  CheckServerSettingsResult() {
    // Empty constructor for serialization
  }

  /**
   * ok and securityEnabled are both boolean, so swapping those arguments still compiles and
   * silently inverts both flags.
   */
  public CheckServerSettingsResult(boolean ok, ClientInitialisationDetails clientInitialisationDetails, User user,
      UserProfileDetails userProfile, boolean securityEnabled, Map<DomainId, Set<Permission>> permissions,
      List<DomainReference> domains, DomainReference initialDomainSelection, String helpUrl) {
    this.ok = ok;
    this.clientInitialisationDetails = clientInitialisationDetails;
    this.user = user;
    this.userProfile = userProfile;
    this.securityEnabled = securityEnabled;
    this.permissions = permissions;
    this.domains = domains;
    this.initialDomainSelection = initialDomainSelection;
    this.helpUrl = helpUrl;
  }

  public boolean isOk() {
    return ok;
  }

  public ClientInitialisationDetails getClientInitialisationDetails() {
    return clientInitialisationDetails;
  }

  public User getUser() {
    return user;
  }

  public UserProfileDetails getUserProfile() {
    return userProfile;
  }

  public boolean isSecurityEnabled() {
    return securityEnabled;
  }

  public Map<DomainId, Set<Permission>> getPermissions() {
    return permissions;
  }

  public List<DomainReference> getDomains() {
    return domains;
  }

  public DomainReference getInitialDomainSelection() {
    return initialDomainSelection;
  }

  public String getHelpUrl() {
    return helpUrl;
  }

}
