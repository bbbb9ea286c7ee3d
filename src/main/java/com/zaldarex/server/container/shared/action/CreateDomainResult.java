/*
 * Result of creating a domain, holding a success flag with either the created domain or failure
 * messages, depending on which constructor is used.
 */
package com.zaldarex.server.container.shared.action;

import com.zaldarex.server.container.shared.datamodel.DomainDetails;

import java.util.ArrayList;
import java.util.List;

import net.customware.gwt.dispatch.shared.Result;

public class CreateDomainResult implements Result {
  private boolean success;

  private DomainDetails domain;

  private List<String> failureMessages;

  public CreateDomainResult() {
    // Empty constructor for serialization
  }

  /**
   * Leaves failureMessages null, so getFailureMessages returns null here.
   */
  public CreateDomainResult(boolean success, DomainDetails domain) {
    this.success = success;
    this.domain = domain;
  }

  /**
   * Wraps one message in a new one-element list: (false, "x") gives getFailureMessages() == ["x"];
   * a null message becomes a null element.
   */
  public CreateDomainResult(boolean success, String failureMessage) {
    setSuccess(success);
    this.failureMessages = new ArrayList<>(1);
    failureMessages.add(failureMessage);
  }

  /**
   * Stores the list as given; domain stays null in both message constructors.
   */
  public CreateDomainResult(boolean success, List<String> failureMessages) {
    setSuccess(success);
    this.failureMessages = failureMessages;
  }

  public boolean isSuccess() {
    return success;
  }

  public void setSuccess(boolean success) {
    this.success = success;
  }

  public List<String> getFailureMessages() {
    return failureMessages;
  }

  public void setFailureMessages(List<String> failureMessages) {
    this.failureMessages = failureMessages;
  }

  public DomainDetails getDomain() {
    return domain;
  }

}
