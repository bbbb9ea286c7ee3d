/*
 * Shows a read-only list of environment tasks under a heading that says whether any tasks are
 * associated with the stub. Callers pass the task list to setEnvironmentTasks, which refills the
 * list and rewrites the heading.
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
import com.zaldarex.server.vie.client.view.dialog.EnvironmentTaskNameCell;

import java.util.List;

public class EnvironmentTasksWidget extends Composite {

	private static EnvironmentTasksWidgetUiBinder uiBinder = GWT
			.create(EnvironmentTasksWidgetUiBinder.class);

	interface EnvironmentTasksWidgetUiBinder extends UiBinder<Widget, EnvironmentTasksWidget> {
	}

    @UiField Label listHeading;
    /**
     * provided=true makes UiBinder use this instance, built with the task-name cell and the
     * client's custom list styles, instead of creating its own.
     */
    @UiField(provided=true) CellList<EnvironmentTask> environmentTasksList = new CellList<>(new EnvironmentTaskNameCell(), Client.getResources().customCellListResources());

	public EnvironmentTasksWidget() {
		// An unbounded page size keeps every task on one page, so the list never pages.
		environmentTasksList.setPageSize(Integer.MAX_VALUE);
		
		initWidget(uiBinder.createAndBindUi(this));
	}
	
	public void setEnvironmentTasks(List<EnvironmentTask> environmentTasks) {
	    // A null list leaves the previously shown rows in place, and only the heading changes.
	    if (environmentTasks != null) {
	        environmentTasksList.setRowData(environmentTasks);
	    }
	    // Null and empty lists both get the "No Environment Tasks" heading.
	    if (environmentTasks != null && !environmentTasks.isEmpty()) {
	        listHeading.setText("Environment Tasks associated with this stub:");
	    } else {
            listHeading.setText("No Environment Tasks are associated with this stub");
	    }
	}
}
