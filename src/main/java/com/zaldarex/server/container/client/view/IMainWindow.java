/*
 * Contract for the container page. A presenter fills the menu with web content providers, places
 * screens into the content panel, and drives the breadcrumb bar, button bar, warning banner and
 * error display. The presenter is attached through setPresenter and can suspend or resume itself.
 */
package com.zaldarex.server.container.client.view;

import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.MenuItem;
import com.google.gwt.user.client.ui.SimplePanel;
import com.zaldarex.server.container.client.webcontent.WebContentProvider;
import com.zaldarex.server.container.client.widget.BreadCrumb;
import com.zaldarex.server.container.client.widget.ButtonBarWidget;

import java.util.List;

/**
 * The container page: menu of providers, breadcrumb bar, button bar, warning banner and content.
 */
public interface IMainWindow extends IsWidget {
    void setPresenter(Presenter presenter);

    void setWebContentProviders(List<WebContentProvider> providers);

    /**
     * Screens are placed into this panel, which as a SimplePanel holds one widget at a time.
     */
    SimplePanel getContentPanel();

    void updateBreadcrumbBar(List<BreadCrumb> breadcrumbs);

    void hideBreadcrumbBar();

    void showBreadcrumbBar();

    MenuItem getLogoutButton();

    MenuItem getMainWindowUserBar();

    /**
     * ViewContext reaches the button bar through this getter to add and remove the buttons of the
     * current screen.
     */
    ButtonBarWidget getButtonBar();

    /**
     * Null hides the warning banner.
     */
    void displayWarning(IsWidget warningMessageWidget);

    void displayError(String message, List<String> detailMessages);

    interface Presenter {
        IMainWindow getView();

        void suspend();

        void resume();
    }
}
