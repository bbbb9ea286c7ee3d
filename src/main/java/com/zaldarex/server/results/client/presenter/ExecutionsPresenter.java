/*
 * Presenter for the executions view that gives the view a data provider and holds the current
 * Results place; the view is fixed at construction, while the place can be replaced.
 */
package com.zaldarex.server.results.client.presenter;

import com.zaldarex.server.results.client.datamodel.ExecutionsDataProvider;
import com.zaldarex.server.results.client.place.Results;
import com.zaldarex.server.results.client.view.IExecutionsView;

public class ExecutionsPresenter implements IExecutionsView.Presenter {

    private final IExecutionsView view;
    private Results place;

    public ExecutionsPresenter(IExecutionsView view, Results place) {
        this.view = view;
        this.place = place;
    }

    public void start() {
        // nothing to do
    }

    public void setExecutionsDataProvider(ExecutionsDataProvider executionsDataProvider) {
        // The view receives the provider's underlying abstract provider, so a null argument throws
        // NullPointerException here.
        view.setExecutionInstances(executionsDataProvider.getAbstractDataProvider());
    }

    @Override
    public Results getPlace() {
        return place;
    }

    public void setPlace(Results place) {
        this.place = place;
    }

}
