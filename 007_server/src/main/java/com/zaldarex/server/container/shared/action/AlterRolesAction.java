package com.zaldarex.server.container.shared.action;

import com.zaldarex.server.container.shared.datamodel.User;

import java.util.Collections;
import java.util.Set;

public class AlterRolesAction extends BaseUserAction<AlterRolesResult> {
  private User user;

  private Set<String> rolesToAdd;

  private Set<String> rolesToRemove;

  AlterRolesAction() {
    // Empty constructor for serialization
  }

  /**
   * Adds roles only; the remove set becomes empty.
   */
  public AlterRolesAction(User user, Set<String> rolesToAdd) {
    this(user, rolesToAdd, null);
  }

  public AlterRolesAction(User user, Set<String> rolesToAdd, Set<String> rolesToRemove) {
    this.user = user;
    // Null sets become immutable empty sets, so the getters are non-null after a public
    // constructor, but adding to those sets throws.
    this.rolesToAdd = rolesToAdd == null ? Collections.<String> emptySet() : rolesToAdd;
    this.rolesToRemove = rolesToRemove == null ? Collections.<String> emptySet() : rolesToRemove;
  }

  public Set<String> getRolesToAdd() {
    return rolesToAdd;
  }

  public Set<String> getRolesToRemove() {
    return rolesToRemove;
  }

  public User getUser() {
    return user;
  }

}
