/*
 * DataGrid resources combining the default DataGrid stylesheet with a custom one, returning the
 * extended style.
 */
package com.zaldarex.server.container.client.widget.celltable;

import com.google.gwt.resources.client.ClientBundle;
import com.google.gwt.user.cellview.client.DataGrid;

public interface CustomDataGridResources extends DataGrid.Resources {
    @Override
    @ClientBundle.Source({"com/google/gwt/user/cellview/client/DataGrid.css", "customDataGridStyle.css"})
    CustomDataGridStyle dataGridStyle();
}
