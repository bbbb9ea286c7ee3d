package com.zaldarex.server.container.shared.action;

import java.util.HashSet;
import java.util.Set;

import com.zaldarex.server.container.shared.datamodel.DomainId;
import com.zaldarex.server.container.shared.datamodel.Role;
import com.zaldarex.server.container.shared.datamodel.User;

/**
 * Gives each of the users exactly the roles named in the domain; no roles removes them from it.
 */
public class AlterDomainUserRolesAction extends BaseUserAction<AlterDomainUserRolesResult> {

  public Set<User> users;

  public Set<Role> roles;

  AlterDomainUserRolesAction() {
    // Empty constructor for serialization
  }

  public AlterDomainUserRolesAction(final DomainId domainId, final Set<User> users, final Set<Role> roles) {
    super(domainId);
    this.users = new HashSet<User>(users);
    this.roles = roles;
  }
}
