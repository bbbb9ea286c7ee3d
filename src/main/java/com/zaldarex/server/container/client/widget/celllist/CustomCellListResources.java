package com.zaldarex.server.container.client.widget.celllist;

import com.google.gwt.user.cellview.client.CellList;

/**
 * Cell list resources of the application; the style is GWT's own.
 */
public interface CustomCellListResources extends CellList.Resources {
    @Override
    @Source(CellList.Style.DEFAULT_CSS)
    CellList.Style cellListStyle();
}
