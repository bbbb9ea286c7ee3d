/*
 * Declares how the environment lock updates view and its presenter work together. The presenter
 * approves or rejects an unlock request for given lock details, and the enum lists the unlock
 * request states.
 */
package com.zaldarex.server.vie.client.view;

import com.zaldarex.server.container.shared.datamodel.EnvironmentLockDetails;
import com.zaldarex.server.vie.client.presenter.EnvironmentLockUpdatesPresenter;

public interface IEnvironmentLockUpdatesView {

	enum UnlockRequestState {
		LOCKED_NO_REQS, UNLOCKING, REQUESTING, SUBMITTED_APPROVAL, SUBMITTED_REJECTION;
	}

	public interface Presenter {
		void approveUnlockRequest(EnvironmentLockDetails lockDetails);
		void rejectUnlockRequest(EnvironmentLockDetails lockDetails);
	}

	void setPresenter(EnvironmentLockUpdatesPresenter presenter);
}
