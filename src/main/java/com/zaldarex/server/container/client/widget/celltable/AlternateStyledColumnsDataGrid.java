/*
 * Renders each batch of rows with the standard DataGrid logic into a scratch builder, then hands
 * that HTML and an integer-to-class-name function to StyleUpdater, whose rewritten markup is
 * appended to the real builder. The no-argument constructor supplies an AlternateCells function
 * built from the two theme style names below. Every instance uses the custom data-grid resources
 * and adds their widget style.
 */
package com.zaldarex.server.container.client.widget.celltable;

import com.google.gwt.safehtml.shared.SafeHtmlBuilder;
import com.google.gwt.uibinder.client.UiChild;
import com.google.gwt.user.cellview.client.DataGrid;
import com.google.gwt.user.client.ui.HeaderPanel;
import com.google.gwt.user.client.ui.ScrollPanel;
import com.google.gwt.user.client.ui.Widget;
import com.google.gwt.view.client.SelectionModel;
import com.zaldarex.server.container.client.Client;
import com.zaldarex.server.container.shared.utils.Function;

import java.util.List;

public class AlternateStyledColumnsDataGrid<T> extends DataGrid<T> {

    /**
     * Both names are read from the Client resources once, when the class is initialised.
     */
    public static final String ODD_STYLE_NAME = Client.getResources().customCellTableResources()
            .cellTableStyle().cellTableAlternateCell();
    public static final String EVEN_STYLE_NAME = Client.getResources().customCellTableResources()
            .cellTableStyle().cellTableStandardCell();

    private final Function<Integer, String> classNameFunction;

    public AlternateStyledColumnsDataGrid() {
        this(new AlternateCells(ODD_STYLE_NAME, EVEN_STYLE_NAME));
    }

    public AlternateStyledColumnsDataGrid(Function<Integer, String> classNameFunction) {
        // A page size of Integer.MAX_VALUE puts every row on a single page.
        this(Integer.MAX_VALUE, classNameFunction);
    }

    public AlternateStyledColumnsDataGrid(int pageSize, Function<Integer, String> classNameFunction) {
        super(pageSize, Client.getResources().customDataGridResources());
        // Custom style
        addStyleName(Client.getResources().customDataGridResources().dataGridStyle()
                .dataGridWidget());
        this.classNameFunction = classNameFunction;

    }

    @Override
    protected void renderRowValues(SafeHtmlBuilder builder, List<T> values,
            int start,
            SelectionModel<? super T> selectionModel) {
        // Build html
        SafeHtmlBuilder subBuilder = new SafeHtmlBuilder();
        // Rows go into a separate builder because the full HTML string is needed before it can be
        // rewritten.
        super.renderRowValues(subBuilder, values, start, selectionModel);

        // Update style based on the html
        StyleUpdater styleUpdater = new StyleUpdater(subBuilder.toSafeHtml().asString(),
                classNameFunction);

        String newHtml = styleUpdater.updateStyle();

        // Set the final html to the builder
        builder.appendHtmlConstant(newHtml);
    }

    public ScrollPanel getScrollPanel() {
        // Both casts rely on DataGrid's widget being a HeaderPanel whose content is a ScrollPanel;
        // any other layout throws ClassCastException.
        HeaderPanel headerPanel = (HeaderPanel) getWidget();
        return (ScrollPanel) headerPanel.getContentWidget();
    }

    /**
     * UiChild lets a UiBinder template set this through at most one emptyTableWidget child tag.
     */
    @UiChild(limit = 1, tagname = "emptyTableWidget")
    @Override
    public void setEmptyTableWidget(Widget widget) {
        super.setEmptyTableWidget(widget);
    }



}
