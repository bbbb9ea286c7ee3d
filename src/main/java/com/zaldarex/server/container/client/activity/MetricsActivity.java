/*
 * Shows the metrics view when the session holds the metrics-view permission, and otherwise
 * redirects to the home place.
 */
package com.zaldarex.server.container.client.activity;

import com.google.gwt.activity.shared.AbstractActivity;
import com.google.gwt.core.client.Scheduler;
import com.google.gwt.event.shared.EventBus;
import com.google.gwt.user.client.ui.AcceptsOneWidget;
import com.zaldarex.server.container.client.place.Home;
import com.zaldarex.server.container.client.place.Metrics;
import com.zaldarex.server.container.client.sessioncontext.IClientSessionContext;
import com.zaldarex.server.container.client.sessioncontext.StaticClientSessionContext;
import com.zaldarex.server.container.client.view.metrics.MetricsView;
import com.zaldarex.server.container.shared.datamodel.Permission;

public class MetricsActivity extends AbstractActivity {

    public MetricsActivity(final Metrics place) {
        super();
    }

    @Override
    public void start(final AcceptsOneWidget panel, final EventBus eventBus) {
        // A fresh session context is built from the event bus on every start.
        final IClientSessionContext clientSessionContext = new StaticClientSessionContext(eventBus);

        if (clientSessionContext.hasPermission(Permission.METRICS_MODULE_VIEW)) {
            final MetricsView view = new MetricsView(clientSessionContext);
            panel.setWidget(view);
        } else {
            // The redirect is deferred rather than run inside start, so navigation happens only
            // after this activity's start has returned.
            clientSessionContext.getScheduler().scheduleDeferred(new Scheduler.ScheduledCommand() {

                @Override
                public void execute() {
                    clientSessionContext.getPlaceController().goTo(Home.PLACE);
                }

            });
        }
    }

}
