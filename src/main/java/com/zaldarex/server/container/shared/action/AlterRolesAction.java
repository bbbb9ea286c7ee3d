/*
 * User-initiated action naming a user and the roles to add and remove; null role sets become empty
 * sets, so the getters return non-null except after the serialization constructor.
 */
package com.zaldarex.server.container.shared.action;

import com.zaldarex.server.container.shared.datamodel.Role;
import com.zaldarex.server.container.shared.datamodel.User;

import java.util.Collections;
import java.util.Set;

public class AlterRolesAction extends BaseUserAction<AlterRolesResult> {
  private User user;

  private Set<Role> rolesToAdd;

  private Set<Role> rolesToRemove;

  AlterRolesAction() {
    // Empty constructor for serialization
  }

  public AlterRolesAction(User user, Set<Role> rolesToAdd) {
    // Add-only form: the remove set becomes empty.
    this(user, rolesToAdd, null);
  }

  public AlterRolesAction(User user, Set<Role> rolesToAdd, Set<Role> rolesToRemove) {
    this.user = user;
    // Collections.emptySet is immutable; a non-null set is kept as the caller's own instance.
    this.rolesToAdd = rolesToAdd == null ? Collections.<Role> emptySet() : rolesToAdd;
    this.rolesToRemove = rolesToRemove == null ? Collections.<Role> emptySet() : rolesToRemove;
  }

  public Set<Role> getRolesToAdd() {
    return rolesToAdd;
  }

  public Set<Role> getRolesToRemove() {
    return rolesToRemove;
  }

  public User getUser() {
    return user;
  }

}
