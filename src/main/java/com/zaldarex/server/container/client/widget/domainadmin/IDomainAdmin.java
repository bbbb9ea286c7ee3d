/*
 * Defines how the domain administration screen is split: the outer interface is a widget whose
 * loadDomains starts everything, the view interface exposes form, selection and contribution
 * display operations, and the presenter interface receives user actions and supplies contributions
 * and the domain data provider.
 */
package com.zaldarex.server.container.client.widget.domainadmin;

import com.google.gwt.user.client.ui.IsWidget;
import com.zaldarex.server.container.client.SingleSelectionModel;
import com.zaldarex.server.container.client.datamodel.Domain;
import com.zaldarex.server.container.client.event.DomainAdministrationContribution;
import com.zaldarex.server.container.client.event.VisibilityListener;
import com.zaldarex.server.container.client.presenter.DomainDataProvider;

import java.util.List;

public interface IDomainAdmin extends IsWidget {

	public interface IDomainAdminView extends IsWidget {

		void setPresenter(IDomainAdminPresenter presenter);

		void selectDomain(Domain domain);

		String getNewDomainTextboxValue();

		void setNewDomainTextboxValue(String string);

		void setNewDomainFormEnabled(boolean b);

		void setNewDomainLoadingVisible(boolean b);

		void setNewDomainErrors(List<String> errors);

		SingleSelectionModel<Domain> getDomainSelectionModel();

		/**
		 * In the view shown here, true selects a first contribution if the list was hidden, and
		 * false clears the contribution selection.
		 */
		void showContributions(boolean visible);

		void focusContributionPanel();

	}

	public interface IDomainAdminPresenter {

		void onRequestCreateNewDomain();

		List<DomainAdministrationContribution> getContributions();

		DomainDataProvider getDomainDataProvider();

		void addContributionVisibilityListener(VisibilityListener visibilityListener);

		void refreshDomains();

		void onKeyDown(int nativeKeyCode);
	}

	/**
	 * In DomainAdminPresenter this wires the view and starts loading, and must run before domain
	 * selection events arrive.
	 */
	void loadDomains();

}
