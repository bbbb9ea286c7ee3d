package com.zaldarex.server.vie.client.view.dialog;

import com.zaldarex.server.vie.shared.datamodel.StubDeploymentDescriptorGroup;

/**
 * Receives the dialog's choices once a stub version and at least one agent are selected.
 */
public interface StartStubDialogCallback {

	/**
	 * For database rows the configuration has no input tags or behaviour parameters and a null log
	 * level.
	 */
	void startStubs(StubDeploymentDescriptorGroup deploymentGroup);

}
