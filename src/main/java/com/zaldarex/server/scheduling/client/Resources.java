/*
 * Declares the client bundle that GWT builds through GWT.create: one CSS resource from Style.css,
 * which the entry point injects, plus six PNG images. Five of the images serve as the scheduling
 * view's control buttons and run-state icons.
 */
package com.zaldarex.server.scheduling.client;

import com.google.gwt.resources.client.ClientBundle;
import com.google.gwt.resources.client.ImageResource;

/**
 * Project resources. Has to extend ClientBundle.
 * 
 * 
 */
public interface Resources extends ClientBundle {
    @Source("Style.css")
    Style style();

    @Source("images/image_menu_item.png")
    ImageResource imageMenuItem();

    @Source("images/media_play_green.png")
    ImageResource playGreen();

    @Source("images/media_pause.png")
    ImageResource pauseBlue();

    @Source("images/error_small.png")
    ImageResource errorSmall();

    @Source("images/document_time.png")
    ImageResource documentTime();

    @Source("images/document_out.png")
    ImageResource documentOut();

}
