package com.zaldarex.server.vie.client.view;

import com.google.gwt.user.client.ui.AcceptsOneWidget;
import com.google.gwt.user.client.ui.IsWidget;
import com.zaldarex.server.container.shared.datamodel.DomainDetails;
import com.zaldarex.server.container.shared.datamodel.EnvironmentDetails;

/**
 * Rows are identified by the index returned from addDomain and addEnvironment. The same index is
 * passed to the select methods and the presenter.
 */
public interface IDomainSelectionView extends IsWidget {
	
	void setPresenter(Presenter presenter);
	
	AcceptsOneWidget getContentPanel();

	/**
	 * Adds a domain to the view and returns the row index of the newly added domain.
	 */
	int addDomain(String name, String description);
	
	/**
	 * Environment row indices start again at 0 after this.
	 */
	void clearEnvironments();
	
	/**
	 * @return The index of the newly added row.
	 */
	int addEnvironment(DomainDetails domain, EnvironmentDetails environment);

	void setContinueAllowed(boolean enable);

    void setDomainDescription(int row, String description);
    
	void selectDomain(Integer row);

	void displayNoDomainsMessage();

    void displayNoEnvironmentsMessage();

    void selectEnvironment(Integer row);

    interface Presenter {
		void viewDashboardClicked();

		void setDomainSelected(int row);

		/**
		 * select is false when a row is deselected, including when a second click toggles it off.
		 */
		void setEnvSelected(int row, boolean select);
	}
	
}
