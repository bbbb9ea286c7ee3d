package com.zaldarex.server.vie.client.view;

import com.google.gwt.user.client.ui.AcceptsOneWidget;
import com.google.gwt.user.client.ui.IsWidget;
import com.zaldarex.server.container.shared.datamodel.DomainDetails;
import com.zaldarex.server.container.shared.datamodel.EnvironmentDetails;

public interface IDomainSelectionView extends IsWidget{


	/**
	 * Callbacks from the view; indices are the row numbers returned by addDomain and
	 * addEnvironment.
	 */
	public interface Presenter {


		/**
		 * Event sent from the domain selection view when the
		 * user chooses the continue button.
		 */
		public void viewDashboardClicked();
						
		/**
		 * Event sent from the domain selection view when the
		 * user chooses a different domain.
		 * 
		 * @param index The selected domain index.
		 */
		public void setDomainSelected(int index);
		
		/**
		 * Event sent from the domain selection view when the
		 * user chooses a different environment.
		 * 
		 * @param index The selected environment index.
		 */
		public void setEnvSelected(int index, boolean selected);
		
		
		/**
		 * Callback from the View to request domain and environments updates.
		 */
		public void editDomains();
		
	}

	
	/**
	 * Set the presenter
	 */
	void setPresenter(Presenter presenter);


	/**
	 * Return the widget acting as the content panel for
	 * this view.
	 */
	AcceptsOneWidget getContentPanel();


	/**
	 * @return	the row number added to.
	 */
	int addDomain(String domainName, String domainDescription);


	/**
	 * Removes every environment row, so indices returned by addEnvironment start again at 0.
	 */
	void clearEnvironments();


	/**
	 * @return	the row number added to.
	 */
	int addEnvironment(DomainDetails domain, EnvironmentDetails environment);


	/**
	 * Highlights the row without calling back the presenter.
	 */
	void selectEnvironment(Integer row);

	/**
	 * Enables or disables the continue button.
	 */
	void setContinueAllowed(boolean allowed);
	
	/**
	 * The index must be a row returned by addDomain.
	 */
	void setDomainDescription(int index, String description);
	
	/**
	 * Each of these display methods is undone by the next addDomain or addEnvironment call.
	 */
	void displayNoDomainsMessage();
	
	void displayNoEnvironmentsMessage();
	
	/**
	 * Set the selected Domain in the View.
	 * 
	 * @param index The index of the domain to select.
	 */
	public void selectDomain(Integer index);


}
