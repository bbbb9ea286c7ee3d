/*
 * Supplies a "projects" contribution for domain administration. When a domain is set, it fetches
 * that domain's projects through the dispatcher, converts them with ProjectFactory and pushes them
 * into an async data provider that the view displays. Deleting a project sends a delete action
 * behind a progress dialog, then fetches the projects again and fires an event asking for
 * environments to be refreshed. Fetching needs a domain, so the provider ignores display range
 * requests until setDomain has been called.
 */
package com.zaldarex.server.vie.client.presenter;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.ui.Widget;
import com.google.gwt.view.client.AbstractDataProvider;
import com.google.gwt.view.client.AsyncDataProvider;
import com.google.gwt.view.client.HasData;
import com.zaldarex.server.container.client.DefaultAsyncCallback;
import com.zaldarex.server.container.client.datamodel.Domain;
import com.zaldarex.server.container.client.event.AbstractDomainAdministrationContribution;
import com.zaldarex.server.container.client.event.DomainAdministrationContribution;
import com.zaldarex.server.container.client.event.RefreshEnvironmentsRequest;
import com.zaldarex.server.container.client.sessioncontext.IClientSessionContext;
import com.zaldarex.server.container.client.view.IViewContext;
import com.zaldarex.server.container.client.view.dialog.ProgressDialog;
import com.zaldarex.server.container.shared.datamodel.DomainDetails;
import com.zaldarex.server.vie.client.datamodel.Project;
import com.zaldarex.server.vie.client.nls.GHMessages;
import com.zaldarex.server.vie.client.view.domainprojects.IDomainProjectsView;
import com.zaldarex.server.vie.shared.action.DeleteProjectAction;
import com.zaldarex.server.vie.shared.action.DeleteProjectResult;
import com.zaldarex.server.vie.shared.action.GetProjectsAction;
import com.zaldarex.server.vie.shared.action.GetProjectsResult;
import com.zaldarex.server.vie.shared.datamodel.WireProject;
import com.zaldarex.server.vie.shared.dispatch.VieModuleCode;

import java.util.List;

public class DomainProjectsPresenter extends AbstractDomainAdministrationContribution implements IDomainProjectsView.Presenter, DomainAdministrationContribution {

	private final static GHMessages ghMessages = GWT.create(GHMessages.class);

	private Domain domain;
	private final IDomainProjectsView view;
	private final IClientSessionContext clientSessionContext;
	private final ProjectFactory projectFactory;
	private final AsyncDataProvider<Project> projectsDataProvider;

	public DomainProjectsPresenter(IDomainProjectsView view, IClientSessionContext clientSessionContext, StubDefinitionFactory stubDefinitionFactory) {
		super(VieModuleCode.INSTANCE);
		this.view = view;
		this.clientSessionContext = clientSessionContext;
		domain = null;
		projectFactory = new ProjectFactory(stubDefinitionFactory);
		projectsDataProvider = new AsyncDataProvider<Project>() {
			@Override
			protected void onRangeChanged(HasData<Project> display) {
				// Range requests before a domain is chosen are ignored, because updateProjects
				// dereferences domain.
				if (domain != null) {
					updateProjects();
				}
			}

		};
		view.setPresenter(this);
	}

	@Override
	public String getName() {
		return ghMessages.domainProjectsPresenter_projects();
	}

	@Override
	public void setDomain(Domain domain) {
		this.domain = domain;
		// Sets an exact count of zero, so the display clears the previous domain's projects while
		// the new fetch is in flight.
		projectsDataProvider.updateRowCount(0, true);
		updateProjects();
	}

	@Override
	public Widget buildWidget(IClientSessionContext clientSessionContext, IViewContext viewContext) {
		return view.asWidget();
	}

	private void updateProjects() {
		// Every project of the domain is fetched whatever range the display asked for. onSuccess
		// then replaces the rows from index 0 and sets an exact count.
		GetProjectsAction action = new GetProjectsAction(domain.getLogicalIdentifier());
		clientSessionContext.getDispatcher().execute(action, new DefaultAsyncCallback<GetProjectsResult>() {

			@Override
			public void onSuccess(GetProjectsResult result) {
				List<Project> values = projectFactory.create(result.getProjects());
				projectsDataProvider.updateRowCount(values.size(), true);
				projectsDataProvider.updateRowData(0, values);
			}
		});
	}

	private void updateEnvironments() {
		clientSessionContext.getEventBus().fireEvent(new RefreshEnvironmentsRequest());
	}

	@Override
	public AbstractDataProvider<Project> getProjectsDataProvider() {
		return projectsDataProvider;
	}

	@Override
	public void deleteProject(Project project) {
		WireProject wireProject = projectFactory.toWireProject(project);

		// The dialog is hidden on both success and failure of the delete.
		final ProgressDialog dialog = new ProgressDialog("Deleting project...");
		dialog.center();

		clientSessionContext.getDispatcher().execute(new DeleteProjectAction(new DomainDetails(domain.getId(), domain.getName()), wireProject, true),
				new DefaultAsyncCallback<DeleteProjectResult>() {

					@Override
					public void onSuccess(DeleteProjectResult result) {
						// Both follow-up requests are only sent before the dialog hides; their
						// results arrive later.
						updateProjects();
						updateEnvironments();
						dialog.hide();
					}

					@Override
					public void onFailure(Throwable caught) {
						dialog.hide();
						// The dialog is closed first, then the default failure handling runs.
						super.onFailure(caught);
					}
				});
	}

	@Override
	public void focus() {
		view.focus();
	}
}
