/*
 * GWT module entry point that wires the client to environment-lock polling and to the domain
 * administration screen. On load it injects the stylesheet and registers itself on the session
 * event bus for user-set and domain-administration events. onModuleLoad must run first, because
 * both handlers use the session context and event bus it stores. Each time a user is set, any
 * earlier poll is cancelled and, for a non-null user, a fresh lock-updates model, presenter and
 * dialog manager are built and fed by a repeating GetEnvironmentLockDetailsAction. The last server
 * timestamp and auto-approve interval are kept in static fields that other code reads through the
 * static getters.
 */
package com.zaldarex.server.vie.client;

import com.google.gwt.core.client.EntryPoint;
import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.web.bindery.event.shared.EventBus;
import com.zaldarex.server.container.client.Client;
import com.zaldarex.server.container.client.JavascriptDateFormatter;
import com.zaldarex.server.container.client.RepeatingDispatcher;
import com.zaldarex.server.container.client.event.DomainAdministrationEvent;
import com.zaldarex.server.container.client.event.DomainAdministrationExtensionPoint;
import com.zaldarex.server.container.client.event.DomainAdministrationHandler;
import com.zaldarex.server.container.client.event.UserSetEvent;
import com.zaldarex.server.container.client.event.UserSetHandler;
import com.zaldarex.server.container.client.sessioncontext.IClientSessionContext;
import com.zaldarex.server.container.shared.datamodel.User;
import com.zaldarex.server.vie.client.datamodel.EnvironmentLockUpdatesModel;
import com.zaldarex.server.vie.client.presenter.DomainProjectsPresenter;
import com.zaldarex.server.vie.client.presenter.DomainScenariosPresenter;
import com.zaldarex.server.vie.client.presenter.EnvironmentLockUpdatesPresenter;
import com.zaldarex.server.vie.client.presenter.StubDefinitionFactory;
import com.zaldarex.server.vie.client.view.dialog.EnvironmentLockUpdateDialogManager;
import com.zaldarex.server.vie.client.view.domainprojects.DomainProjectsView;
import com.zaldarex.server.vie.client.view.domainscenarios.DomainScenariosView;
import com.zaldarex.server.vie.shared.action.GetEnvironmentLockDetailsAction;
import com.zaldarex.server.vie.shared.action.GetEnvironmentLockDetailsResult;

public class VieClient implements EntryPoint, DomainAdministrationHandler, UserSetHandler {

    /**
     * Created lazily by getResources and static, so every caller shares one generated instance.
     */
    private static Resources resources;
    private IClientSessionContext clientSessionContext;
    private EventBus eventBus;

    private RepeatingDispatcher repeatingDispatcher;

    /**
     * Both values come from the last successful lock poll and stay 0 until the first result
     * arrives.
     */
    private static long environmentUnlockAutoApprovalInterval;
    private static long serverTimestamp;

    @Override
    public void onModuleLoad() {
        // Injecting the stylesheet here puts its rules in the page before any widget that uses the
        // style class names is shown.
        getResources().style().ensureInjected();
        clientSessionContext = Client.getClientSessionContext();
        eventBus = clientSessionContext.getEventBus();

        // Registration comes after the session context and event bus are stored, because userSet
        // and contribute read both fields.
        eventBus.addHandler(DomainAdministrationEvent.TYPE, this);
        eventBus.addHandler(UserSetEvent.TYPE, this);
    }

    public static Resources getResources() {
        if (resources == null) {
            resources = GWT.create(Resources.class);
        }
        return resources;
    }

    public static long getServerTimestamp() {
        return serverTimestamp;
    }

    public static long getEnvironmentUnlockAutoApproveInterval() {
        return environmentUnlockAutoApprovalInterval;
    }

    @Override
    public void userSet(UserSetEvent event) {
        User user = event.getUser();

        // Cancelling first stops the previous user's poll on a user switch; a null user (for
        // example on sign-out) only stops polling and starts nothing new.
        if (repeatingDispatcher != null) {
            repeatingDispatcher.cancel();
        }

        if (user != null) {

            // The presenter and the dialog manager share this new model, so lock updates handed to
            // the presenter reach the dialogs built for the same user.
            EnvironmentLockUpdatesModel model = new EnvironmentLockUpdatesModel(eventBus);
            final EnvironmentLockUpdatesPresenter environmentLockUpdatesPresenter = new EnvironmentLockUpdatesPresenter(model, clientSessionContext);
            EnvironmentLockUpdateDialogManager environmentLockUpdatesView = new EnvironmentLockUpdateDialogManager(model);
            environmentLockUpdatesView.setPresenter(environmentLockUpdatesPresenter);

            repeatingDispatcher = new RepeatingDispatcher(clientSessionContext);
            repeatingDispatcher.executeRepeating(new GetEnvironmentLockDetailsAction(user, null),
                    new AsyncCallback<GetEnvironmentLockDetailsResult>() {

                        @Override
                        public void onSuccess(GetEnvironmentLockDetailsResult result) {
                            // The static timestamp and interval are updated before the presenter
                            // gets the requests, so any code it triggers that calls
                            // getServerTimestamp or getEnvironmentUnlockAutoApproveInterval sees
                            // the values from this same result.
                            serverTimestamp = result.serverTimestamp;
                            environmentUnlockAutoApprovalInterval = result.autoApproveInterval;
                            environmentLockUpdatesPresenter.updateEnvironmentLocks(result.requests);
                        }

                        @Override
                        public void onFailure(Throwable caught) {
                            // Do Nothing
                        }
                    });
        }
    }

    @Override
    public void contribute(DomainAdministrationExtensionPoint extensionPoint) {
        // Each call builds a new view and presenter pair for projects and another for scenarios,
        // and adds both to the extension point in that order.
        DomainProjectsView projectsView = new DomainProjectsView();
        DomainProjectsPresenter projectsPresenter = new DomainProjectsPresenter(projectsView,
                Client.getClientSessionContext(), new StubDefinitionFactory(
                        new JavascriptDateFormatter()));
        extensionPoint.add(projectsPresenter);

        DomainScenariosView scenariosView = new DomainScenariosView();
        DomainScenariosPresenter scenariosPresenter = new DomainScenariosPresenter(scenariosView,
                Client.getClientSessionContext());
        extensionPoint.add(scenariosPresenter);

    }

}
