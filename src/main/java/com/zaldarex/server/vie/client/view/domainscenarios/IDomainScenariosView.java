/*
 * Contract between the domain scenarios view and its presenter: the view accepts a presenter,
 * which supplies the scenario rows and carries out deletions.
 */
package com.zaldarex.server.vie.client.view.domainscenarios;

import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.view.client.AbstractDataProvider;
import com.zaldarex.server.vie.shared.datamodel.ScenarioReference;

public interface IDomainScenariosView extends IsWidget {

    void setPresenter(Presenter presenter);

    void focus();

    public interface Presenter {
        AbstractDataProvider<ScenarioReference> getDataProvider();

        void deleteScenario(ScenarioReference scenario);
    }
}
