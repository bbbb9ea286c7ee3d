/*
 * Shows a login popup that collects a username and password, sends them to the server as an
 * AuthenticationAction, and passes the returned token, timeout, user and profile to the caller's
 * callback. Construction builds the UI, shows it centered over a glass pane and suspends the main
 * window presenter if one exists. Enter in either field, or the login button, runs attemptLogin,
 * which hides the dialog, shows a progress dialog and dispatches the request in a deferred
 * command. Success resumes the presenter and completes the callback. A rejected login or a failed
 * call re-centers the dialog so the user can try again.
 */
package com.zaldarex.server.container.client.view.dialog.login;

import com.allen_sauer.gwt.log.client.Log;
import com.google.gwt.core.client.GWT;
import com.google.gwt.core.client.Scheduler;
import com.google.gwt.core.client.Scheduler.ScheduledCommand;
import com.google.gwt.dom.client.DivElement;
import com.google.gwt.dom.client.Document;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.KeyCodes;
import com.google.gwt.event.dom.client.KeyUpEvent;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.uibinder.client.UiHandler;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.HTMLPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.PasswordTextBox;
import com.google.gwt.user.client.ui.PopupPanel;
import com.google.gwt.user.client.ui.TextBox;
import com.google.gwt.user.client.ui.Widget;
import com.zaldarex.server.container.client.Client;
import com.zaldarex.server.container.client.DefaultAsyncCallback;
import com.zaldarex.server.container.client.Resources;
import com.zaldarex.server.container.client.nls.GHMessages;
import com.zaldarex.server.container.client.view.IMainWindow.Presenter;
import com.zaldarex.server.container.client.view.dialog.ProgressDialog;
import com.zaldarex.server.container.shared.action.AuthenticationAction;
import com.zaldarex.server.container.shared.action.AuthenticationResult;
import com.zaldarex.server.container.shared.datamodel.SecurityToken;
import com.zaldarex.server.container.shared.datamodel.User;
import com.zaldarex.server.container.shared.datamodel.UserProfileDetails;

public class LoginDialog extends PopupPanel {

	interface Binder extends UiBinder<Widget, LoginDialog> {
	}

	public interface LoginCompleteCallback {
		void complete(SecurityToken securityToken, long timeout, User user, UserProfileDetails userProfile);
	}

	private static final Binder binder = GWT.create(Binder.class);
	private static final GHMessages ghMessages = GWT.create(GHMessages.class);

	@UiField
	Label messagePanel;
	@UiField
	TextBox username;
	@UiField
	PasswordTextBox password;
	@UiField
	Button login;
	@UiField
	HTMLPanel ibmLicense;

	private final LoginResources resources = GWT.create(LoginResources.class);
	private final Resources containerResources = Client.getResources();

	private final LoginCompleteCallback callback;

	public LoginDialog(final LoginCompleteCallback callback) {
		// Neither auto-hide nor modal at the PopupPanel level; the glass pane enabled below covers
		// the page behind the dialog instead.
		super(false, false);
		this.callback = callback;
		setWidget(binder.createAndBindUi(this));
		final DivElement div = Document.get().createDivElement();
		// The message is set as inner HTML, so any markup in it is rendered rather than shown as
		// text.
		div.setInnerHTML(ghMessages.loginDialog_licensedMaterials());
		ibmLicense.getElement().appendChild(div);

		addStyleName(resources.style().loginDialog());
		addStyleName(containerResources.zIndexStyle().loginDialog());
		setGlassEnabled(true);
		getGlassElement().addClassName(Client.getResources().style().loginGlassPane());
		// center also shows the popup, so the dialog appears as soon as it is constructed.
		center();
		final Presenter mainWindowPresenter = Client.getMainWindowPresenter();
		// The presenter may be null, in which case suspend is skipped.
		if (mainWindowPresenter != null) {
			mainWindowPresenter.suspend();
		}
		username.setFocus(true);
	}

	@UiHandler({ "username", "password" })
	void returnPressed(final KeyUpEvent event) {
		// Only Enter submits; every other key release is ignored.
		if (event.getNativeKeyCode() == KeyCodes.KEY_ENTER) {
			attemptLogin();
		}
	}

	@UiHandler("login")
	void loginClicked(final ClickEvent event) {
		attemptLogin();
	}

	private void attemptLogin() {
		Log.debug("Attempting to log in as " + username.getValue());
		// The dialog is hidden, not discarded, so a failed attempt can show it again with center
		// and the typed values still in place.
		hide();
		final ProgressDialog progressDialog = new ProgressDialog(ghMessages.loginDialog_loggingInInfo());
		progressDialog.center();
		// The dispatch runs after the current event returns, which lets the progress dialog be
		// drawn before the request goes out.
		Scheduler.get().scheduleDeferred(new ScheduledCommand() {

			@Override
			public void execute() {
				Client.getDispatcher().execute(new AuthenticationAction(username.getText(), password.getText()),
						new DefaultAsyncCallback<AuthenticationResult>() {
							@Override
							public void onSuccess(final AuthenticationResult result) {
								progressDialog.hide();
								if (result.isAuthenticated()) {
									Log.debug("Login attempt successful");
									final Presenter mainWindowPresenter = Client.getMainWindowPresenter();
									if (mainWindowPresenter != null) {
										mainWindowPresenter.resume();
									}
									// The dialog is closed before the callback runs, so the
									// callback never sees it still showing.
									LoginDialog.this.hide(true);
									callback.complete(result.getToken(), result.getTimeout(), result.getUser(),
											result.getUserProfile());
								} else {
									Log.debug("Login attempt failed");
									// A rejected login shows the dialog again with the failure
									// message; the presenter stays suspended until a later
									// success.
									LoginDialog.this.center();
									messagePanel.setText(ghMessages.loginDialog_loginFailed());
								}
							}

							@Override
							public void onFailure(final Throwable caught) {
								Log.debug("Login attempt threw exception: " + caught.toString());
								LoginDialog.this.center();
								progressDialog.hide();
								// After the dialog is restored and the progress dialog hidden, the
								// error is handed to DefaultAsyncCallback's own failure handling.
								super.onFailure(caught);
							}
						});
			}
		});
	}
}
