/*
 * Cell list whose rows show a checkbox followed by the item's rendered HTML, both drawn from one
 * composite cell. The checkbox only mirrors the multi-selection model. A click on it changes the
 * selection through the checkbox event manager, not through a field updater, and the row is then
 * redrawn from the model.
 */
package com.zaldarex.server.container.client.widget.celllist;

import com.google.gwt.cell.client.AbstractCell;
import com.google.gwt.cell.client.Cell;
import com.google.gwt.cell.client.CheckboxCell;
import com.google.gwt.cell.client.CompositeCell;
import com.google.gwt.cell.client.FieldUpdater;
import com.google.gwt.cell.client.HasCell;
import com.google.gwt.safehtml.shared.SafeHtmlBuilder;
import com.google.gwt.text.shared.SafeHtmlRenderer;
import com.google.gwt.view.client.DefaultSelectionEventManager;
import com.google.gwt.view.client.MultiSelectionModel;

import java.util.Arrays;
import java.util.List;

/**
 * List of items, each with a checkbox that shows and changes whether it is selected.
 */
public class CheckboxList<T> extends RtcpCellList<T> {

    public CheckboxList(final SafeHtmlRenderer<T> renderer, final MultiSelectionModel<T> selectionModel) {
        super(createCell(renderer, selectionModel));
        // The checkbox manager toggles an item's selection when its checkbox is clicked, so the
        // shared model is the only place the checked state is stored.
        setSelectionModel(selectionModel, DefaultSelectionEventManager.<T> createCheckboxManager());
    }

    private static <T> Cell<T> createCell(final SafeHtmlRenderer<T> renderer, final MultiSelectionModel<T> selectionModel) {
        final HasCell<T, Boolean> checkbox = new HasCell<T, Boolean>() {
            // Depends on selection, so it is redrawn when the selection changes. It does not
            // handle selection itself and leaves that to the event manager.
            private final CheckboxCell cell = new CheckboxCell(true, false);

            @Override
            public Cell<Boolean> getCell() {
                return cell;
            }

            @Override
            public FieldUpdater<T, Boolean> getFieldUpdater() {
                // No updater: changes to the checkbox are not written back through this column.
                return null;
            }

            @Override
            public Boolean getValue(final T object) {
                return selectionModel.isSelected(object);
            }
        };
        final HasCell<T, T> label = new HasCell<T, T>() {
            private final Cell<T> cell = new AbstractCell<T>() {
                @Override
                public void render(final Context context, final T value, final SafeHtmlBuilder sb) {
                    // A null row renders nothing instead of being passed to the renderer.
                    if (value != null) {
                        sb.append(renderer.render(value));
                    }
                }
            };

            @Override
            public Cell<T> getCell() {
                return cell;
            }

            @Override
            public FieldUpdater<T, T> getFieldUpdater() {
                return null;
            }

            @Override
            public T getValue(final T object) {
                return object;
            }
        };
        // The list order is the order within the row: checkbox first, then label.
        final List<HasCell<T, ?>> cells = Arrays.<HasCell<T, ?>> asList(checkbox, label);
        return new CompositeCell<T>(cells);
    }
}
