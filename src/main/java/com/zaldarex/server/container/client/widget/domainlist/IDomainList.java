/*
 * Declares the domain list widget's public API plus the two contracts between its presenter and
 * view. The view reports deletes and key presses through IDomainListPresenter, and the presenter
 * configures the view through IDomainListView.
 */
package com.zaldarex.server.container.client.widget.domainlist;

import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.view.client.AbstractDataProvider;
import com.google.gwt.view.client.SelectionModel;
import com.zaldarex.server.container.client.SingleSelectionModel;
import com.zaldarex.server.container.client.datamodel.Domain;
import com.zaldarex.server.container.client.presenter.DomainDataProvider;

public interface IDomainList extends IsWidget {

    /**
     * In the shown presenter this also wires the view to presenter, selection model and provider,
     * so it comes before the list can show rows.
     */
    void setDataProvider(final DomainDataProvider dataProvider);

    void selectDomain(final Domain domain);

    SingleSelectionModel<Domain> getSelectionModel();

    void setVisible(boolean visible);

    void setStyleName(final String styleNames);

    void setEnterPressedListener(EnterPressedListener enterPressedListener);

    //=========== Attention !!! This API has to be used by view only ===========
    public static interface IDomainListPresenter {

        void onDeleteDomainClicked(Domain domain);

        /**
         * Receives the browser's raw key code, which the presenter compares against KeyCodes
         * constants such as Enter.
         */
        void onKeyDown(final int nativeKeyCode);
    }

    //=========== Attention !!! This API has to be used by presenter only ===========
    public static interface IDomainListView extends IsWidget {

        void setSelectionModel(final SelectionModel<Domain> domainSelectionModel);

        public void setDataProvider(final AbstractDataProvider<Domain> dataProvider);

        void setPresenter(final IDomainListPresenter presenter);

        void setStyleName(final String style);

    }
}
