/*
 * Exposes a GWT single-selection model through the project's own SingleSelectionModel interface,
 * passing every call straight to the wrapped model, which keeps all selection state and fires the
 * change events.
 */
package com.zaldarex.server.container.client;

import com.google.gwt.event.shared.GwtEvent;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.view.client.SelectionChangeEvent;

public class GwtSingleSelectionModelAdapter<T> implements SingleSelectionModel<T> {
    /**
     * This adapter keeps no copy of the selection, so changes made directly on the wrapped model
     * also show here.
     */
    private final com.google.gwt.view.client.SingleSelectionModel<T> delegate;

    public GwtSingleSelectionModelAdapter(com.google.gwt.view.client.SingleSelectionModel<T> delegate) {
        this.delegate = delegate;
    }

    @Override
    public HandlerRegistration addSelectionChangeHandler(SelectionChangeEvent.Handler handler) {
        return delegate.addSelectionChangeHandler(handler);
    }

    public boolean isSelected(T object) {
        return delegate.isSelected(object);
    }

    /**
     * In GWT's single-selection model, selecting an object replaces the earlier selection.
     */
    public void setSelected(T object, boolean selected) {
        delegate.setSelected(object, selected);
    }

    public void fireEvent(GwtEvent<?> event) {
        delegate.fireEvent(event);
    }

    public Object getKey(T item) {
        return delegate.getKey(item);
    }

    @Override
    public T getSelectedObject() {
        return delegate.getSelectedObject();
    }
}
