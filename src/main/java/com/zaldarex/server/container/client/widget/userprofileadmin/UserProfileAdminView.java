/*
 * Builds two captioned grids: the profile fields with a save button, and the password fields with
 * their own button. Both buttons hand their values to the administration presenter given through
 * setPresenter, which must be set before either is clicked. The password block is shown only with
 * the alter-password permission. The check that both new entries match runs here, before any
 * request is sent.
 */
package com.zaldarex.server.container.client.widget.userprofileadmin;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.CaptionPanel;
import com.google.gwt.user.client.ui.CheckBox;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.PasswordTextBox;
import com.zaldarex.server.container.client.Client;
import com.zaldarex.server.container.client.DefaultAsyncCallback;
import com.zaldarex.server.container.client.DomainReferenceRenderer;
import com.zaldarex.server.container.client.nls.GHMessages;
import com.zaldarex.server.container.client.sessioncontext.IClientSessionContext;
import com.zaldarex.server.container.client.view.IAdministrationView;
import com.zaldarex.server.container.client.view.IViewContext;
import com.zaldarex.server.container.client.widget.DropDownListBox;
import com.zaldarex.server.container.shared.action.ChangePasswordResult;
import com.zaldarex.server.container.shared.datamodel.DomainReference;
import com.zaldarex.server.container.shared.datamodel.Permission;
import com.zaldarex.server.container.shared.datamodel.UserProfileDetails;

/**
 * Form of the user profile tab, built in code.
 */
public class UserProfileAdminView extends Composite implements IUserProfileAdmin.IUserProfileAdminView {
    private static final GHMessages ghMessages = GWT.create(GHMessages.class);

    private final IClientSessionContext clientSessionContext;
    private final IViewContext viewContext;
    private final Label userName = new Label();
    private final DropDownListBox<DomainReference> defaultDomain = new DropDownListBox<DomainReference>(new DomainReferenceRenderer());
    private final CheckBox autoUpdate = new CheckBox(ghMessages.administrationView_ui_autoUpdate2());
    private final PasswordTextBox currentPassword = new PasswordTextBox();
    private final PasswordTextBox newPassword = new PasswordTextBox();
    private final PasswordTextBox reenteredPassword = new PasswordTextBox();
    private IAdministrationView.Presenter presenter;

    public UserProfileAdminView(final IClientSessionContext clientSessionContext, final IViewContext viewContext) {
        this.clientSessionContext = clientSessionContext;
        this.viewContext = viewContext;
        final FlowPanel panel = new FlowPanel();

        final Grid profile = new Grid(4, 2);
        profile.setText(0, 0, ghMessages.administrationView_ui_userName());
        profile.setWidget(0, 1, userName);
        profile.setText(1, 0, ghMessages.administrationView_ui_defaultDomain());
        profile.setWidget(1, 1, defaultDomain);
        profile.setText(2, 0, ghMessages.administrationView_ui_autoUpdate());
        profile.setWidget(2, 1, autoUpdate);
        // Clears any earlier alert first. The save then sends the displayed user name, the chosen
        // domain and the checkbox state.
        profile.setWidget(3, 1, new Button(ghMessages.resultsDatabaseDescriptorDialog_save(), new ClickHandler() {
            @Override
            public void onClick(final ClickEvent event) {
                viewContext.clearAlert();
                presenter.saveUserProfile(userName.getText(), defaultDomain.getSelectedItem(), autoUpdate.getValue());
            }
        }));
        final CaptionPanel profilePanel = new CaptionPanel(ghMessages.administrationView_ui_userProfile());
        profilePanel.add(profile);
        panel.add(profilePanel);

        final Grid password = new Grid(4, 2);
        password.setText(0, 0, ghMessages.administrationView_ui_currentPassword());
        password.setWidget(0, 1, currentPassword);
        password.setText(1, 0, ghMessages.administrationView_ui_newPassword());
        password.setWidget(1, 1, newPassword);
        password.setText(2, 0, ghMessages.administrationView_ui_ReenterPassword());
        password.setWidget(2, 1, reenteredPassword);
        password.setWidget(3, 1, new Button(ghMessages.administrationView_ui_changePasswordButton(), new ClickHandler() {
            @Override
            public void onClick(final ClickEvent event) {
                changePassword();
            }
        }));
        final CaptionPanel passwordPanel = new CaptionPanel(ghMessages.administrationView_ui_changePasswordCaption());
        passwordPanel.add(password);
        // Visibility is set once from the session's permissions and is not checked again later.
        passwordPanel.setVisible(clientSessionContext.hasPermission(Permission.USER_PROFILE_ALTER_PASSWORD));
        panel.add(passwordPanel);
        initWidget(panel);
    }

    private void changePassword() {
        // A mismatch raises an alert and returns before any request, leaving all three fields as
        // typed. Example: new "abc" with re-entered "abd" sends nothing.
        if (!newPassword.getValue().equals(reenteredPassword.getValue())) {
            viewContext.alert(ghMessages.administrationView_ui_changePasswordCaption(), ghMessages.administration_passwordsMustMatch());
            return;
        }
        // The same success callback also covers a wrong current password. The fields are cleared
        // either way, and the result flag chooses between the incorrect-password message and the
        // changed message.
        final AsyncCallback<ChangePasswordResult> callback = new DefaultAsyncCallback<ChangePasswordResult>() {
            @Override
            public void onSuccess(final ChangePasswordResult result) {
                currentPassword.setValue("");
                newPassword.setValue("");
                reenteredPassword.setValue("");
                viewContext.alert(ghMessages.administrationView_ui_changePasswordCaption(), result.isCurrentPasswordIncorrect()
                    ? ghMessages.administration_currentPasswordIncorrect() : ghMessages.administration_passwordChanged());
            }
        };
        // The user name comes from the label, which setUserProfile fills from the session's user.
        presenter.changePassword(userName.getText(), currentPassword.getValue(), newPassword.getValue(), callback);
    }

    @Override
    public void setPresenter(final IAdministrationView.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void populateAvailableDomains() {
        // Replaces the drop-down's choices with the domains the client currently knows.
        defaultDomain.setItems(Client.getAvailableDomains());
    }

    @Override
    public void setUserProfile(final UserProfileDetails userProfile) {
        // The name always comes from the session user, not from the profile.
        userName.setText(clientSessionContext.getUser().getName());
        // A null profile keeps whatever domain and checkbox state were shown before.
        if (userProfile != null) {
            defaultDomain.setSelectedItem(userProfile.domain);
            autoUpdate.setValue(userProfile.autoUpdate);
        }
    }
}
