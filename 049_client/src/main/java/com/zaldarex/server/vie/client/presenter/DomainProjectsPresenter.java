/*
 * Supplies the "Projects" part of domain administration: it shows the selected domain's projects
 * through an asynchronous data provider and lets the user delete one. setDomain stores the domain
 * and starts a fetch, and ProjectFactory converts the dispatcher reply before it is pushed into
 * the provider as the full list. Deletion maps a row back to its wire project through the same
 * factory, and a successful delete fetches the list again.
 */
package com.zaldarex.server.vie.client.presenter;

import com.google.gwt.user.client.ui.Widget;
import com.google.gwt.view.client.AbstractDataProvider;
import com.google.gwt.view.client.AsyncDataProvider;
import com.google.gwt.view.client.HasData;
import com.zaldarex.server.container.client.DefaultAsyncCallback;
import com.zaldarex.server.container.client.datamodel.Domain;
import com.zaldarex.server.container.client.event.AbstractDomainAdministrationContribution;
import com.zaldarex.server.container.client.event.DomainAdministrationContribution;
import com.zaldarex.server.container.client.sessioncontext.IClientSessionContext;
import com.zaldarex.server.container.client.view.IViewContext;
import com.zaldarex.server.container.client.view.dialog.ProgressDialog;
import com.zaldarex.server.container.shared.datamodel.WireDomain;
import com.zaldarex.server.vie.client.datamodel.Project;
import com.zaldarex.server.vie.client.view.domainprojects.IDomainProjectsView;
import com.zaldarex.server.vie.shared.action.DeleteProjectAction;
import com.zaldarex.server.vie.shared.action.DeleteProjectResult;
import com.zaldarex.server.vie.shared.action.GetProjectsAction;
import com.zaldarex.server.vie.shared.action.GetProjectsResult;
import com.zaldarex.server.vie.shared.datamodel.WireProject;
import com.zaldarex.server.vie.shared.dispatch.VieModuleCode;

import java.util.List;

public class DomainProjectsPresenter extends
		AbstractDomainAdministrationContribution implements IDomainProjectsView.Presenter, DomainAdministrationContribution {

	/**
	 * Null until setDomain runs; fetching and deleting both read its id and name.
	 */
	private Domain domain;
	private final IDomainProjectsView view;
	private final IClientSessionContext clientSessionContext;
	private final ProjectFactory projectFactory;

	private final AsyncDataProvider<Project> projectsDataProvider;

	public DomainProjectsPresenter(
			IDomainProjectsView view,
			IClientSessionContext clientSessionContext,
			StubDefinitionFactory stubDefinitionFactory) {
		super(VieModuleCode.INSTANCE, clientSessionContext);
		this.view = view;
		this.clientSessionContext = clientSessionContext;

		domain = null;

		// Fetching and deleting must share this factory, because deleteProject relies on the
		// reverse mapping recorded when projects were created.
		projectFactory = new ProjectFactory(stubDefinitionFactory);

		projectsDataProvider = new AsyncDataProvider<Project>() {
			@Override
			protected void onRangeChanged(HasData<Project> display) {
				// Displays can request ranges before any domain is chosen, and this guard keeps a
				// request from being built from a null domain.
				if (domain != null) {
					updateProjects();
				}
			}
		};

		// Registered last, after the data provider exists, so the view can ask for the provider
		// straight away.
		view.setPresenter(this);
	}

	@Override
	public String getName() {
		return "Projects";
	}

	@Override
	public void setDomain(Domain domain) {
		this.domain = domain;
		// Sets the count to zero, marked exact, so the display empties while the new domain's
		// projects load.
		projectsDataProvider.updateRowCount(0, true);
		updateProjects();
	}

	@Override
	public Widget buildWidget(IClientSessionContext clientSessionContext,
			IViewContext viewContext) {
		return view.asWidget();
	}

	private void updateProjects() {
		GetProjectsAction action = new GetProjectsAction(new WireDomain(
				domain.getId(), domain.getName()));
		clientSessionContext.getDispatcher().execute(action,
				new DefaultAsyncCallback<GetProjectsResult>() {
					@Override
					public void onSuccess(GetProjectsResult result) {
						List<Project> values = projectFactory.create(result
								.getProjects());
						// The whole list is pushed from index 0 whatever range the display asked
						// for, with the count marked exact.
						projectsDataProvider.updateRowCount(values.size(), true);
						projectsDataProvider.updateRowData(0, values);
					}
				});
	}

	@Override
	public AbstractDataProvider<Project> getProjectsDataProvider() {
		return projectsDataProvider;
	}

	@Override
	public void deleteProject(final Project project) {
		WireProject wireProject = projectFactory.toWireProject(project);
		final ProgressDialog dialog = new ProgressDialog();
		// Hidden in both callbacks, so the dialog does not stay open once the request completes.
		dialog.center();
		clientSessionContext.getDispatcher().execute(
				new DeleteProjectAction(new WireDomain(domain.getId(), domain
						.getName()), wireProject),
				new DefaultAsyncCallback<DeleteProjectResult>() {
					@Override
					public void onSuccess(DeleteProjectResult result) {
						// The refetch is asynchronous, so the dialog closes right after it is sent
						// and before the refreshed list arrives.
						updateProjects();
						dialog.hide();
					}

					@Override
					public void onFailure(Throwable caught) {
						dialog.hide();
						// The dialog is hidden first, then the default failure handling runs.
						super.onFailure(caught);
					}
				});
	}
}
