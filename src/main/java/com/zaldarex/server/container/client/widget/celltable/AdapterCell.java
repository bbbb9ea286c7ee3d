package com.zaldarex.server.container.client.widget.celltable;

import com.google.gwt.cell.client.AbstractCell;
import com.google.gwt.cell.client.Cell;
import com.google.gwt.cell.client.ValueUpdater;
import com.google.gwt.dom.client.Element;
import com.google.gwt.dom.client.NativeEvent;
import com.google.gwt.safehtml.shared.SafeHtml;
import com.google.gwt.safehtml.shared.SafeHtmlBuilder;

/**
 * Adapter pattern class for rendering parameterized {@link Cell}-s in places
 * expecting non-parameterized {@link Cell}-s.
 *
 * @param <FromType> the type of a value in a hosting column
 * @param <ToType>   the type of a value expected for a rendered cell
 */
public abstract class AdapterCell<FromType, ToType> extends AbstractCell<FromType> {

    /**
     * Protected, so subclasses can reach the wrapped cell directly, for example to forward other
     * calls.
     */
    protected final Cell<? super ToType> cell;

    /**
     * Defaults to true, so null values reach the wrapped cell unless this is switched off.
     */
    private boolean renderNullValues = true;

    /**
     * @param cell a cell represented by an internal one, to which all rendering
     *             will ultimately be delegated
     */
    public AdapterCell(Cell<? super ToType> cell) {
        // The adapter declares the same browser events as the wrapped cell, so the table forwards
        // exactly the events that cell expects to handle.
        super(cell.getConsumedEvents());

        this.cell = cell;
    }

    /**
     * Converts a hosting column value into a value expected for a rendered cell.
     * <p>
     * The return value will be passed to a rendered cell's method "render".
     *
     * @param context      the cell parent's context
     * @param fromCellType a hosting column value
     * @return a value in an expected form, or {@code null}
     */
    protected abstract ToType getValue(Cell.Context context, FromType fromCellType);

    /**
     * Renders a delegated cell into an {@link SafeHtmlBuilder} instance.
     * <p>
     * Calls to {@link Cell#render(Cell.Context, Object, SafeHtmlBuilder)} of an internal {@link AdapterCell#cell}
     * are delegated to this method.
     * </p>
     *
     * By default, this method doesn't call {@code "cell.render"} method in a case when {@code subCellValue}
     * is {@code null} AND {@link AdapterCell#renderNullValues} is set to {@code false}.
     *
     * @param context      the rendering cell's context
     * @param subCellValue a value returned by an {@link #getValue(Cell.Context, Object)} method
     * @param sb           the builder to render into
     * @see #renderSubCell(Cell.Context, Object)
     */
    protected void renderSubCell(Cell.Context context, ToType subCellValue, SafeHtmlBuilder sb) {
        // Non-null values always reach the wrapped cell; a null value reaches it only while
        // renderNullValues is true, and otherwise nothing is written.
        if (subCellValue != null || renderNullValues) {
            cell.render(context, subCellValue, sb);
        }
    }

    /**
     * This method also renders a delegated cell, as a {@link #renderSubCell(Cell.Context, Object, SafeHtmlBuilder)}
     * one, but renders not into an {@link SafeHtmlBuilder} instance, but returns it's output as
     * a {@link SafeHtml}-s string.
     *
     * @param context      the rendering cell's context
     * @param subCellValue a value returned by an {@link #getValue(Cell.Context, Object)} method
     * @return HTML fragment, produced by a delegated cell render
     */
    protected SafeHtml renderSubCell(Cell.Context context, ToType subCellValue) {
        // Renders into a fresh builder so the output can be inspected or wrapped before it reaches
        // the outer builder; a skipped null yields empty HTML.
        SafeHtmlBuilder subBuilder = new SafeHtmlBuilder();
        renderSubCell(context, subCellValue, subBuilder);
        SafeHtml renderedSubCell = subBuilder.toSafeHtml();

        return renderedSubCell;
    }

    /**
     * Switches rendering of null values.
     * <p>
     * Sometimes, a delegated cell cannot render particular values (e.g. {@code null} dates).
     * </p>
     *
     * @param renderNullValues set to {@code true} to pass {@code null} values to the encapsulated {@link #cell},
     *                         {@code false} to disable it - encapsulated {@link #cell} will not
     *                         be ever called to render {@code null} values
     * @see #renderSubCell(Cell.Context, Object, SafeHtmlBuilder) renderSubCell
     */
    public void setRenderNullValues(boolean renderNullValues) {
        this.renderNullValues = renderNullValues;
    }

    /**
     * Default realization - delegates the call to {@code "cell"} encapsulated one.
     *
     * @see #renderSubCell(Cell.Context, Object, SafeHtmlBuilder)
     */
    @Override
    public void render(Cell.Context context, FromType value, SafeHtmlBuilder sb) {
        ToType subCellValue = getValue(context, value);
        renderSubCell(context, subCellValue, sb);
    }

    @Override
    public void onBrowserEvent(Cell.Context context, Element parent, FromType value, NativeEvent event, ValueUpdater<FromType> valueUpdater) {
        ToType subCellValue = getValue(context, value);
        // The null-value switch does not apply here, so the wrapped cell can receive null. It also
        // gets no ValueUpdater, so any change it makes never reaches the column value.
        cell.onBrowserEvent(context, parent, subCellValue, event, null /* AdapterCell does not support internal ValueUpdater */);
    }

}
