/*
 * Base for actions marked UserInitiatedAction, otherwise as BaseAction; the second constructor
 * hands its DomainId to the BaseAction constructor.
 */
package com.zaldarex.server.container.shared.action;

import com.zaldarex.server.container.shared.datamodel.DomainId;

import net.customware.gwt.dispatch.shared.Result;

public abstract class BaseUserAction<R extends Result> extends BaseAction<R> implements
    UserInitiatedAction<R> {

  protected BaseUserAction() {
  }

  protected BaseUserAction(final DomainId domainId) {
    super(domainId);
  }
}
