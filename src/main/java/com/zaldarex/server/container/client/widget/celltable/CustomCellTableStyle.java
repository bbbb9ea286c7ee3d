/*
 * CellTable style extended with class names for alternate and standard cells.
 */
package com.zaldarex.server.container.client.widget.celltable;

import com.google.gwt.user.cellview.client.CellTable;

public interface CustomCellTableStyle extends CellTable.Style {
    String cellTableAlternateCell();

    String cellTableStandardCell();
}
