/*
 * Declares the login dialog's bundled CSS, images and raw data files; error.png is exposed both as
 * an ImageResource and as a DataResource.
 */
package com.zaldarex.server.container.client.view.dialog.login;

import com.google.gwt.resources.client.ClientBundle;
import com.google.gwt.resources.client.DataResource;
import com.google.gwt.resources.client.ImageResource;

public interface LoginResources extends ClientBundle {

    LoginStyle style();

	ImageResource loginImage();
	
	@Source("error.png")
	DataResource errorIconFile();
	
	@Source("error.png")
	ImageResource errorIcon();

	@Source("ibmLogoBlack.png")
	DataResource ibmLogoBlackFile();

	ImageResource ibmLogoBlack();
	
	@Source("loginSwoosh.jpg")
	DataResource loginSwooshFile();
}
