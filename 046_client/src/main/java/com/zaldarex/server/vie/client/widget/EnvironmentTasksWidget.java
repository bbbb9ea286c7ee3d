/*
 * Shows a list of environment tasks under a heading that says whether any are associated. The
 * constructor builds the cell list before binding the UI template. setEnvironmentTasks then fills
 * the list and picks the heading text.
 */
package com.zaldarex.server.vie.client.widget;

import com.google.gwt.core.client.GWT;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.cellview.client.CellList;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Widget;
import com.zaldarex.server.container.client.Client;
import com.zaldarex.server.vie.client.datamodel.EnvironmentTask;
import com.zaldarex.server.vie.client.nls.GHMessages;
import com.zaldarex.server.vie.client.view.dialog.EnvironmentTaskNameCell;

import java.util.List;

public class EnvironmentTasksWidget extends Composite{

    private static EnvironmentTasksWidgetUiBinder uiBinder = GWT.create(EnvironmentTasksWidgetUiBinder.class);

    private final static GHMessages ghMessages = GWT.create(GHMessages.class);

    interface EnvironmentTasksWidgetUiBinder extends UiBinder<Widget, EnvironmentTasksWidget> {
    }

    @UiField
    Label listHeading;
    
    /**
     * Provided to the template rather than created by it, so the constructor must build it before
     * createAndBindUi runs.
     */
    @UiField(provided=true)
    CellList<EnvironmentTask> environmentTasksList;

    public EnvironmentTasksWidget() {
    	this.environmentTasksList=new CellList<EnvironmentTask>(new EnvironmentTaskNameCell(), Client.getResources().customCellListResources());
    	// A page size of Integer.MAX_VALUE keeps every task on one page; a list of 40 tasks is not
    	// cut off at the default page size.
    	this.environmentTasksList.setPageSize(Integer.MAX_VALUE); 
        initWidget(uiBinder.createAndBindUi(this));
    }

    public void setEnvironmentTasks(List<EnvironmentTask> environmentTasks) {
        // A null list leaves the rows already displayed unchanged, while the heading below still
        // switches to the "none associated" text.
        if (environmentTasks != null) {
            environmentTasksList.setRowData(environmentTasks);
         }   
        if (environmentTasks!=null && !environmentTasks.isEmpty()){     
        	listHeading.setText(ghMessages.environmentTasksWidget_environmentTasksAssociated());
        }else{
        	listHeading.setText(ghMessages.environmentTasksWidget_noEnvironmentTasksAssociated());
        }
    }
}
