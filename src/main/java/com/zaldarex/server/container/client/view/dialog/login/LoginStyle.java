package com.zaldarex.server.container.client.view.dialog.login;

import com.google.gwt.resources.client.CssResource;

/**
 * Login Dialog stylesheet names
 * 
 * Defines a full set of names used in the GWT Stylesheet
 */
public interface LoginStyle extends CssResource {

	/**
	 * Each method returns the generated class name for one CSS class in the stylesheet.
	 * loginDialog is applied to the popup itself.
	 */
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
