/*
 * GWT client bundle for this module: GWT.create builds an implementation that packs the listed
 * images and the Style.css sheet into the compiled application, each reached through its method.
 * The style entry returns the Style interface, so the stylesheet and its class names travel
 * together.
 */
package com.zaldarex.server.vie.client;

import com.google.gwt.resources.client.ClientBundle;
import com.google.gwt.resources.client.ImageResource;

public interface Resources extends ClientBundle {
    @Source("Style.css")
    Style style();

    @Source("images/vie.png")
    ImageResource imageMenuItem();

    @Source("images/live_system.png")
    ImageResource liveSystem();

    @Source("images/add2.png")
    ImageResource startStubs();

    @Source("images/add2 disabled.png")
    ImageResource startStubsDisabled();

    @Source("images/databases.png")
    ImageResource databases();

    @Source("images/database.png")
    ImageResource database();

    @Source("images/data_edit.png")
    ImageResource dataEdit();

    @Source("images/edit.png")
    ImageResource edit();

    @Source("images/stopwatch.png")
    ImageResource responseTime();

    @Source("images/stopwatch_disabled.png")
    ImageResource responseTimeDisabled();
}
