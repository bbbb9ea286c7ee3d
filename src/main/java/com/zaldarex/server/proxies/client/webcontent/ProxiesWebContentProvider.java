/*
 * Plugs the agents screen into the container's menu and navigation. It supplies the menu text,
 * tooltip and icon, and names the Agents index place as its entry point. It builds a
 * ProxiesActivity for any Agents place and registers the tokenizer that maps Agents places to and
 * from history tokens.
 */
package com.zaldarex.server.proxies.client.webcontent;

import com.google.gwt.activity.shared.Activity;
import com.google.gwt.place.shared.Place;
import com.google.gwt.place.shared.PlaceTokenizer;
import com.google.gwt.user.client.ui.Image;
import com.zaldarex.server.container.client.Client;
import com.zaldarex.server.container.client.sessioncontext.IClientSessionContext;
import com.zaldarex.server.container.client.webcontent.AbstractWebContentProvider;
import com.zaldarex.server.container.shared.dispatch.DefaultModuleCode;
import com.zaldarex.server.proxies.client.ProxiesClient;
import com.zaldarex.server.proxies.client.activity.ProxiesActivity;
import com.zaldarex.server.proxies.client.place.Agents;

import java.util.ArrayList;
import java.util.List;

public class ProxiesWebContentProvider extends AbstractWebContentProvider {
    public ProxiesWebContentProvider(IClientSessionContext clientSessionContext) {
        // Registered under the default module code, with the session context passed on to the base
        // class.
        super(DefaultModuleCode.INSTANCE, clientSessionContext);
    }

    @Override
    public String getMenuText() {
        return "Agents";
    }

    @Override
    public String getToolTipText() {
        return "Agents";
    }

    @Override
    public Image getHomePageImage() {
        return new Image(ProxiesClient.getResources().imageMenuItem());
    }

    @Override
    public Place getPlace() {
        return Agents.INDEX;
    }

    @Override
    public Activity getActivity(final Place place) {
        // Any other place type yields null, so this provider creates activities only for Agents
        // places.
        if (place instanceof Agents) {
            // The session context and preferences come from the static Client, not from the
            // context given to the constructor.
            return new ProxiesActivity((Agents) place, Client.getClientSessionContext(), Client.getPreferences());
        } else {
            return null;
        }
    }

    @Override
    public List<PlaceTokenizer<? extends Place>> getTokenizers() {
        // A new list is built on each call, holding the single Agents tokenizer.
        List<PlaceTokenizer<? extends Place>> tokenizers = new ArrayList<PlaceTokenizer<? extends Place>>();
        tokenizers.add(new Agents.Tokenizer());
        return tokenizers;
    }
}
