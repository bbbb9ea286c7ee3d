package com.zaldarex.server.container.client.widget;

import com.google.gwt.cell.client.Cell;
import com.google.gwt.safehtml.shared.SafeHtml;
import com.google.gwt.user.cellview.client.Column;

/**
 * An RTCP extension of the GWT {@link Column} class.  It defines a width enum for the column
 * and forces subclasses to implement {@link #getHeader()}.
 * 
 * @param <RowType> the row type
 * @param <CellType> the cell value type
 */
public abstract class RtcpColumn<RowType, CellType> extends Column<RowType, CellType> {
    
    /**
     * ColumnWidth is an enum of the widths a RtcpColumn can have.
     */
    public static enum ColumnWidth {
        VERTICAL_SCROLL_BAR,
        ICON,
        WORD,
        NARROW,
        MEDIUM,
        WIDE,
    };
    
    /**
     * Fixed at construction; the table using the column decides what size each width means.
     */
    protected final ColumnWidth width;
    
    /**
     * Constructor.
     * @param cell
     *            the {@link Cell} used to render the column
     * @param width
     *            the {@link ColumnWidth} value for the column
     */
    public RtcpColumn(Cell<CellType> cell, ColumnWidth width) {
        super(cell);
        this.width = width;
    }
    
    /**
     * Each column supplies its own header markup as SafeHtml.
     */
    abstract public SafeHtml getHeader();

    /**
     * @return the width
     */
    public ColumnWidth getWidth() {
        return width;
    }
    
    

}
