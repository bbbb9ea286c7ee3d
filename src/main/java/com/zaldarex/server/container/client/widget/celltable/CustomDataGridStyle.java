/*
 * DataGrid style extended with class names for alternating cells, the scrollable area, the body
 * table and focused rows.
 */
package com.zaldarex.server.container.client.widget.celltable;

import com.google.gwt.user.cellview.client.DataGrid;

public interface CustomDataGridStyle extends DataGrid.Style {
    String dataGridAlternateCell();

    String dataGridStandardCell();

    String dataGridScrollableElement();

    String dataGridBodyTable();

    String dataGridFocusedRow();
}
