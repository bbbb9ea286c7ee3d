/*
 * Builds the environments list presenter from fixed parts: a new view, the static session context,
 * a repeating dispatcher over that same context, and GWT-generated messages.
 */
package com.zaldarex.server.container.client.widget.domainadmin.contributions;

import com.google.gwt.core.client.GWT;
import com.zaldarex.server.container.client.RepeatingDispatcher;
import com.zaldarex.server.container.client.nls.GHMessages;
import com.zaldarex.server.container.client.sessioncontext.StaticClientSessionContext;

/**
 * The environments list of the domain administration, wired to the application's session.
 */
public class EnvironmentsListContribution extends EnvironmentsListPresenter {

    public EnvironmentsListContribution() {
        // The same session context instance is passed to the presenter and to the dispatcher, so
        // both work against one session.
        super(new EnvironmentsListView(), StaticClientSessionContext.INSTANCE,
            new RepeatingDispatcher(StaticClientSessionContext.INSTANCE), GWT.<GHMessages> create(GHMessages.class));
    }
}
