/*
 * MVP contract for the environments list. The view shows the list and every dialog, and the
 * presenter carries out deletions. When a deletion runs asynchronously, the presenter gets a
 * DeletionInProgressDialog back from the view and calls deletionComplete when it ends.
 */
package com.zaldarex.server.container.client.widget.domainadmin.contributions;

import com.google.gwt.user.client.ui.IsWidget;
import com.zaldarex.server.container.client.Hideable;
import com.zaldarex.server.container.client.event.DomainAdministrationContribution;
import com.zaldarex.server.container.shared.datamodel.EnvironmentId;

import java.util.List;

/**
 * MVP interfaces for the Environments List view.
 */
public interface IEnvironmentsList extends DomainAdministrationContribution {

	public interface IEnvironmentsListView extends IsWidget {

		void setPresenter(IEnvironmentsListPresenter presenter);

		void focus();

		void setEmptyListMessageToUnknown();

		void setEmptyListMessageToNoEnvironments();

		void setEnvironmentIds(List<EnvironmentId> environmentIds);

		void displayError(String errorMessage);

		void displayNonOverridableEnvironmentDeletionProblems(List<String> detailMessages);

		void displayOverridableEnvironmentDeletionProblems(List<String> detailMessages, EnvironmentId environmentId);
		
		DeletionInProgressDialog displayDeletionInProgressDialog(EnvironmentId environmentId);

	}

	public interface IEnvironmentsListPresenter {
		/**
		 * forceAll is false after the first confirmation and true after the user overrides the
		 * overridable problems; progressDialog is the dialog the view has shown and leaves to the
		 * presenter.
		 */
		void delete(EnvironmentId environmentId, Hideable progressDialog, boolean forceAll);

		/**
		 * Called when the user leaves the in-progress dialog before the deletion has finished.
		 */
		void cancelEnvironmentDeletionPoller();
	}

	public interface DeletionInProgressDialog {
		
		void deletionComplete();
	}
}
