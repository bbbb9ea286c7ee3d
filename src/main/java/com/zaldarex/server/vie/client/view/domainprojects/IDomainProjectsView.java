/*
 * Contract between the domain projects view and its presenter: the presenter supplies project rows
 * and performs deletions, and the view accepts its presenter and can take focus.
 */
package com.zaldarex.server.vie.client.view.domainprojects;

import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.view.client.AbstractDataProvider;
import com.zaldarex.server.vie.client.datamodel.Project;

public interface IDomainProjectsView extends IsWidget {

	public interface Presenter {

		AbstractDataProvider<Project> getProjectsDataProvider();

		void deleteProject(Project project);

	}

	void setPresenter(Presenter presenter);

	void focus();

}
