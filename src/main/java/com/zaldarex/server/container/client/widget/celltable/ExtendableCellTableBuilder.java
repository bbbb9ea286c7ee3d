/*
 * Builds each table row as a tr carrying even/odd, selected and row-style classes, then one td per
 * column holding a div that the column's cell renders into. Each td's classes come from
 * createCellStyles, which subclasses may extend, followed by the column's own cell style names.
 * Style names are read once from the table's resources in the constructor. All names except the
 * even/odd row names and the base cell name carry a leading space, so they can be appended
 * directly.
 */
package com.zaldarex.server.container.client.widget.celltable;

import com.google.gwt.cell.client.Cell;
import com.google.gwt.dom.builder.shared.DivBuilder;
import com.google.gwt.dom.builder.shared.TableCellBuilder;
import com.google.gwt.dom.builder.shared.TableRowBuilder;
import com.google.gwt.dom.client.Style.OutlineStyle;
import com.google.gwt.user.cellview.client.AbstractCellTable;
import com.google.gwt.user.cellview.client.AbstractCellTableBuilder;
import com.google.gwt.user.cellview.client.Column;
import com.google.gwt.user.cellview.client.RowStyles;
import com.google.gwt.user.client.ui.HasHorizontalAlignment.HorizontalAlignmentConstant;
import com.google.gwt.user.client.ui.HasVerticalAlignment.VerticalAlignmentConstant;
import com.google.gwt.view.client.SelectionModel;

/**
 * Builds rows as GWT's default cell table builder does, with the class names of each cell made in
 * createCellStyles, which subclasses extend.
 */
public class ExtendableCellTableBuilder<T> extends AbstractCellTableBuilder<T> {

    private final String evenRowStyle;
    private final String oddRowStyle;
    private final String selectedRowStyle;
    private final String cellStyle;
    private final String evenCellStyle;
    private final String oddCellStyle;
    private final String firstColumnStyle;
    private final String lastColumnStyle;
    private final String selectedCellStyle;

    public ExtendableCellTableBuilder(final AbstractCellTable<T> cellTable) {
        super(cellTable);
        final AbstractCellTable.Style style = cellTable.getResources().style();
        evenRowStyle = style.evenRow();
        oddRowStyle = style.oddRow();
        // The leading space lets this follow the even or odd row class with no separator check.
        selectedRowStyle = " " + style.selectedRow();
        cellStyle = style.cell();
        evenCellStyle = " " + style.evenRowCell();
        oddCellStyle = " " + style.oddRowCell();
        firstColumnStyle = " " + style.firstColumn();
        lastColumnStyle = " " + style.lastColumn();
        selectedCellStyle = " " + style.selectedRowCell();
    }

    @Override
    protected void buildRowImpl(final T rowValue, final int absRowIndex) {
        final SelectionModel<? super T> selectionModel = cellTable.getSelectionModel();
        // A table with no selection model, or a null row, counts as unselected.
        final boolean isSelected = selectionModel != null && rowValue != null && selectionModel.isSelected(rowValue);
        // Parity comes from the absolute row index, so striping continues across pages: row 11 is
        // odd on any page.
        final boolean isEven = absRowIndex % 2 == 0;
        final StringBuilder trClasses = new StringBuilder(isEven ? evenRowStyle : oddRowStyle);
        if (isSelected) {
            trClasses.append(selectedRowStyle);
        }
        final RowStyles<T> rowStyles = cellTable.getRowStyles();
        if (rowStyles != null) {
            // Classes from the table's RowStyles, if set, are appended after a space. A null
            // result adds nothing.
            final String extraRowStyles = rowStyles.getStyleNames(rowValue, absRowIndex);
            if (extraRowStyles != null) {
                trClasses.append(' ').append(extraRowStyles);
            }
        }
        final TableRowBuilder tr = startRow(rowValue);
        tr.className(trClasses.toString());

        final int columnCount = cellTable.getColumnCount();
        for (int curColumn = 0; curColumn < columnCount; curColumn++) {
            final Column<T, ?> column = cellTable.getColumn(curColumn);
            // The context carries the absolute row index, the column and the row's key. Both
            // createCellStyles and the cell use it.
            final Cell.Context context = new Cell.Context(absRowIndex, curColumn, cellTable.getValueKey(rowValue));
            // The standard classes come first, then the column's own classes, if any.
            final StringBuilder tdClasses = createCellStyles(context, isSelected, columnCount);
            final String cellStyles = column.getCellStyleNames(context, rowValue);
            if (cellStyles != null) {
                tdClasses.append(' ').append(cellStyles);
            }
            final HorizontalAlignmentConstant hAlign = column.getHorizontalAlignment();
            final VerticalAlignmentConstant vAlign = column.getVerticalAlignment();
            final TableCellBuilder td = tr.startTD();
            td.className(tdClasses.toString());
            if (hAlign != null) {
                td.align(hAlign.getTextAlignString());
            }
            if (vAlign != null) {
                td.vAlign(vAlign.getVerticalAlignString());
            }
            final DivBuilder div = td.startDiv();
            // The inner div gets no outline, so no focus outline is drawn around it.
            div.style().outlineStyle(OutlineStyle.NONE).endStyle();
            // Draws the column's cell for this row into the div.
            renderCell(div, context, column, rowValue);
            div.endDiv();
            td.endTD();
        }
        tr.endTR();
    }

    /**
     * The standard classes of a cell: cell, even/odd, first/last column and selected.
     */
    protected StringBuilder createCellStyles(final Cell.Context context, final boolean isSelected, final int columnCount) {
        final StringBuilder tdClasses = new StringBuilder(cellStyle);
        // Uses the context's row index, so a cell's even/odd class matches its row's.
        tdClasses.append(context.getIndex() % 2 == 0 ? evenCellStyle : oddCellStyle);
        if (context.getColumn() == 0) {
            tdClasses.append(firstColumnStyle);
        }
        if (isSelected) {
            tdClasses.append(selectedCellStyle);
        }
        // In a one-column table the single cell gets both the first-column and last-column
        // classes.
        if (context.getColumn() == columnCount - 1) {
            tdClasses.append(lastColumnStyle);
        }
        return tdClasses;
    }
}
