/*
 * Renders domains in a data grid with a name column, an optional delete-icon column and a trailing
 * scroll bar placeholder column. It forwards key presses and confirmed deletes to the presenter.
 * The presenter supplies the selection model and data provider after construction, and
 * setSelectionModel also uses the session's permissions to decide whether the delete column
 * appears. A delete needs a confirmation dialog before the presenter is told.
 */
package com.zaldarex.server.container.client.widget.domainlist;

import com.google.gwt.cell.client.TextCell;
import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.NativeEvent;
import com.google.gwt.event.dom.client.KeyDownEvent;
import com.google.gwt.event.dom.client.KeyDownHandler;
import com.google.gwt.safehtml.shared.SafeHtml;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.ResizeComposite;
import com.google.gwt.user.client.ui.Widget;
import com.google.gwt.view.client.AbstractDataProvider;
import com.google.gwt.view.client.SelectionModel;
import com.zaldarex.server.container.client.Client;
import com.zaldarex.server.container.client.datamodel.Domain;
import com.zaldarex.server.container.client.nls.GHMessages;
import com.zaldarex.server.container.client.sessioncontext.IClientSessionContext;
import com.zaldarex.server.container.client.view.dialog.ConfirmDialog;
import com.zaldarex.server.container.client.widget.IdentityRtcpColumn;
import com.zaldarex.server.container.client.widget.RtcpColumn;
import com.zaldarex.server.container.client.widget.ScrollBarPlaceholderColumn;
import com.zaldarex.server.container.client.widget.celltable.ClickableCellListener;
import com.zaldarex.server.container.client.widget.celltable.DeleteIconCell;
import com.zaldarex.server.container.client.widget.celltable.RtcpDataGrid;
import com.zaldarex.server.container.shared.datamodel.Permission;

public class DomainListView extends ResizeComposite implements IDomainList.IDomainListView {
    private final IClientSessionContext clientSessionContext;
    private IDomainList.IDomainListPresenter presenter;
    /**
     * Kept so a later setSelectionModel call can remove the old delete column before adding a new
     * one.
     */
    private RtcpColumn<Domain, Domain> deleteColumn;
    private static final GHMessages ghMessages = GWT.create(GHMessages.class);

    interface Binder extends UiBinder<Widget, DomainListView> {
    }

    private static final Binder binder = GWT.create(Binder.class);

    /**
     * Marked provided, so the grid must be built in the constructor before createAndBindUi runs,
     * or the binder would have no instance to place.
     */
    @UiField(provided = true)
    RtcpDataGrid<Domain> cellTable;

    /**
     * Tracked so the delete column can be inserted just before it, keeping it last.
     */
    private ScrollBarPlaceholderColumn<Domain> scrollBarPlaceholderColumn;

    public DomainListView(final IClientSessionContext clientSessionContext) {
        this.clientSessionContext = clientSessionContext;
        this.cellTable = new RtcpDataGrid<Domain>() {
            // A column's minimum width is its configured width, or 0 when it has none.
            @Override
            protected int calculateMinimumColumnExWidth(final RtcpColumn<Domain, ?> column,
                    final Integer width) {
                if (width == null) {
                    return 0;
                }
                return width;
            }
        };
        initWidget(binder.createAndBindUi(this));
        final RtcpColumn<Domain, String> nameColumn = new RtcpColumn<Domain, String>(new TextCell(),
                RtcpColumn.ColumnWidth.WIDE) {

            @Override
            public String getValue(final Domain object) {
                return object.getName();
            }

            // The name column has no header.
            @Override
            public SafeHtml getHeader() {
                return null;
            }
        };
        this.cellTable.addColumn(nameColumn);
        this.scrollBarPlaceholderColumn = new ScrollBarPlaceholderColumn<>();
        this.cellTable.addColumn(this.scrollBarPlaceholderColumn);
        // Shown when the provider delivers no rows.
        this.cellTable.setEmptyTableWidget(new Label(ghMessages.domainListView_noDomainsFound()));
        // Key downs in the grid reach the presenter as raw native key codes, and the presenter
        // decides what they mean.
        cellTable.addDomHandler(new KeyDownHandler() {
            @Override
            public void onKeyDown(final KeyDownEvent event) {
                presenter.onKeyDown(event.getNativeKeyCode());
            }
        }, KeyDownEvent.getType());
    }

    @Override
    public void setDataProvider(final AbstractDataProvider<Domain> dataProvider) {
        // Once attached as a display, the grid receives rows pushed by the provider.
        dataProvider.addDataDisplay(this.cellTable);
    }

    @Override
    public void setSelectionModel(final SelectionModel<Domain> selectionModel) {
        // The grid gets the model together with its keyboard selection policy. The delete column
        // is added only for sessions with the domain-delete permission; without it the grid keeps
        // just the name and placeholder columns.
        this.cellTable.setSelectionModelAndKeyboardSelectionPolicy(selectionModel);
        if(clientSessionContext.hasPermission(Permission.DOMAIN_DELETE)) {
            if (this.deleteColumn != null) {
                this.cellTable.removeColumn(this.deleteColumn);
            }
            // Clicking a delete icon opens a centered confirmation naming the domain. Only OK
            // reaches the presenter, and only when one is set, while cancel does nothing.
            final ClickableCellListener<Domain> listener = new ClickableCellListener<Domain>() {
                @Override
                public void onClick(final Domain domain, final NativeEvent event) {
                    new ConfirmDialog(ghMessages.domainListView_deleteDomain(domain.getName()),
                            new ConfirmDialog.ResponseCallback() {
                                @Override
                                public void ok() {
                                    if (presenter != null) {
                                        presenter.onDeleteDomainClicked(domain);
                                    }
                                }

                                @Override
                                public void cancel() {
                                }
                            }).center();
                }

                // Every row's delete icon is clickable.
                @Override
                public boolean isClickable(final Domain value) {
                    return true;
                }
            };
            // The icon cell also receives the selection model, and the column is given no header.
            this.deleteColumn = new IdentityRtcpColumn<>(new DeleteIconCell<>(listener,
                    selectionModel), RtcpColumn.ColumnWidth.ICON, null);
            // keep the scroll bar placeholder as the last column
            int insertBefore = this.cellTable.getColumnIndex(this.scrollBarPlaceholderColumn);
            this.cellTable.insertColumn(insertBefore, this.deleteColumn);
        }
    }

    @Override
    public void setPresenter(final IDomainList.IDomainListPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void setStyleName(final String style) {
        // super.setStyleName replaces all style names, so the list border style has to be added
        // again each time.
        super.setStyleName(style);
        addDefaultStyles();
    }

    private void addDefaultStyles() {
        super.addStyleName(Client.getResources().style().listBoxBorder());
    }

}
