/*
 * Contract between the home page widget and its presenter; the presenter interface declares no
 * callbacks.
 */
package com.zaldarex.server.container.client.view;

import com.google.gwt.user.client.ui.IsWidget;

/**
 * The home page.
 */
public interface IHomeView extends IsWidget {
    void setPresenter(Presenter presenter);

    interface Presenter {
    }
}
