/*
 * Hosts a ManageScenariosWidget and connects it to a presenter. When given a presenter, it hands
 * the widget the presenter's data provider and registers itself as the widget's delete callback.
 * Confirmed delete requests from the widget are then passed on to the presenter.
 */
package com.zaldarex.server.vie.client.view.domainscenarios;

import com.google.gwt.core.client.GWT;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.Widget;
import com.zaldarex.server.vie.client.widget.ManageScenariosWidget;
import com.zaldarex.server.vie.shared.datamodel.ScenarioReference;

public class DomainScenariosView extends Composite implements IDomainScenariosView, ManageScenariosWidget.ManageScenariosCallback {

    private static DomainScenariosViewUiBinder uiBinder = GWT
            .create(DomainScenariosViewUiBinder.class);

    @UiField ManageScenariosWidget widget;

    private Presenter presenter;

    interface DomainScenariosViewUiBinder extends UiBinder<Widget, DomainScenariosView> {
    }

    public DomainScenariosView() {
        initWidget(uiBinder.createAndBindUi(this));
    }

    @Override
    public void setPresenter(Presenter presenter) {
        this.presenter = presenter;
        // Until setPresenter runs, the table has no data provider and no delete callback.
        widget.setDataProvider(presenter.getDataProvider());
        widget.setCallback(this);
    }

    @Override
    public void focus() {
        widget.focus();
    }

    @Override
    public void deleteScenario(ScenarioReference scenario) {
        // Without a presenter, a confirmed delete is dropped.
        if (presenter != null) {
            presenter.deleteScenario(scenario);
        }
    }
}
