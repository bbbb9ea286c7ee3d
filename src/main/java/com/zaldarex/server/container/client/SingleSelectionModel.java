package com.zaldarex.server.container.client;

import com.google.gwt.view.client.SelectionModel;

/**
 * A selection model that exposes its single selected object.
 * 
 * @param <T>
 *            the model type
 */
public interface SingleSelectionModel<T> extends SelectionModel<T> {
    /**
     * Same name as GWT's own SingleSelectionModel class, so check imports when using either.
     */
    T getSelectedObject();
}
