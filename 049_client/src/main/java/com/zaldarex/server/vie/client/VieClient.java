/*
 * Module entry point that adds a domain projects panel to the container's domain administration
 * screen. On load it injects the module stylesheet and registers on the shared event bus. Each
 * DomainAdministrationEvent then calls contribute, which wires a new DomainProjectsView to a
 * DomainProjectsPresenter built from the session context and a stub definition factory, and hands
 * the presenter to the extension point.
 */
package com.zaldarex.server.vie.client;

import com.google.gwt.core.client.EntryPoint;
import com.google.gwt.core.client.GWT;
import com.zaldarex.server.container.client.Client;
import com.zaldarex.server.container.client.JavascriptDateFormatter;
import com.zaldarex.server.container.client.event.DomainAdministrationEvent;
import com.zaldarex.server.container.client.event.DomainAdministrationExtensionPoint;
import com.zaldarex.server.container.client.event.DomainAdministrationHandler;
import com.zaldarex.server.vie.client.presenter.DomainProjectsPresenter;
import com.zaldarex.server.vie.client.presenter.StubDefinitionFactory;
import com.zaldarex.server.vie.client.view.domainprojects.DomainProjectsView;

public class VieClient implements EntryPoint, DomainAdministrationHandler {
    private static Resources resources;

    @Override
    public void onModuleLoad() {
        // The stylesheet must be injected before any widget uses these class names, or the rules
        // are not in the page.
        getResources().style().ensureInjected();
        // Register for any domain admin extension calls
        Client.getEventbus().addHandler(DomainAdministrationEvent.TYPE, this);
    }

    public static Resources getResources() {
        // Created lazily so callers that run outside onModuleLoad still get the one shared bundle;
        // GWT client code runs on a single browser thread, so the null check needs no locking.
        if (resources == null) {
            resources = GWT.create(Resources.class);
        }
        return resources;
    }

    @Override
    public void contribute(DomainAdministrationExtensionPoint extensionPoint) {
        final DomainProjectsView view = new DomainProjectsView();
        DomainProjectsPresenter presenter = new DomainProjectsPresenter(view, Client.getClientSessionContext(), new StubDefinitionFactory(new JavascriptDateFormatter()));
        extensionPoint.add(presenter);
    }
}
