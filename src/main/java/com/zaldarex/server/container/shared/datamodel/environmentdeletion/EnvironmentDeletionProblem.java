/*
 * Common type for deletion problems, each exposing a text message.
 */
package com.zaldarex.server.container.shared.datamodel.environmentdeletion;

import com.google.gwt.user.client.rpc.IsSerializable;

public interface EnvironmentDeletionProblem extends IsSerializable {

    String getMessage();

}
