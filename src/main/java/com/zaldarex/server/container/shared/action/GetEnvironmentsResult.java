/*
 * Returns the environment references for a GetEnvironmentsAction as a public set that is stored
 * without copying, so later changes to the caller's set show through.
 */
package com.zaldarex.server.container.shared.action;

import com.zaldarex.server.container.shared.datamodel.EnvironmentReference;

import java.util.Set;

import net.customware.gwt.dispatch.shared.Result;

public class GetEnvironmentsResult implements Result {

  public Set<EnvironmentReference> environments;

  GetEnvironmentsResult() { // serialization
  }

  public GetEnvironmentsResult(final Set<EnvironmentReference> environments) {
    this.environments = environments;
  }

}
