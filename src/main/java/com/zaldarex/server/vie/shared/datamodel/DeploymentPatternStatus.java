/*
 * Ranks severity by declaration order, SUCCESS below WARNING below ERROR, compared by ordinal.
 */
package com.zaldarex.server.vie.shared.datamodel;

public enum DeploymentPatternStatus {
  SUCCESS, WARNING, ERROR;

  public boolean isMoreSevereThan(final DeploymentPatternStatus status) {
    return this.ordinal() > status.ordinal();
  }

  public boolean isSuccess() {
    return this == SUCCESS;
  }
}
