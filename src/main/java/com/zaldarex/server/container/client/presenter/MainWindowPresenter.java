/*
 * Drives the main window: it builds the view, puts it in the root layout panel and reacts to event
 * bus events. Navigation events rebuild a breadcrumb trail, kept per category in the categories'
 * declaration order. Security status events show or hide the logout button and user bar, error
 * events show an error, and a user being set clears the warning. Suspending hides the panel and
 * all dialogs, and resuming restores them in the reverse order.
 */
package com.zaldarex.server.container.client.presenter;

import com.google.gwt.user.client.ui.RootLayoutPanel;
import com.google.web.bindery.event.shared.EventBus;
import com.zaldarex.server.container.client.event.ErrorEvent;
import com.zaldarex.server.container.client.event.ErrorEventHandler;
import com.zaldarex.server.container.client.event.NavigationChangeHandler;
import com.zaldarex.server.container.client.event.NavigationEvent;
import com.zaldarex.server.container.client.event.NavigationItem;
import com.zaldarex.server.container.client.event.SecurityStatusChangeHandler;
import com.zaldarex.server.container.client.event.SecurityStatusEvent;
import com.zaldarex.server.container.client.event.UserSetEvent;
import com.zaldarex.server.container.client.event.UserSetHandler;
import com.zaldarex.server.container.client.nls.GHMessages;
import com.zaldarex.server.container.client.place.Home;
import com.zaldarex.server.container.client.sessioncontext.IClientSessionContext;
import com.zaldarex.server.container.client.sessioncontext.StaticClientSessionContext;
import com.zaldarex.server.container.client.view.IMainWindow;
import com.zaldarex.server.container.client.view.MainWindow;
import com.zaldarex.server.container.client.view.dialog.DialogNavigationCloseController;
import com.zaldarex.server.container.client.webcontent.WebContentProvider;
import com.zaldarex.server.container.client.widget.BreadCrumb;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

public class MainWindowPresenter implements IMainWindow.Presenter, NavigationChangeHandler, SecurityStatusChangeHandler, UserSetHandler, ErrorEventHandler {

    /**
     * Milliseconds in a day: 24 × 60 × 60 × 1000 = 86,400,000.
     */
    private static final long ONE_DAY = 86400000L;
    /**
     * 30 × 86,400,000 = 2,592,000,000 ms, which is beyond int range. The long type of ONE_DAY
     * keeps the product in long arithmetic.
     */
    protected static final long THIRTY_DAYS = ONE_DAY * 30;
    private final IMainWindow view;
    private final IClientSessionContext clientSessionContext;
    private final EventBus eventBus;
    /**
     * A TreeMap over the enum orders crumbs by the categories' declaration order, whatever order
     * events add them in.
     */
    private final SortedMap<NavigationItem.Category, BreadCrumb> breadcrumb = new TreeMap<>();
    private final GHMessages ghMessages;
    private final RootLayoutPanel rootPanel;

    /**
     * The constructor creates the presenter for the main window. It is made aware of the navigation events, and is responsible for updating the
     * navigation display. It also adds the view to the root panel.
     *
     * @param rootPanel
     *        the panel the view is added to
     * @param clientSessionContext
     *        the clientSessionContext
     * @param ghMessages
     *        the messages
     */
    public MainWindowPresenter(final RootLayoutPanel rootPanel, final IClientSessionContext clientSessionContext,
        final GHMessages ghMessages) {
        this.rootPanel = rootPanel;
        this.clientSessionContext = clientSessionContext;
        this.eventBus = clientSessionContext.getEventBus();
        this.ghMessages = ghMessages;

        // The view gets its own static session context over the same event bus.
        this.view = new MainWindow(new StaticClientSessionContext(eventBus));

        // The presenter is attached before the view is shown.
        view.setPresenter(this);
        rootPanel.add(view);

        // From here on, navigation events fired on the bus reach this presenter. The returned
        // registrations are not kept.
        eventBus.addHandler(NavigationEvent.TYPE, this);

        // set the logout button
        eventBus.addHandler(SecurityStatusEvent.TYPE, this);
        eventBus.addHandler(UserSetEvent.TYPE, this);
        eventBus.addHandler(ErrorEvent.TYPE, this);

        view.displayWarning(null);
    }

    public void setWebContentProviders(final List<WebContentProvider> providers) {
        view.setWebContentProviders(providers);
    }

    /**
     * The updateNavigation() method receives a list of navigation items, and updates the navigation display accordingly.
     *
     * @param event
     *        the NavigationEvent which specifies the items
     */
    @Override
    public void updateNavigation(final NavigationEvent event) {
        // The bar is hidden for an empty event, or for a single item that is null, has empty text
        // or points to the home place.
        boolean hideBreadcrumbBar = false;
        if (event.getItems().size() == 0)
            hideBreadcrumbBar = true;
        else if (event.getItems().size() == 1) {
            final NavigationItem item = event.getItems().get(0);
            if (item == null || "".equals(item.text)) {
                hideBreadcrumbBar = true;
            } else if (Home.PLACE.equals(item.place)) {
                hideBreadcrumbBar = true;
            }
        }
        if (hideBreadcrumbBar) {
            view.hideBreadcrumbBar();
        } else {

            // Keeps one item per category: a later item for the same category replaces an earlier
            // one, and null items are skipped.
            final Map<NavigationItem.Category, NavigationItem> newItems = new HashMap<>();
            for (final NavigationItem item : event.getItems()) {
                if (item != null)
                    newItems.put(item.category, item);
            }

            // Walking the categories in declaration order, the first category present in the event
            // and every category after it are removed, while earlier crumbs are kept. For example,
            // take categories declared first, second and third, and an event carrying only the
            // second. The first crumb survives, the second and third are dropped, and the next
            // loop re-adds only the second.
            boolean clear = false;
            for (final NavigationItem.Category category : NavigationItem.Category.values()) {
                if (newItems.containsKey(category))
                    clear = true;

                if (clear) {
                    breadcrumb.remove(category);
                }
            }

            for (final NavigationItem.Category category : NavigationItem.Category.values()) {
                if (newItems.containsKey(category)) {
                    final NavigationItem item = newItems.get(category);
                    final BreadCrumb bc;
                    final String text;
                    // Compared by identity with the home place. Home crumbs show the localized
                    // home text instead of the item's own text.
                    if (item.place == Home.PLACE) {
                        text = ghMessages.home_home();
                    } else {
                        text = item.text;
                    }
                    bc = new BreadCrumb(text, item.place);
                    breadcrumb.put(category, bc);
                }

            }

            // Passes a copy of the crumbs in category order.
            view.updateBreadcrumbBar(new ArrayList<>(breadcrumb.values()));

            view.showBreadcrumbBar();
        }
    }

    /**
     * The getView method returns the view implementation, which is used to display the main page.
     */
    @Override
    public IMainWindow getView() {
        return view;
    }

    @Override
    public void securityStatusChanged(final SecurityStatusEvent event) {
        // Both controls are visible only while security is enabled.
        getView().getLogoutButton().setVisible(event.isSecurityEnabled());
        getView().getMainWindowUserBar().setVisible(event.isSecurityEnabled());
    }

    @Override
    public void userSet(final UserSetEvent event) {
        view.displayWarning(null);
    }

    @Override
    public void handleError(final ErrorEvent errorEvent) {
        getView().displayError(errorEvent.getMessage(), errorEvent.getDetailMessages());
    }

    @Override
    public void suspend() {
        // The panel is hidden before the dialogs, and resume undoes these steps in the opposite
        // order.
        rootPanel.setVisible(false);
        DialogNavigationCloseController.hideAllDialogs();
    }

    @Override
    public void resume() {
        DialogNavigationCloseController.restoreHiddenDialogs();
        rootPanel.setVisible(true);
    }
}
