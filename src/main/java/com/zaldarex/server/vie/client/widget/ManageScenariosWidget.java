/*
 * Shows scenarios in a grid with columns for name, owner and environment name, a delete button per
 * row and a spacer column for the scroll bar. Rows come from whichever data provider is attached
 * through setDataProvider. Clicking delete opens a confirmation dialog and, on confirmation,
 * passes the scenario to the callback set through setCallback. Without a callback, delete does
 * nothing.
 */
package com.zaldarex.server.vie.client.widget;

import com.google.gwt.core.client.GWT;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiChild;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.cellview.client.TextColumn;
import com.google.gwt.user.client.ui.ResizeComposite;
import com.google.gwt.user.client.ui.Widget;
import com.google.gwt.view.client.AbstractDataProvider;
import com.zaldarex.server.container.client.Client;
import com.zaldarex.server.container.client.commands.AbstractUiCommand;
import com.zaldarex.server.container.client.commands.CommandColumn;
import com.zaldarex.server.container.client.view.dialog.ConfirmDialog;
import com.zaldarex.server.container.client.widget.ScrollBarPlaceholderColumn;
import com.zaldarex.server.container.client.widget.celltable.RtcpDataGrid;
import com.zaldarex.server.vie.client.nls.GHMessages;
import com.zaldarex.server.vie.shared.datamodel.ScenarioReference;

public class ManageScenariosWidget extends ResizeComposite {

	private static ManageScenariosWidgetUiBinder uiBinder = GWT.create(ManageScenariosWidgetUiBinder.class);

	interface ManageScenariosWidgetUiBinder extends UiBinder<Widget, ManageScenariosWidget> {
	}

	@UiField(provided = true)
	RtcpDataGrid<ScenarioReference> scenariosTable = new RtcpDataGrid<ScenarioReference>();

	private static final GHMessages ghMessages = GWT.create(GHMessages.class);

	/**
	 * Implemented by the owner of the widget to carry out deletions after the user has confirmed
	 * them.
	 */
	public interface ManageScenariosCallback {

		/**
		 * Delete a scenario.
		 * 
		 * @param scenario
		 *            the scenario
		 */
		void deleteScenario(ScenarioReference scenario);

	}

	/**
	 * Null until setCallback is called. While it is null, delete clicks show no dialog.
	 */
	private ManageScenariosCallback callback;

	/**
	 * Default constructor that initializes and binds the composite and
	 * generates the scenarios table.
	 */
	public ManageScenariosWidget() {
		initWidget(uiBinder.createAndBindUi(this));

		scenariosTable.addColumn(new TextColumn<ScenarioReference>() {
			@Override
			public String getValue(ScenarioReference object) {
				return object.name;
			}
		}, ghMessages.manageScenariosWidget_scenario());
		scenariosTable.addColumn(new TextColumn<ScenarioReference>() {
			@Override
			public String getValue(ScenarioReference object) {
				return object.owner;
			}
		}, ghMessages.manageScenariosWidget_owner());
		scenariosTable.addColumn(new TextColumn<ScenarioReference>() {
			@Override
			public String getValue(ScenarioReference object) {
				// Reads the name through the scenario's environment reference, so each row needs
				// that reference set.
				return object.environmentReference.name;
			}
		}, ghMessages.manageScenariosWidget_environment());
		CommandColumn<ScenarioReference> deleteColumn = new CommandColumn<ScenarioReference>(
				new AbstractUiCommand<ScenarioReference>(ghMessages.manageScenariosWidget_delete(),
						Client.getResources().delete()) {
					@Override
					public void execute(ScenarioReference scenario) {
						deleteScenario(scenario);
					}
				});
		scenariosTable.addColumn(deleteColumn);
		scenariosTable.addColumn(new ScrollBarPlaceholderColumn());
	}

	private void deleteScenario(final ScenarioReference scenario) {
		// The callback is checked before the dialog opens. The scenario is captured, so the
		// confirmed action deletes the row that was clicked.
		if (callback != null) {
			new ConfirmDialog(ghMessages.manageScenariosWidget_deleteScenario(), new ConfirmDialog.ResponseCallback() {
				@Override
				public void ok() {
					callback.deleteScenario(scenario);
				}

				@Override
				public void cancel() {

				}
			}).center();
		}
	}

	/**
	 * Adds this scenario widget to a data provider, which will trigger "pushing" the
	 * data into our local table.
	 * 
	 * @param dataProvider
	 *            a data provider for some scenarios, not <code>null</code>
	 */
	public void setDataProvider(final AbstractDataProvider<ScenarioReference> dataProvider) {
		// Connect the table to the data provider.
		dataProvider.addDataDisplay(scenariosTable);
	}

	/**
	 * Sets the callback for the scenario widget.
	 * 
	 * @param callback
	 *            the {@link ManageScenariosCallback}
	 */
	public void setCallback(ManageScenariosCallback callback) {
		this.callback = callback;
	}

	/**
	 * Lets the UiBinder template supply, as a single child element, the widget shown when the grid
	 * has no rows.
	 */
	@UiChild(tagname = "emptyTableWidget", limit = 1)
	public void setEmptyTableWidget(final Widget widget) {
		scenariosTable.setEmptyTableWidget(widget);
	}

	public void focus() {
		scenariosTable.setFocus(true);
	}
}
