/*
 * Names the five response delay distributions, each with the label users see; toString and
 * byDisplayName convert between a constant and its label.
 */
package com.zaldarex.server.vie.client.datamodel;

public enum ResponseDistributionName {

  FIXED("Fixed"), UNIFORM("Uniform"), GAUSSIAN("Gaussian"), AS_PUBLISHED("As published"), NO_DELAY("No delay");

  private final String displayName;

  private ResponseDistributionName(String displayName) {
    this.displayName = displayName;
  }

  public String getDisplayName() {
    return displayName;
  }
  /**
   * {@inheritDoc}
   *
   * @see java.lang.Object#toString()
   */
  @Override
  public String toString() {
    return displayName;
  }

  /**
   * Scans values() with exact, case-sensitive equals. An unknown or null name returns null.
   */
  public static ResponseDistributionName byDisplayName(String name) {
    for (ResponseDistributionName obj : values()) {
      if (obj.getDisplayName().equals(name)) {
        return obj;
      }
    }
    return null;
  }
}
