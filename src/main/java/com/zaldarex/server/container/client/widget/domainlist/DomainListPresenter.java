/*
 * Drives a single-selection domain list. It wires a view to a domain data provider and a selection
 * model, and turns the view's delete and key events into server calls or listener callbacks. It
 * also keeps the selection valid when the list reloads. setDataProvider must run before the view
 * shows rows or reports events, because it connects presenter, selection model and provider to the
 * view.
 */
package com.zaldarex.server.container.client.widget.domainlist;

import com.google.gwt.event.dom.client.KeyCodes;
import com.google.gwt.user.client.ui.Widget;
import com.zaldarex.server.container.client.Client;
import com.zaldarex.server.container.client.DefaultAsyncCallback;
import com.zaldarex.server.container.client.SingleSelectionModel;
import com.zaldarex.server.container.client.datamodel.Domain;
import com.zaldarex.server.container.client.event.ErrorEvent;
import com.zaldarex.server.container.client.nls.GHMessages;
import com.zaldarex.server.container.client.presenter.DomainDataProvider;
import com.zaldarex.server.container.client.sessioncontext.IClientSessionContext;
import com.zaldarex.server.container.shared.action.DeleteDomainAction;
import com.zaldarex.server.container.shared.action.DeleteDomainResult;
import com.zaldarex.server.container.shared.datamodel.DomainDetails;

import java.util.List;

public class DomainListPresenter implements IDomainList, IDomainList.IDomainListPresenter, DomainDataProvider.ChangeListener {
    private final GHMessages ghMessages;
    private final IDomainListView view;
    private final SingleSelectionModel<Domain> selectionModel;
    private final IClientSessionContext clientSessionContext;
    /**
     * Set only by setDataProvider and null until then, which is why the delete callback checks it
     * before reloading.
     */
    private DomainDataProvider dataProvider;
    /**
     * Optional; while null, Enter presses are ignored.
     */
    private EnterPressedListener enterPressedListener;

    public DomainListPresenter(final IClientSessionContext clientSessionContext, final GHMessages ghMessages,
            final IDomainListView view, final SingleSelectionModel<Domain> selectionModel) {
        this.clientSessionContext = clientSessionContext;
        this.view = view;
        this.selectionModel = selectionModel;
        this.ghMessages = ghMessages;
    }

    @Override
    public void setDataProvider(final DomainDataProvider dataProvider) {
        this.dataProvider = dataProvider;
        this.dataProvider.addChangeListener(this);
        this.view.setPresenter(DomainListPresenter.this);
        this.view.setSelectionModel(DomainListPresenter.this.selectionModel);
        this.view.setDataProvider(this.dataProvider);
    }

    @Override
    public void setEnterPressedListener(final EnterPressedListener enterPressedListener) {
        this.enterPressedListener = enterPressedListener;
    }

    @Override
    public void selectDomain(final Domain domain) {
        this.selectionModel.setSelected(domain, true);
    }

    @Override
    public Widget asWidget() {
        return this.view.asWidget();
    }

    /**
     * The view has already asked for confirmation; the delete is sent with the stub warning not
     * ignored.
     */
    @Override
    public void onDeleteDomainClicked(final Domain domain) {
        deleteDomain(domain, false);
    }

    @Override
    public SingleSelectionModel<Domain> getSelectionModel() {
        return this.selectionModel;
    }

    /**
     * Sends the domain's id and name, the flag, and the current size of the client's available
     * domain list (3 when three domains are loaded). If the server deleted it, the list reloads
     * when a provider is set and the domain is dropped from the client's cache by id. Otherwise an
     * error event carries a localized message naming the domain plus the server's messages.
     */
    private void deleteDomain(final Domain domain, final boolean ignoreStubWarning) {
        this.clientSessionContext.getDispatcher().execute(new DeleteDomainAction(new DomainDetails(
                domain.getId(), domain.getName()), ignoreStubWarning, Client.getAvailableDomains().size()),
                new DefaultAsyncCallback<DeleteDomainResult>() {
                    @Override
                    public void onSuccess(final DeleteDomainResult result) {
                        if (result.isDomainDeleted()) {
                            if (DomainListPresenter.this.dataProvider != null) {
                                DomainListPresenter.this.dataProvider.loadDomains();
                            }
                            Client.removeDomain(domain.getId());
                        } else {
                            DomainListPresenter.this.clientSessionContext.getEventBus().fireEvent(
                                    new ErrorEvent(DomainListPresenter.this.ghMessages
                                            .domainListPresenter_deleteDomainFailed(domain.getName()),
                                            result.getMessages()));
                        }
                    }
                });
    }

    @Override
    public void setVisible(final boolean visible) {
        this.asWidget().setVisible(visible);
    }

    @Override
    public void setStyleName(final String styleNames) {
        this.view.setStyleName(styleNames);
    }

    /**
     * If the selected domain is not among the reloaded rows by List.contains, and so by Domain's
     * equals, it is deselected. A null selection is left alone.
     */
    @Override
    public void changed(final List<Domain> newRows) {
        final Domain selectedObject = this.selectionModel.getSelectedObject();
        if (selectedObject != null && !newRows.contains(selectedObject)) {
            this.selectionModel.setSelected(selectedObject, false);
        }
    }

    /**
     * Only Enter with a listener set is acted on.
     */
    @Override
    public void onKeyDown(final int nativeKeyCode) {
        if (nativeKeyCode == KeyCodes.KEY_ENTER && this.enterPressedListener != null) {
            this.enterPressedListener.onEnterPressed();
        }
    }
}
