/*
 * Lists scenarios in a table with name, owner and environment columns plus a delete-button column,
 * and passes confirmed deletions to a callback supplied by the caller. Rows come from whatever
 * data provider is attached through setDataProvider; the widget holds no list of its own. Pressing
 * delete opens a confirmation dialog, and only its ok branch calls
 * ManageScenariosCallback.deleteScenario, so the caller does the actual removal and any refresh.
 * Until setCallback has been given a non-null callback, the delete button does nothing.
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
import com.zaldarex.server.vie.client.nls.GHMessages;
import com.zaldarex.server.vie.shared.datamodel.ScenarioReference;

public class ManageScenariosWidget extends Composite {

    private static ManageScenariosWidgetUiBinder uiBinder = GWT.create(ManageScenariosWidgetUiBinder.class);

    interface ManageScenariosWidgetUiBinder extends UiBinder<Widget, ManageScenariosWidget> { }

    /**
     * Provided to the template, so it is created here before binding. A page size of
     * Integer.MAX_VALUE keeps all scenarios on one page.
     */
    @UiField(provided=true)
    CellTable<ScenarioReference> scenariosTable = new CellTable<ScenarioReference>(Integer.MAX_VALUE, 
            Client.getResources().customCellTableResources());

    private final static GHMessages ghMessages = GWT.create(GHMessages.class);

    private ManageScenariosCallback callback;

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
                return object.environmentReference.name;
            }
        }, ghMessages.manageScenariosWidget_environment());
        
        // The command column renders a delete action with a label and an icon, and each click
        // passes that row's scenario to deleteScenario.
        final CommandColumn<ScenarioReference> deleteColumn=new CommandColumn<ScenarioReference>(new AbstractUiCommand<ScenarioReference>(ghMessages.manageScenariosWidget_delete(), Client.getResources().delete()){

            @Override
            public void execute(ScenarioReference scenario) {
                deleteScenario(scenario);
            }
            
        });
        scenariosTable.addColumn(deleteColumn);
        scenariosTable.setColumnWidth(deleteColumn, "0");
    }

    private void deleteScenario(final ScenarioReference scenario){
        // Checking the callback first means no dialog is shown at all while none is set.
        if (callback!=null){
            new ConfirmDialog(ghMessages.manageScenariosWidget_deleteScenario(), new ConfirmDialog.ResponseCallback() {          
                @Override
                public void ok() {
                    callback.deleteScenario(scenario);
                }
                
                // Cancelling does nothing, so the scenario stays untouched.
                @Override
                public void cancel() {
                    
                }
            }).center();
        }
        
        
    }
    /**
     * The provider pushes its rows into the table and keeps it updated. Each call registers the
     * table as a display of the given provider.
     */
    public void setDataProvider(AbstractDataProvider<ScenarioReference> dataProvider) {
        dataProvider.addDataDisplay(scenariosTable);
    }

    public void setCallback(ManageScenariosCallback callback) {
        this.callback = callback;

    }
    @UiChild(tagname="emptyTableWidget", limit=1)
    public void setEmptyTableWidget(Widget widget) {
        scenariosTable.setEmptyTableWidget(widget);

    }
    
    /**
     * Implemented by the widget's owner to carry out a deletion after the user confirms it.
     */
    public interface ManageScenariosCallback{
        void deleteScenario(ScenarioReference scenario);
    }

}
