/*
 * Cell list built with the application's cell list resources. Setting a selection model through it
 * also sets the keyboard selection policy that RtcpDataGrid chooses for that model.
 */
package com.zaldarex.server.container.client.widget.celllist;

import com.google.gwt.cell.client.Cell;
import com.google.gwt.user.cellview.client.CellList;
import com.google.gwt.view.client.SelectionModel;
import com.zaldarex.server.container.client.Client;
import com.zaldarex.server.container.client.widget.celltable.RtcpDataGrid;

/**
 * Cell list in the application's style whose keyboard policy follows its selection model.
 */
public class RtcpCellList<T> extends CellList<T> {

    public RtcpCellList(final Cell<T> cell) {
        super(cell, Client.getResources().customCellListResources());
    }

    public void setSelectionModelAndKeyboardSelectionPolicy(final SelectionModel<? super T> selectionModel) {
        // Calling plain setSelectionModel instead would leave the keyboard policy unchanged.
        super.setSelectionModel(selectionModel);
        setKeyboardSelectionPolicy(RtcpDataGrid.chooseKeyboardSelectionPolicy(selectionModel));
    }
}
