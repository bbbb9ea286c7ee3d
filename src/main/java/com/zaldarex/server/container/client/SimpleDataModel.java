/*
 * Links a list data provider to a selection model and copies selection state between them, a set
 * and another model. Every helper walks only the provider's current list, so objects outside that
 * list are never read or changed.
 */
package com.zaldarex.server.container.client;

import com.google.gwt.view.client.ListDataProvider;
import com.google.gwt.view.client.SelectionModel;

import java.util.HashSet;
import java.util.Set;

/**
 * <p>
 * Pairs a {@link ListDataProvider} with a {@link SelectionModel} and offers helpers to read, set and copy the
 * selection of the items held by the data provider.
 * </p>
 */
public class SimpleDataModel<T> {
    private final ListDataProvider<T> dataProvider;
    private final SelectionModel<T> selectionModel;

    public SimpleDataModel(final ListDataProvider<T> dataProvider, final SelectionModel<T> selectionModel) {
        this.dataProvider = dataProvider;
        this.selectionModel = selectionModel;
    }

    public ListDataProvider<T> getDataProvider() {
        return dataProvider;
    }

    public SelectionModel<T> getSelectionModel() {
        return selectionModel;
    }

    /**
     * Returns a new set; objects selected in the model but absent from the list are left out.
     */
    public Set<T> getSelectedItems() {
        final Set<T> selected = new HashSet<T>();
        for (T t : dataProvider.getList()) {
            if (selectionModel.isSelected(t)) {
                selected.add(t);
            }
        }
        return selected;
    }

    /**
     * Each listed item is explicitly selected or deselected, so an item missing from toBeSelected
     * becomes deselected; entries not in the list are ignored.
     */
    public void setSelectedItems(final Set<T> toBeSelected) {
        for (T item : dataProvider.getList()) {
            final boolean selected = toBeSelected.contains(item);
            selectionModel.setSelected(item, selected);
        }
    }

    /**
     * Same as setSelectedItems, but membership is judged by the other model's isSelected.
     */
    public void replaceSelection(final SelectionModel<? super T> toBeSelected) {
        for (T item : dataProvider.getList()) {
            final boolean selected = toBeSelected.isSelected(item);
            selectionModel.setSelected(item, selected);
        }
    }

    /**
     * Reverse direction: the target's state for objects outside this list is left untouched.
     */
    public void copySelectionTo(final SelectionModel<? super T> targetSelectionModel) {
        for (T item : dataProvider.getList()) {
            final boolean selected = selectionModel.isSelected(item);
            targetSelectionModel.setSelected(item, selected);
        }
    }
}
