/*
 * Lists the environment tasks linked to an item, one name per row, under a heading that says
 * whether any tasks are associated. setEnvironmentTasks both fills the list and picks the heading.
 */
package com.zaldarex.server.vie.client.widget;

import com.google.gwt.core.client.GWT;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Widget;
import com.zaldarex.server.container.client.widget.celllist.RtcpCellList;
import com.zaldarex.server.vie.client.datamodel.EnvironmentTask;
import com.zaldarex.server.vie.client.nls.GHMessages;
import com.zaldarex.server.vie.client.view.dialog.EnvironmentTaskNameCell;

import java.util.List;

public class EnvironmentTasksWidget extends Composite {

    private static EnvironmentTasksWidgetUiBinder uiBinder = GWT.create(EnvironmentTasksWidgetUiBinder.class);

    interface EnvironmentTasksWidgetUiBinder extends UiBinder<Widget, EnvironmentTasksWidget> {
    }

    private static final GHMessages ghMessages = GWT.create(GHMessages.class);

    @UiField
    Label listHeading;

    @UiField(provided = true)
    RtcpCellList<EnvironmentTask> environmentTasksList = new RtcpCellList<EnvironmentTask>(new EnvironmentTaskNameCell());

    public EnvironmentTasksWidget() {
        initWidget(uiBinder.createAndBindUi(this));
    }

    public void setEnvironmentTasks(List<EnvironmentTask> environmentTasks) {
        // A null argument leaves the rows already shown in place and only switches the heading to
        // the no-tasks text. An empty list clears the rows.
        if (environmentTasks != null) {
            environmentTasksList.setRowData(environmentTasks);
        }
        if (environmentTasks == null || environmentTasks.isEmpty()) {
            listHeading.setText(ghMessages.environmentTasksWidget_noEnvironmentTasksAssociated());
        }
        else {
            listHeading.setText(ghMessages.environmentTasksWidget_environmentTasksAssociated());
        }
    }
}
