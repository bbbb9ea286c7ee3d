/*
 * Lists scenarios in a table with name, owner and environment columns and a delete command on each
 * row. Rows come from whatever data provider is attached through setDataProvider. Clicking delete
 * opens a confirmation dialog, and the request reaches the registered ManageScenariosCallback only
 * after the user confirms. The UiBinder template can supply a widget that the table shows when it
 * has no rows.
 */
package com.zaldarex.server.vie.client.widget;

import com.google.gwt.core.client.GWT;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiChild;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.cellview.client.CellTable;
import com.google.gwt.user.cellview.client.TextColumn;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.Widget;
import com.google.gwt.view.client.AbstractDataProvider;
import com.zaldarex.server.container.client.Client;
import com.zaldarex.server.container.client.commands.AbstractUiCommand;
import com.zaldarex.server.container.client.commands.CommandColumn;
import com.zaldarex.server.container.client.view.dialog.ConfirmDialog;
import com.zaldarex.server.vie.shared.datamodel.ScenarioReference;

public class ManageScenariosWidget extends Composite {

	private static ManageScenariosWidgetUiBinder uiBinder = GWT
			.create(ManageScenariosWidgetUiBinder.class);

	interface ManageScenariosWidgetUiBinder extends UiBinder<Widget, ManageScenariosWidget> {
	}
    @UiField(provided=true)
    CellTable<ScenarioReference> scenariosTable = new CellTable<>(Integer.MAX_VALUE, Client.getResources().customCellTableResources());

	/**
	 * Implemented by the owning view to carry out a deletion the user has confirmed.
	 */
	public interface ManageScenariosCallback {
	    void deleteScenario(ScenarioReference scenario);
	}

	private ManageScenariosCallback callback;
	
	public ManageScenariosWidget() {
		// The table is a provided field, so it already exists here, and columns can be added after
		// binding.
		initWidget(uiBinder.createAndBindUi(this));
		
	    scenariosTable.addColumn(new TextColumn<ScenarioReference>() {
            @Override
            public String getValue(ScenarioReference reference) {
                return reference.name;
            }
        }, "Scenario");

        scenariosTable.addColumn(new TextColumn<ScenarioReference>() {
            @Override
            public String getValue(ScenarioReference reference) {
                return reference.owner;
            }
        }, "Owner");
        scenariosTable.addColumn(new TextColumn<ScenarioReference>() {
            @Override
            public String getValue(ScenarioReference reference) {
                // Each reference must have a non-null environmentReference, or rendering this cell
                // throws.
                return reference.environmentReference.name;
            }
        }, "Environment");

		CommandColumn<ScenarioReference> deleteColumn = new CommandColumn<>(new AbstractUiCommand<ScenarioReference>("Delete", Client.getResources().delete()) {
            @Override
            public void execute(ScenarioReference scenario) {
                ManageScenariosWidget.this.deleteScenario(scenario);
            }
        });
        scenariosTable.addColumn(deleteColumn);
        // A width of "0" lets the delete column shrink to the width of its command cell.
        scenariosTable.setColumnWidth(deleteColumn, "0");
	}

	/**
	 * With no callback set, a delete click does nothing at all. Otherwise only ok forwards the
	 * scenario, and cancel is a no-op.
	 */
	private void deleteScenario(final ScenarioReference scenario) {
        if (callback != null) {
            new ConfirmDialog("Are you sure you want to delete this scenario?",
                    new ConfirmDialog.ResponseCallback() {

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

	public void setDataProvider(AbstractDataProvider<ScenarioReference> dataProvider) {
	    // Each call adds the table as one more display of the given provider, which then pushes
	    // its rows into the table.
	    dataProvider.addDataDisplay(scenariosTable);
	}
	
	public void setCallback(ManageScenariosCallback callback) {
        this.callback = callback;
	}
	
	/**
	 * Lets the template declare at most one emptyTableWidget child, which is passed to the table.
	 */
	@UiChild(limit=1, tagname="emptyTableWidget")
	public void setEmptyTableWidget(Widget widget) {
	    scenariosTable.setEmptyTableWidget(widget);
	}
}
