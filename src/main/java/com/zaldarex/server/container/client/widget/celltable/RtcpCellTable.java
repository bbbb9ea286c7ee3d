/*
 * A CellTable whose table builder appends an extra class to each cell, chosen by a function of the
 * column index. The default constructor uses alternating odd and even column classes, and the
 * table is styled with the custom cell table resources. The nested builder adds the function's
 * result after the standard cell styles.
 */
package com.zaldarex.server.container.client.widget.celltable;

import com.google.gwt.cell.client.Cell;
import com.google.gwt.user.cellview.client.AbstractCellTable;
import com.google.gwt.user.cellview.client.CellTable;
import com.google.gwt.user.cellview.client.HasKeyboardSelectionPolicy;
import com.google.gwt.view.client.SelectionModel;
import com.zaldarex.server.container.client.Client;
import com.zaldarex.server.container.shared.utils.Function;

/**
 * A CellTable with a specific TableBuilder (internal mechanism of CellTable for rendering a table)
 * to render a table's cell with a stylesheet class, which can be calculated by a function.
 *
 * @param <T> the type of a row value
 */
public class RtcpCellTable<T> extends CellTable<T> {

    /**
     * Both names are resolved once, when the class is initialized, from the custom cell table
     * style.
     */
    public static final String ODD_STYLE_NAME = Client.getResources().customCellTableResources().cellTableStyle().cellTableAlternateCell();
    public static final String EVEN_STYLE_NAME = Client.getResources().customCellTableResources().cellTableStyle().cellTableStandardCell();

    public RtcpCellTable() {
        this(new AlternateCells(ODD_STYLE_NAME, EVEN_STYLE_NAME));
    }

    public RtcpCellTable(Function<Integer, String> classNameFunction) {
        // A page size of Integer.MAX_VALUE means rows are effectively not split into pages.
        this(Integer.MAX_VALUE, classNameFunction);
    }

    public RtcpCellTable(int pageSize, Function<Integer, String> classNameFunction) {
        super(pageSize, Client.getResources().customCellTableResources());

        // Installing the builder in the constructor means every render applies the column class
        // function.
        setTableBuilder(new RtcpCellTableBuilder<>(this, classNameFunction));
    }

    public void setSelectionModelAndKeyboardSelectionPolicy(SelectionModel<? super T> selectionModel) {
        super.setSelectionModel(selectionModel);

        // The keyboard policy comes from the data grid's shared helper, so both table types choose
        // it the same way for a given selection model.
        HasKeyboardSelectionPolicy.KeyboardSelectionPolicy policy = RtcpDataGrid.chooseKeyboardSelectionPolicy(selectionModel);
        setKeyboardSelectionPolicy(policy);
    }

    public static class RtcpCellTableBuilder<T> extends ExtendableCellTableBuilder<T> {
        private final Function<Integer, String> classNameFunction;

        public RtcpCellTableBuilder(AbstractCellTable<T> table, Function<Integer, String> classNameFunction) {
            super(table);
            this.classNameFunction = classNameFunction;
        }

        @Override
        protected StringBuilder createCellStyles(Cell.Context context, boolean isSelected, int columnCount) {
            StringBuilder stringBuilder = super.createCellStyles(context, isSelected, columnCount);

            String columnStyle = classNameFunction.apply(context.getColumn());
            // A null or empty result adds nothing; otherwise the class follows a space, so column
            // 1 with the default function gets the odd style name.
            if (columnStyle != null && !columnStyle.isEmpty()) {
                stringBuilder.append(' ');
                stringBuilder.append(columnStyle);
            }
            return stringBuilder;
        }
    }

}
