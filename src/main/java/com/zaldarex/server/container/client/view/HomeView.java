/*
 * Builds a scrolling panel of tiles, one per provider from Client.getProviders and in that order;
 * a null provider list leaves the panel empty. Each tile links to its provider through an in-app
 * history token or an external link. A listener registered on each provider shows or hides its
 * tile whenever the provider reports a visibility change.
 */
package com.zaldarex.server.container.client.view;

import com.google.gwt.user.client.ui.Anchor;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.InlineHyperlink;
import com.google.gwt.user.client.ui.ScrollPanel;
import com.google.gwt.user.client.ui.SimplePanel;
import com.google.gwt.user.client.ui.Widget;
import com.zaldarex.server.container.client.Client;
import com.zaldarex.server.container.client.Style;
import com.zaldarex.server.container.client.event.VisibilityListener;
import com.zaldarex.server.container.client.webcontent.WebContentProvider;

/**
 * The home page: one tile per module the user may open, with the module's image and name linking
 * to it.
 */
public class HomeView extends Composite implements IHomeView {

    private Presenter presenter;

    public HomeView() {
        final Style style = Client.getResources().style();
        final FlowPanel tiles = new FlowPanel();
        tiles.addStyleName(style.imagesInnerPanel());
        if (Client.getProviders() != null) {
            for (final WebContentProvider provider : Client.getProviders()) {
                tiles.add(createTile(provider, style));
            }
        }
        final ScrollPanel scrollPanel = new ScrollPanel(tiles);
        scrollPanel.addStyleName(style.imagesOuterPanel());
        initWidget(scrollPanel);
    }

    private static FlowPanel createTile(final WebContentProvider provider, final Style style) {
        final FlowPanel tile = new FlowPanel();
        final Image image = provider.getHomePageImage();
        // A provider without an image gets a tile with only the name link.
        if (image != null) {
            // The image link has empty text. The image element is appended inside it, so clicking
            // the image follows the same link as the name.
            final Widget imageLink = link(provider, "");
            imageLink.getElement().appendChild(image.getElement());
            tile.add(new SimplePanel(imageLink));
        }
        final Widget nameLink = link(provider, provider.getMenuText());
        nameLink.setTitle(provider.getToolTipText());
        tile.add(nameLink);
        // The first visibility comes from the provider; the listener below keeps it in step
        // afterwards.
        tile.setVisible(provider.isVisible());
        provider.addVisibilityListener(new VisibilityListener() {
            @Override
            public void changed(final boolean visibility) {
                tile.setVisible(visibility);
            }
        });
        return tile;
    }

    /** A provider without a place links to its external resource. */
    private static Widget link(final WebContentProvider provider, final String text) {
        // An InlineHyperlink changes the history token, so in-app places open without a page load.
        // The token comes from the client's history mapper.
        return provider.getPlace() == null ? new Anchor(text, provider.getExternalLink())
            : new InlineHyperlink(text, Client.getHistoryMapper().getToken(provider.getPlace()));
    }

    @Override
    public void setPresenter(final Presenter presenter) {
        this.presenter = presenter;
    }
}
