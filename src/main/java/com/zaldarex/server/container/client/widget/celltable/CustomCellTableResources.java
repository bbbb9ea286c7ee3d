/*
 * Cell table resources whose style loads the default CellTable stylesheet plus a custom one,
 * exposing the extra style names.
 */
package com.zaldarex.server.container.client.widget.celltable;

import com.google.gwt.resources.client.ClientBundle;
import com.google.gwt.user.cellview.client.CellTable;

public interface CustomCellTableResources extends CellTable.Resources {
    @Override
    @ClientBundle.Source({"com/google/gwt/user/cellview/client/CellTable.css", "customCellTableStyle.css"})
    CustomCellTableStyle cellTableStyle();
}
