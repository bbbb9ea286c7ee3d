/*
 * Contract between the domain selection view and its presenter: the view takes rows and
 * selections, and the Presenter callbacks report user actions using the row indexes that addDomain
 * and addEnvironment returned.
 */
package com.zaldarex.server.vie.client.view;

import com.google.gwt.user.client.ui.AcceptsOneWidget;
import com.google.gwt.user.client.ui.IsWidget;

public interface IDomainSelectionView extends IsWidget
{	
	public void setPresenter(Presenter presenter);
	public AcceptsOneWidget getContentPanel();
	public int addDomain(String name, String description);
	public void clearEnvironments();
	public int addEnvironment(String environment);
	public void setContinueAllowed(boolean b);
	public void setDomainDescription(int row, String description);
	public void selectDomain(Integer i);
	public void selectEnvironment(Integer i);
	
	public interface Presenter {
		public void viewDashboardClicked();
		public void setDomainSelected(int row);
		/**
		 * state is true when the row becomes selected and false when it is cleared.
		 */
		public void setEnvSelected(int row, boolean state);
		public void editDomains();
	}


}
