/*
 * Declares the GWT client bundle: one stylesheet plus four images, each bound by @Source to a path
 * relative to this package.
 */
package com.zaldarex.server.container.hcl.client;

import com.google.gwt.resources.client.ClientBundle;
import com.google.gwt.resources.client.DataResource;
import com.google.gwt.resources.client.ImageResource;

public interface Resources extends ClientBundle {

    @Source("Style.css")
    Style style();

    @Source("images/logo-hcl.png")
    ImageResource companyLogoHCL();

    /**
     * Exposed as a DataResource rather than an ImageResource, so callers get a URL to the raw
     * file.
     */
    @Source("images/logo-hcl-big.png")
    DataResource hclLogoFile();

    @Source("images/banner-hcl.png")
    ImageResource bannerHCL();

    @Source("images/about-hcl.png")
    ImageResource aboutHCL();

}
