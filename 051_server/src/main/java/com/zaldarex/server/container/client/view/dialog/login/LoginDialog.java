/*
 * Shows a login popup that collects a username and password, sends them to the server as an
 * AuthenticationAction, and passes the returned token, timeout, user and profile to the caller's
 * LoginCompleteCallback. The constructor builds the UI, fills in the license text and product
 * name, centers the popup over a glass pane and suspends the main window presenter. Pressing Enter
 * in either field or clicking the button leads to attemptLogin. attemptLogin hides the dialog
 * behind a progress dialog and dispatches the request in a deferred command. On success it resumes
 * the main window and calls the callback; a rejected login or a failed call shows the dialog
 * again. The two static setters take effect only for dialogs constructed after they are called.
 */
package com.zaldarex.server.container.client.view.dialog.login;

import com.allen_sauer.gwt.log.client.Log;
import com.google.gwt.core.client.GWT;
import com.google.gwt.core.client.Scheduler;
import com.google.gwt.dom.client.DivElement;
import com.google.gwt.dom.client.Document;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.KeyCodes;
import com.google.gwt.event.dom.client.KeyUpEvent;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.uibinder.client.UiHandler;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.FlowPanel;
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
import com.zaldarex.server.container.client.view.IMainWindow;
import com.zaldarex.server.container.client.view.dialog.ProgressDialog;
import com.zaldarex.server.container.shared.action.AuthenticationAction;
import com.zaldarex.server.container.shared.action.AuthenticationResult;
import com.zaldarex.server.container.shared.datamodel.SecurityToken;
import com.zaldarex.server.container.shared.datamodel.User;
import com.zaldarex.server.container.shared.datamodel.UserProfileDetails;

public class LoginDialog extends PopupPanel {   
    interface Binder extends UiBinder<Widget, LoginDialog> {
    }
    
    /**
     * Called only after the server accepts the credentials; a rejected login or a failed call
     * never reaches it.
     */
    public interface LoginCompleteCallback {
        void complete(SecurityToken token, long timeout,
                User user, UserProfileDetails userProfileDetails);
    }
    
    private static final Binder binder = GWT.create(Binder.class);

    private static final GHMessages ghMessages = GWT.create(GHMessages.class);
	
	// Default product name
	private static String productName = "Rational Test Control Panel";

	/**
	 * Optional style name for the legal panel; while it is null, the panel keeps the style set by
	 * the UiBinder template.
	 */
	private static String legalPanelStyle = null;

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
	
	@UiField
	Label productLabel;
	
	@UiField
	FlowPanel legalPanel;
	
    private final LoginResources resources = GWT.create(LoginResources.class);

    private final Resources containerResources = Client.getResources();

	private final LoginCompleteCallback callback;
	
	public LoginDialog(String copyrightYear, LoginCompleteCallback callback) {
		// Neither auto-hide nor modal, so the dialog closes only through the hide calls in
		// attemptLogin; the glass pane enabled below covers the page instead.
		super(false, false);
		this.callback = callback;
        
        // Must run first, because every @UiField used below stays null until createAndBindUi fills
        // it.
        setWidget(binder.createAndBindUi(this));
        
        // The license message goes into a new div as raw inner HTML, so any markup in the message
        // text is rendered.
        DivElement div = Document.get().createDivElement();
        div.setInnerHTML(ghMessages.loginDialog_licensedMaterials(copyrightYear));
        ibmLicense.getElement().appendChild(div);
        productLabel.setText(productName);
        		
		if(legalPanelStyle != null) {
		    legalPanel.setStyleName(legalPanelStyle);
		}
		
        addStyleName(resources.style().loginDialog());
        addStyleName(containerResources.zIndexStyle().loginDialog());
		setGlassEnabled(true);
		getGlassElement().addClassName(Client.getResources().style().loginGlassPane());
		// center also shows the popup, so the dialog is visible as soon as it is constructed.
		center();

		// Suspend the main window
		IMainWindow.Presenter mainWindowPresenter = Client.getMainWindowPresenter();
		// Suspension is skipped when no main window presenter exists yet.
		if(mainWindowPresenter != null) {
			mainWindowPresenter.suspend();
		}
		
		username.setFocus(true);
	}
	@UiHandler({"username", "password"})
	void returnPressed(KeyUpEvent event) {
		// Only Enter starts a login; every other key release in the two fields is ignored.
		if(event.getNativeKeyCode() == KeyCodes.KEY_ENTER) {
			attemptLogin();
		}
	}
	
	@UiHandler("login")
	void loginClicked(ClickEvent event) {
		attemptLogin();
	}
	
	private void attemptLogin() {
		Log.debug("Attempting to log in as " + username.getValue());
		// Hiding keeps the field values, so the deferred command below can still read the typed
		// username and password.
		hide();
		final ProgressDialog progressDialog = new ProgressDialog(ghMessages.loginDialog_loggingInInfo());
		progressDialog.center();
		// Deferring the dispatch lets the browser render the progress dialog before the request
		// goes out.
		Scheduler.get().scheduleDeferred(new Scheduler.ScheduledCommand() {

			public void execute() {
				Client.getDispatcher().execute(
						new AuthenticationAction(username.getText(), password
								.getText()),

						new DefaultAsyncCallback<AuthenticationResult>() {
							@Override
							public void onSuccess(AuthenticationResult result) {
								progressDialog.hide();
								if (result.isAuthenticated()) {
									Log.debug("Login attempt successful");
									IMainWindow.Presenter mainWindowPresenter = Client.getMainWindowPresenter();
									if(mainWindowPresenter != null) {
										mainWindowPresenter.resume();
									}

									hide(true);
									callback.complete(result.getToken(), result.getTimeout(),
											result.getUser(), result.getUserProfile());
								} else {
									Log.debug("Login attempt failed");
									// Show the login page with a message that login failed.
									center();

									// center shows the same dialog again with its previous
									// entries. The failure text stays in messagePanel because
									// nothing in this class clears it.
									messagePanel.setText(ghMessages.loginDialog_loginFailed());
								}
							}
							
							@Override
							public void onFailure(Throwable caught) {
								Log.debug("Login attempt threw exception: " + caught.toString());
								// Showing the dialog again lets the user retry. The base
								// DefaultAsyncCallback then handles the error itself.
								center();
								progressDialog.hide();
								super.onFailure(caught);
							}} );
								};
			});

	}

	/**
	 * Read only in the constructor, so a dialog that is already open keeps its old product label.
	 */
	public static void setLoginProductName(String name) {
		productName = name;
	}

	/**
	 * Like the product name, read only when a dialog is constructed.
	 */
	public static void setLegalPanelStyle(String style) {
		legalPanelStyle = style;
	}
}
