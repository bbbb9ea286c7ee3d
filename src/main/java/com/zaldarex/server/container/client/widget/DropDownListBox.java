/*
 * Wraps a UiBinder-built GWT ListBox so it holds typed items, showing each as the string its
 * renderer returns and mapping the selected row index back to the item at that position. setItems
 * stores the list and rebuilds the rows, and setRenderer redraws them from the stored list.
 */
package com.zaldarex.server.container.client.widget;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.ListBox;
import com.google.gwt.user.client.ui.Widget;
import com.zaldarex.server.container.shared.utils.Function;

import java.util.List;

public class DropDownListBox<T> extends Composite {

    interface Binder extends UiBinder<Widget, DropDownListBox<?>> {}

    private static final Binder binder = GWT.create(Binder.class);

    @UiField ListBox listBox;

    private List<T> data;
    private Function<T,String> renderer;

    /**
     * With no renderer given, items are shown by String.valueOf, so a null item appears as "null".
     */
    public DropDownListBox() {
        this(new ToStringRenderer<T>());
    }

    public DropDownListBox(Function<T, String> renderer) {
        this.renderer = renderer;
        // The listBox field is only filled by createAndBindUi, so no method that touches it may
        // run before this.
        initWidget(binder.createAndBindUi(this));
    }

    /**
     * Row i shows data.get(i); the list is kept by reference, so changing it without calling
     * setItems breaks that match.
     */
    public void setItems(List<T> data) {
        this.data = data;
        listBox.clear();
        for (T datum : data) {
            listBox.addItem(renderer.apply(datum));
        }
    }

    public void setRenderer(Function<T, String> renderer) {
        this.renderer = renderer;
        if(data != null) {
            setItems(data);
        }
    }

    public T getSelectedItem() {
        int selectedIndex = listBox.getSelectedIndex();
        // Returns null when nothing is selected (index -1), no list is set, or the index is past
        // the end.
        if (data != null && selectedIndex >= 0 && selectedIndex < data.size()){
            return data.get(selectedIndex);
        }
        return null;
    }

    public void setSelectedItem(T item) {
        // indexOf matches by equals; an item that is not in the list gives -1.
        int index = data == null ? -1 : data.indexOf(item);
        listBox.setSelectedIndex(index);
    }

    public void setEnabled(boolean enabled) {
        listBox.setEnabled(enabled);
    }

    public HandlerRegistration addChangeHandler(ChangeHandler handler) {
        return listBox.addChangeHandler(handler);
    }

    public static class ToStringRenderer<T> implements Function<T,String> {
        @Override
        public String apply(T input) {
            return String.valueOf(input);
        }
    }
}
