package com.zaldarex.server.container.client.widget.celltable;

import com.google.gwt.dom.client.Element;
import com.google.gwt.dom.client.Style;
import com.google.gwt.uibinder.client.UiChild;
import com.google.gwt.user.cellview.client.DataGrid;
import com.google.gwt.user.cellview.client.GwtUserCellViewClientAccess;
import com.google.gwt.user.cellview.client.HasKeyboardSelectionPolicy;
import com.google.gwt.user.client.ui.CustomScrollPanel;
import com.google.gwt.user.client.ui.GwtUserClientUiAccess;
import com.google.gwt.user.client.ui.HeaderPanel;
import com.google.gwt.user.client.ui.Widget;
import com.google.gwt.view.client.CellPreviewEvent;
import com.google.gwt.view.client.HasData;
import com.google.gwt.view.client.NoSelectionModel;
import com.google.gwt.view.client.ProvidesKey;
import com.google.gwt.view.client.SelectionModel;
import com.google.gwt.view.client.SingleSelectionModel;
import com.zaldarex.server.container.client.Client;
import com.zaldarex.server.container.client.widget.RtcpColumn;
import com.zaldarex.server.container.shared.utils.Function;
import com.zaldarex.server.container.shared.utils.Supplier;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Extension of the GWT {@link DataGrid}.
 * <p>
 * Main addition is a method called {@link #setColumns(List)}
 */
public class RtcpDataGrid<T> extends DataGrid<T> {

    public static final String ODD_STYLE_NAME = Client.getResources().customCellTableResources().cellTableStyle()
            .cellTableAlternateCell();
    public static final String EVEN_STYLE_NAME = Client.getResources().customCellTableResources().cellTableStyle()
            .cellTableStandardCell();

    protected static final int WIDE_COLUMN_MINIMUM_WIDTH = 60;

    /**
     * Sum of the minimum widths, in ex, of every column tracked in columnWidths. A wide column
     * counts as 60 here, even though it is rendered at 100%.
     */
    private int totalColumnWidth = 0;

    /**
     * Remembers the amount each column added to totalColumnWidth, so that removing the column
     * subtracts exactly that amount.
     */
    private final Map<RtcpColumn<T, ?>, Integer> columnWidths = new HashMap<>();

    private RtcpCellTable.RtcpCellTableBuilder<T> tableBuilder;

    private Supplier<Object> singleSelectionSupplier;

    public RtcpDataGrid() {
        this(new AlternateCells(ODD_STYLE_NAME, EVEN_STYLE_NAME));
    }

    public RtcpDataGrid(Function<Integer, String> classNameFunction) {
        // A page size of Integer.MAX_VALUE puts every row on a single page.
        this(Integer.MAX_VALUE, classNameFunction);
    }

    public RtcpDataGrid(int pageSize, Function<Integer, String> classNameFunction) {
        super(pageSize, Client.getResources().customDataGridResources());

        // This style needs to be applied to the outer div
        addStyleName(Client.getResources().customDataGridResources().dataGridStyle().dataGridWidget());

        // Start with no selection model. This disables keyboard selection, leaves
        // singleSelectionSupplier null and makes the scroll panel focusable with tab index 0.
        setSelectionModelAndKeyboardSelectionPolicy(null);

        // Set tabindex on the scrollpanel scrollbars to -1 so they cannot receive focus.
        GwtUserClientUiAccess.getScrollableElement(getScrollPanel().getHorizontalScrollbar()).setTabIndex(-1);
        GwtUserClientUiAccess.getScrollableElement(getScrollPanel().getVerticalScrollbar()).setTabIndex(-1);

        getScrollableElement()
                .addClassName(Client.getResources().customDataGridResources().dataGridStyle()
                        .dataGridScrollableElement());

        // Kept in a field because onCellPreview asks the builder whether a focus or blur target is
        // a cell.
        tableBuilder = new RtcpCellTable.RtcpCellTableBuilder<>(this, classNameFunction);
        setTableBuilder(tableBuilder);

        // Track focus and blur on cells so the focused row can be highlighted.
        addCellPreviewHandler(new CellPreviewEvent.Handler<T>() {
            @Override
            public void onCellPreview(CellPreviewEvent<T> event) {
                RtcpDataGrid.this.onCellPreview(event);
            }
        });

        // Style the table that contains the body rows.
        getTableBodyElement().getParentElement().addClassName(Client.getResources().customDataGridResources()
                .dataGridStyle().dataGridBodyTable());
    }

    /**
     * adds all of the {@link RtcpColumn}s in the {@link List} provided
     */
    public void setColumns(List<? extends RtcpColumn<T, ?>> columns) {
        for (RtcpColumn<T, ?> column : columns) {
            super.addColumn(column, column.getHeader());
            sizeColumn(column);
        }
        // Recomputed once after the loop, not per column.
        updateMinimumTableWidth();
    }

    /**
     * Add a column with a header.
     */
    public void addColumn(RtcpColumn<T, ?> column) {
        if (column.getHeader() == null) {
            super.addColumn(column);
        } else {
            super.addColumn(column, column.getHeader());
        }
        sizeColumn(column);
        updateMinimumTableWidth();
    }

    /**
     * Insert a column with a header.
     */
    public void insertColumn(int beforeIndex, RtcpColumn<T, ?> column) {
        if (column.getHeader() == null) {
            super.insertColumn(beforeIndex, column);
        } else {
            super.insertColumn(beforeIndex, column, column.getHeader());
        }
        sizeColumn(column);
        updateMinimumTableWidth();
    }

    /**
     * Removes all of the columns in the {@link Collection}.
     */
    public void removeColumns(Collection<? extends RtcpColumn<T, ?>> columns) {
        for (RtcpColumn<T, ?> column : columns) {
            super.removeColumn(column);
            // A column that was never tracked has no map entry, so the total is left unchanged.
            removeColumnWidth(column);
        }
        updateMinimumTableWidth();
    }

    /**
     * Removes a single column.
     */
    public void removeColumn(RtcpColumn<T, ?> column) {
        super.removeColumn(column);
        removeColumnWidth(column);
        updateMinimumTableWidth();
    }

    /**
     * This method calculates the width for the column and sets it for the {@link DataGrid} column
     */
    private void sizeColumn(RtcpColumn<T, ?> column) {
        // Step 1: Calculate the width
        Integer width = calculateColumnExWidth(column);

        // Step 2: Set the width
        if (width == null) {
            //This will use all remaining flexible width
            setColumnWidth(column, 100, com.google.gwt.dom.client.Style.Unit.PCT);
        } else {
            setColumnWidth(column, width, com.google.gwt.dom.client.Style.Unit.EX);
        }

        // Step 3: Keep track of our widths
        width = calculateMinimumColumnExWidth(column, width);
        // Track the minimum width, not the rendered width. A WIDE column is set to 100% but counts
        // as WIDE_COLUMN_MINIMUM_WIDTH in the table minimum.
        columnWidths.put(column, width);
        totalColumnWidth += width;
    }

    protected Integer calculateColumnExWidth(RtcpColumn<T, ?> column) {
        // Step 1: Calculate the width
        Integer width;
        // Widths are in ex units. Any width not listed below gets 22.
        switch (column.getWidth()) {
            case VERTICAL_SCROLL_BAR:
                width = 2;
                break;
            case ICON:
                width = 4;
                break;
            case WORD:
                width = 11;
                break;
            case MEDIUM:
                width = 40;
                break;
            // Null means percentage sizing, and it also skips text expansion in
            // expandWidthToFitText.
            case WIDE:
                /*
                 * Use Percentage
                 */
                width = null;
                break;
            default:
                width = 22;
                break;
        }

        // Step 2: Expand the width to fit text
        width = expandWidthToFitText(width, column);

        return width;
    }

    /** Calculate the minimum width for the column in 'Ex's for the width calculation.
     *
     * @param column The column to check
     * @param width The current width
     * @return The minimum width for the column ('Ex's).
     */
    protected int calculateMinimumColumnExWidth(RtcpColumn<T, ?> column, Integer width) {
        if (width == null) {
            width = WIDE_COLUMN_MINIMUM_WIDTH;
        }
        return width;
    }

    /**
     * Widens a fixed-width column to its longest header line plus 2 ex. For example, a WORD column
     * (11) with header "Start<br/>Time Stamp" has lines of 5 and 10 characters, so it becomes
     * max(10 + 2, 11) = 12. The length counts the raw characters of the header HTML, including any
     * tags or entities left on a line. A null width or a missing header returns the width
     * unchanged.
     */
    protected Integer expandWidthToFitText(Integer minWidth, RtcpColumn<T, ?> column) {
        if (minWidth == null) {
            return null;
        }

        if (column.getHeader() == null) {
            return minWidth;
        }

        String headerHtml = column.getHeader().asString();
        // Splits on line breaks written as <br>, <BR>, <br/> or <br />.
        String[] headerLines = headerHtml.split("<[bB][rR]\\s*/?>");

        int headerLength = 0;
        for (String line : headerLines) {
            int lineLength = line.length();
            if (lineLength > headerLength) {
                headerLength = lineLength;
            }
        }

        return Math.max(headerLength + 2, minWidth);
    }

    /**
     * Removes the column width from the {@link #totalColumnWidth}.
     */
    private void removeColumnWidth(RtcpColumn<T, ?> column) {
        // Step 1: Remove it from the map
        Integer width = columnWidths.remove(column);

        // if width is null, then it was a null column
        if (width != null) {
            // Step 2: Remove it from the total
            totalColumnWidth -= width;
        }
    }

    /**
     * Set the minimum column width for the {@link DataGrid}
     */
    private void updateMinimumTableWidth() {
        // The grid cannot shrink below the sum of its columns' minimum widths.
        setMinimumTableWidth(totalColumnWidth, com.google.gwt.dom.client.Style.Unit.EX);
    }

    /**
     * This depends on the DataGrid's widget being a HeaderPanel whose content widget is a
     * CustomScrollPanel. Otherwise the casts throw. The constructor calls this method.
     */
    public CustomScrollPanel getScrollPanel() {
        //This is an ugly hack to be able to access the CustomScrollPanel of the DataGrid
        HeaderPanel headerPanel = (HeaderPanel) this.getWidget();
        return (CustomScrollPanel) headerPanel.getContentWidget();
    }

    @Override
    @UiChild(tagname = "emptyTableWidget", limit = 1)
    public void setEmptyTableWidget(Widget widget) {
        super.setEmptyTableWidget(widget);
    }

    @Override
    public void setRowData(int start, List<? extends T> values) {
        // The rows must be set before the selection check, because that check reads the row count
        // and selects from the new values.
        super.setRowData(start, values);
        // handle calls to setRowData where the SingleSelectionModel is not bound to the row data
        selectFirstRowIfNoSelection(start, values, singleSelectionSupplier, this, getKeyProvider());
    }

    /**
     * If there is no selection then select the first row in the grid. The check whether the selected
     * object is in the new values is only made when no key provider is used and the values hold all rows.
     *
     * @param start Start row data from the grid -- if this is not 0 then we do nothing
     * @param newValues The list of data objects
     * @param singleSelectionSupplier Single selection supplier -- may be null, in which case nothing is done
     * @param widget The widget to retrieve the selection model and the row count from
     * @param keyProvider The key provider - may be null if we are providing object instances
     */
    public static <T> void selectFirstRowIfNoSelection(int start,
                                                       List<? extends T> newValues,
                                                       Supplier<Object> singleSelectionSupplier,
                                                       HasData<T> widget,
                                                       ProvidesKey<T> keyProvider) {
        //Only do this stuff if it was the first row, values is not null and it has elements
        boolean valuesListContainsFirstItem = start == 0 && (newValues != null) && (newValues.size() > 0);

        // Nothing happens unless the values start at row 0, the list is non-empty and the
        // selection model is one of the two single-selection kinds.
        if (valuesListContainsFirstItem && (singleSelectionSupplier != null)) {
            Object selectedObject = singleSelectionSupplier.get();
            boolean hasSelection = selectedObject != null;
            if (hasSelection) {
                //Make sure when doing this lookup below that the widget knows how many rows there are
                boolean valuesListContainsAllData = widget.isRowCountExact() &&
                                                    (widget.getRowCount() == newValues.size());
                //And also when doing this contains lookup - that no key provider is used
                boolean usingEqualsMethodForEqualityCheck = (keyProvider == null);
                // Membership can only be tested when the list holds every row and equals()
                // identifies rows. Otherwise any non-null selection is kept, even if its row is
                // gone. For example, with an exact row count of 5, 5 values, no key provider and a
                // selected object not among them, the first row gets selected.
                if (valuesListContainsAllData && usingEqualsMethodForEqualityCheck) {
                    //Only keep the selection if the selected object is actually in the list
                    @SuppressWarnings("SuspiciousMethodCalls")
                    boolean containsObject = newValues.contains(selectedObject);
                    hasSelection = containsObject;
                }
            }

            if (!hasSelection) {
                // A non-null supplier here means the widget's selection model is a
                // single-selection model, so it is not null when this is called from setRowData.
                widget.getSelectionModel().setSelected(newValues.get(0), true);
            }
        }
    }

    /**
     * Sets the selection model, keyboard selection policy and scrollpanel tab index all at once so they
     * can all depend on the selection model.
     *
     * @param selectionModel The selection model to use, may be null
     */
    public void setSelectionModelAndKeyboardSelectionPolicy(SelectionModel<? super T> selectionModel) {
        // The policy, the supplier and the tab index are all derived from this model, so they must
        // be updated together whenever the model changes.
        super.setSelectionModel(selectionModel);
        KeyboardSelectionPolicy policy = chooseKeyboardSelectionPolicy(selectionModel);
        setKeyboardSelectionPolicy(policy);
        singleSelectionSupplier = createSingleSelectionSupplier(selectionModel);

        boolean isScrollPanelFocusable = chooseIsScrollPanelFocusable(policy);
        getScrollableElement().setTabIndex(isScrollPanelFocusable ? 0 : -1);
    }

    /**
     * Attempts to create a single selection supplier based on the selection model provided.
     *
     * @param selectionModel The selection model to use
     * @param <T> The type of object managed in this selection model
     * @return Single selection supplier or null if the selection model isn't one of the ones we know how to handle
     */
    public static <T> Supplier<Object> createSingleSelectionSupplier(SelectionModel<T> selectionModel) {
        Supplier<Object> supplier;
        // Two unrelated SingleSelectionModel classes exist, GWT's and the one in the client
        // package, and each needs its own cast.
        if (selectionModel instanceof SingleSelectionModel) {
            supplier = new Supplier<Object>() {
                @Override
                public Object get() {
                    SingleSelectionModel<T> singleSelectionModel = (SingleSelectionModel<T>) selectionModel;
                    return singleSelectionModel.getSelectedObject();
                }
            };
        } else if (selectionModel instanceof com.zaldarex.server.container.client.SingleSelectionModel) {
            supplier = new Supplier<Object>() {
                @Override
                public Object get() {
                    com.zaldarex.server.container.client.SingleSelectionModel<T> singleSelectionModel =
                                        (com.zaldarex.server.container.client.SingleSelectionModel<T>) selectionModel;
                    return singleSelectionModel.getSelectedObject();
                }
            };
        } else {
            // Multi-selection and no-selection models have no single selected object, so no
            // supplier is created and no first row is auto-selected.
            supplier = null;
        }
        return supplier;
    }

    /**
     * Null or NoSelectionModel gives DISABLED. Either single-selection model gives
     * BOUND_TO_SELECTION, so keyboard movement changes the selection. Any other model gives
     * ENABLED.
     */
    public static KeyboardSelectionPolicy chooseKeyboardSelectionPolicy(SelectionModel<?> selectionModel) {
        if ((selectionModel == null) ||
                (selectionModel instanceof NoSelectionModel)) {
            return KeyboardSelectionPolicy.DISABLED;
        } else if ((selectionModel instanceof com.zaldarex.server.container.client.SingleSelectionModel) ||
                   (selectionModel instanceof SingleSelectionModel)) {
            return KeyboardSelectionPolicy.BOUND_TO_SELECTION;
        } else {
            return KeyboardSelectionPolicy.ENABLED;
        }
    }

    public static boolean chooseIsScrollPanelFocusable(KeyboardSelectionPolicy policy) {
        // When keyboard selection is disabled the rows won't receive focus, so the scroll panel must.
        return policy == KeyboardSelectionPolicy.DISABLED;
    }

    /**
     * Get the element that contains all data. This element contains the header.
     *
     * @return the scrollable element
     */
    private Element getScrollableElement() {
        // Found once, in the constructor: while it loads or is empty the grid takes its table out of
        // the scroll panel, and the table then has no such ancestors.
        if (scrollableElement != null) {
            return scrollableElement;
        }
        // Get the original HTML table.
        Element tableElement = GwtUserCellViewClientAccess.getTableElement(this);

        //Now get the actual container of the Table element
        Element tableContainer = tableElement.getParentElement();

        // Go higher to get the parent scrollable element, which includes the header.
        // Two levels above the table element. This relies on DataGrid's DOM nesting and is the
        // element that gets the scrollable style and the tab index.
        scrollableElement = tableContainer.getParentElement();
        return scrollableElement;
    }

    private Element scrollableElement;

    private void onCellPreview(CellPreviewEvent<T> event) {
        // Only focus and blur events are handled. Every other previewed event is ignored.
        if (event.getNativeEvent().getType().equals("focus") || event.getNativeEvent().getType().equals("blur")) {
            Element target = Element.as(event.getNativeEvent().getEventTarget());
            boolean isCellElement = tableBuilder.isColumn(target);
            if (isCellElement) {
                // The focus target sits inside the td, so the row is two levels up. This follows
                // the DOM produced by the table builder.
                Element td = target.getParentElement();
                Element tr = td.getParentElement();
                if (event.getNativeEvent().getType().equals("focus")) {
                    tr.addClassName(Client.getResources().customDataGridResources().dataGridStyle()
                            .dataGridFocusedRow());
                } else {
                    tr.removeClassName(Client.getResources().customDataGridResources().dataGridStyle()
                            .dataGridFocusedRow());
                }
            }
        }
    }
}
