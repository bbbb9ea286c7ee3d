/*
 * GWT ClientBundle holding the login dialog's stylesheet and images; several files are exposed as
 * DataResource for use by URL, and error.png is bound twice, both as data and as an ImageResource.
 */
package com.zaldarex.server.container.client.view.dialog.login;

import com.google.gwt.resources.client.ClientBundle;
import com.google.gwt.resources.client.DataResource;
import com.google.gwt.resources.client.ImageResource;

public interface LoginResources extends ClientBundle {

	public LoginStyle style();

	public ImageResource loginImage();

	public ImageResource rationalBrandmark();

	@Source("error.png")
	public DataResource errorIconFile();

	@Source("error.png")
	public ImageResource errorIcon();

	@Source("ibmLogoBlack.png")
	public DataResource ibmLogoBlackFile();

	public ImageResource ibmLogoBlack();

	@Source("loginSwoosh.jpg")
	public DataResource loginSwooshFile();
}
