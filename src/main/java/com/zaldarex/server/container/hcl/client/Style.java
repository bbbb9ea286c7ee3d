/*
 * Gives typed access to class names from Style.css, each method returning the name GWT assigns to
 * the matching selector.
 */
package com.zaldarex.server.container.hcl.client;

import com.google.gwt.resources.client.CssResource;

public interface Style extends CssResource {

    String mainWindowBannerImageHCL();

    String hclLegal();

    String aboutHCLVersion();

}
