/*
 * Result of a domain alteration that starts out not altered and is then marked through its
 * setters; it also carries the domain and a separate database-details-in-use flag.
 */
package com.zaldarex.server.container.shared.action;

import com.zaldarex.server.container.shared.datamodel.DomainDetails;

import java.util.ArrayList;
import java.util.List;

import net.customware.gwt.dispatch.shared.Result;

public class AlterDomainResult implements Result {
  private boolean domainAltered;

  private List<String> changeFailureMessages;

  private DomainDetails domain;

  private boolean databaseDetailsInUse;

  AlterDomainResult() {
    // Empty constructor for serialization
  }

  /**
   * Starts with an empty failure list and domainAltered false, so a result reads as unaltered
   * until setDomainAltered is called.
   */
  public AlterDomainResult(DomainDetails domain) {
    this.domain = domain;
    this.changeFailureMessages = new ArrayList<>(0);
  }

  public DomainDetails getDomain() {
    return domain;
  }

  public boolean isDomainAltered() {
    return domainAltered;
  }

  public void setDomainAltered() {
    this.domainAltered = true;
  }

  /**
   * Replaces the failure list with the given one, null included, and clears the altered flag.
   */
  public void setDomainNotAltered(List<String> messages) {
    this.changeFailureMessages = messages;
    this.domainAltered = false;
  }

  public List<String> getFailureMessages() {
    return changeFailureMessages;
  }

  public boolean isDatabaseDetailsInUse() {
    return databaseDetailsInUse;
  }

  public void setDatabaseDetailsInUse(boolean databaseDetailsInUse) {
    this.databaseDetailsInUse = databaseDetailsInUse;
  }

}
