package com.zaldarex.server.container.client.widget.celltable;

import com.google.gwt.cell.client.Cell;
import com.google.gwt.safehtml.shared.SafeHtml;
import com.google.gwt.safehtml.shared.SafeHtmlBuilder;

/**
 * Superclass for cells for which a content of an rendered HTML fragment needs to be post-processed (modified) somehow.
 *
 * <p>
 * The "decorate" method does all the post-processing.
 * </p>
 *
 * @param <ColumnType> the type of value in a hosting column.
 * @param <SubCellType> the type of value in an indirect rendering cell
 * @see Cell#render(Context, Object, SafeHtmlBuilder)
 * @see AdapterCell
 */
public abstract class DecoratorCell<ColumnType, SubCellType> extends AdapterCell<ColumnType, SubCellType> {

    protected DecoratorCell(Cell<? super SubCellType> cell) {
        super(cell);
    }

    /**
     * Method for post-processing an output of a rendered cell
     * (which is an indirect rendered cell in this context).
     * <p>
     * This method is called by {@link #render(Cell.Context, Object, SafeHtmlBuilder)}
     * after an indirect rendered cell returns an output. The output is to be processed (modified)
     * in this method.
     * </p>
     * @param context         the rendering cell's context
     * @param value           a hosting column value
     * @param renderedSubCell an output of an indirect rendered cell
     * @param sb              the builder to write the decorated output into
     */
    protected abstract void decorate(Cell.Context context, ColumnType value, SafeHtml renderedSubCell, SafeHtmlBuilder sb);

    /**
     * Renders the indirect cell and passes its output to {@link #decorate}.
     * Final, so subclasses customize the output only through {@link #decorate}.
     */
    @Override
    public final void render(Context context, ColumnType value, SafeHtmlBuilder sb) {
        // The column value is converted and the wrapped cell is rendered into its own fragment.
        // decorate then gets both the original value and that fragment, and it must write to sb
        // itself, or nothing appears. A null skipped by renderNullValues arrives as an empty
        // fragment.
        SubCellType subCellValue = getValue(context, value);
        SafeHtml renderedSubCell = renderSubCell(context, subCellValue);
        decorate(context, value, renderedSubCell, sb);
    }
}
