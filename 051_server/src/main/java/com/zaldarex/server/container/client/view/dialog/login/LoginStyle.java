/*
 * Exposes each class of the login stylesheet as a method returning its generated class name;
 * LoginDialog adds loginDialog to its popup.
 */
package com.zaldarex.server.container.client.view.dialog.login;

import com.google.gwt.resources.client.CssResource;

public interface LoginStyle extends CssResource {
	String loginDialog();
	String loginBox();
	String loginContent();
	String loginBrandmark();
	String loginImage();
	String loginForm();
	String loginFormRow();
	String loginFormLabel();
	String loginTitle();
	String loginEntry();
	String loginButton();
	String errorMessage();
	String errorMessageText();
	String ibmLegal();
	String ibmLicense();
}
