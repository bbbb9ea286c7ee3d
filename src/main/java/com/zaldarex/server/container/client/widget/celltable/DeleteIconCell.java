/*
 * Clickable image cell preset with the delete icon and localized alt text, passing clicks to the
 * given listener.
 */
package com.zaldarex.server.container.client.widget.celltable;

import com.google.gwt.core.client.GWT;
import com.google.gwt.view.client.SelectionModel;
import com.zaldarex.server.container.client.Client;
import com.zaldarex.server.container.client.nls.GHMessages;

public class DeleteIconCell<C>
        extends ClickableImageCell.ClickableImageCellWithSelectionModel<C, C> {
    private static final GHMessages ghMessages = GWT.create(GHMessages.class);

    public DeleteIconCell(ClickableCellListener<C> listener) {
        this(listener, null);
    }

    /**
     * Row and selection types are the same; with a null selection model every row renders the
     * focusable button image.
     */
    public DeleteIconCell(ClickableCellListener<C> listener, SelectionModel<C> selectionModel) {
        super(Client.getResources().delete(),
                ghMessages.deleteIconCell_deleteAltText(),
                listener,
                selectionModel);
    }
}
