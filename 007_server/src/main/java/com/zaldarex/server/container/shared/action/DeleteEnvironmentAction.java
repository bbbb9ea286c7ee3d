/*
 * Carries an environment id and a forceAll flag as a user action typed to DeleteEnvironmentResult;
 * the two-argument constructor sets both public fields together.
 */
package com.zaldarex.server.container.shared.action;

import com.zaldarex.server.container.shared.datamodel.EnvironmentId;

public class DeleteEnvironmentAction extends BaseUserAction<DeleteEnvironmentResult> {

	@SuppressWarnings("unused")
	DeleteEnvironmentAction() {
	}

	public EnvironmentId environmentId;
	public boolean forceAll;

	public DeleteEnvironmentAction(final EnvironmentId environmentId, final boolean forceAll) {
		this.environmentId = environmentId;
		this.forceAll = forceAll;
	}

}
