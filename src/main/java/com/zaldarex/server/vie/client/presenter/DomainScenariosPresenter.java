/*
 * Shows the scenarios of the current domain through a list provider that the view reads, and
 * deletes single scenarios on request. Both setDomain and a successful deletion go through
 * updateScenarios, which empties the list and, when a domain is set, fetches the list again
 * through the session's dispatcher. A progress dialog covers each deletion and is hidden whether
 * it succeeds or fails. The constructor links the view to this presenter.
 */
package com.zaldarex.server.vie.client.presenter;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.ui.Widget;
import com.google.gwt.view.client.ListDataProvider;
import com.zaldarex.server.container.client.DefaultAsyncCallback;
import com.zaldarex.server.container.client.datamodel.Domain;
import com.zaldarex.server.container.client.event.AbstractDomainAdministrationContribution;
import com.zaldarex.server.container.client.sessioncontext.IClientSessionContext;
import com.zaldarex.server.container.client.view.IViewContext;
import com.zaldarex.server.container.client.view.dialog.ProgressDialog;
import com.zaldarex.server.vie.client.nls.GHMessages;
import com.zaldarex.server.vie.client.view.domainscenarios.IDomainScenariosView;
import com.zaldarex.server.vie.shared.action.DeleteScenarioAction;
import com.zaldarex.server.vie.shared.action.DeleteScenarioResult;
import com.zaldarex.server.vie.shared.action.GetScenariosAction;
import com.zaldarex.server.vie.shared.action.GetScenariosResult;
import com.zaldarex.server.vie.shared.datamodel.ScenarioReference;
import com.zaldarex.server.vie.shared.dispatch.VieModuleCode;

import java.util.Collections;

/**
 * Domain administration tab that lists a domain's scenarios and deletes them.
 */
public class DomainScenariosPresenter extends AbstractDomainAdministrationContribution implements IDomainScenariosView.Presenter {

	/**
	 * Created once through GWT deferred binding and shared by every instance. It supplies the tab
	 * name and the deletion dialog's text.
	 */
	private final static GHMessages ghMessages = GWT.create(GHMessages.class);
	
	private final IDomainScenariosView view;
	private final IClientSessionContext clientSessionContext;
	/**
	 * Owned here and handed to the view by getDataProvider. Each reload replaces its whole list
	 * rather than editing the current one.
	 */
	private final ListDataProvider<ScenarioReference> scenarios = new ListDataProvider<ScenarioReference>();
	/**
	 * Null until setDomain runs. Only updateScenarios reads it.
	 */
	private Domain domain;

	public DomainScenariosPresenter(IDomainScenariosView view, IClientSessionContext clientSessionContext) {
		super(VieModuleCode.INSTANCE);
		this.view = view;
		this.clientSessionContext = clientSessionContext;
		view.setPresenter(this);
	}

	@Override
	public String getName() {
		return ghMessages.domainScenariosPresenter_scenarios();
	}

	@Override
	public void setDomain(Domain domain) {
		this.domain = domain;
		// Runs on every domain change, including a change to null.
		updateScenarios();
	}

	@Override
	public ListDataProvider<ScenarioReference> getDataProvider() {
		return scenarios;
	}

	@Override
	public void deleteScenario(ScenarioReference scenario) {
		final ProgressDialog dialog = new ProgressDialog(ghMessages.domainScenariosPresenter_deleteScenario());
		dialog.center();

		// The request is built from the scenario's own logical identifier, so it does not depend
		// on the current domain.
		clientSessionContext.getDispatcher().execute(new DeleteScenarioAction(scenario.getLogicalIdentifier()),
				new DefaultAsyncCallback<DeleteScenarioResult>() {

					@Override
					public void onSuccess(DeleteScenarioResult result) {
						// Hidden before the list reloads. The reload clears the list first and
						// fills it when the new response arrives.
						dialog.hide();
						updateScenarios();
					}

					@Override
					public void onFailure(Throwable caught) {
						dialog.hide();
						// The dialog is already hidden when the default failure handling runs.
						super.onFailure(caught);
					}
				});
	}
	
	/**
	 * Clears the list first so the previous domain's scenarios are not shown while the request
	 * runs. A null domain leaves the list empty.
	 */
	private void updateScenarios() {
		scenarios.setList(Collections.<ScenarioReference>emptyList());
		if (domain != null) {
			clientSessionContext.getDispatcher().execute(new GetScenariosAction(domain.getLogicalIdentifier()), new DefaultAsyncCallback<GetScenariosResult>() {

				@Override
				public void onSuccess(GetScenariosResult result) {
					// The server's list is stored as the provider's list, so later edits through
					// the provider act on that object.
					scenarios.setList(result.scenarioDetails);
					scenarios.refresh();
				}
			});
		}

	}

	@Override
	public Widget buildWidget(IClientSessionContext clientSessionContext, IViewContext viewContext) {
		return view.asWidget();
	}

	@Override
	public void focus() {
		view.focus();
	}
}
