/*
 * Builds the administration tabs and keeps three sequences in step: the tab panel, the place of
 * each tab and a one-shot loader for each tab, all indexed by tab position. Every tab goes through
 * addTab, which appends to all three, so an index read from the tab panel can be looked up in the
 * other two. The constructor adds the permission-gated tabs. The three log tabs are added later by
 * their setters, in call order, and so come after them. cleanup empties all three sequences
 * together.
 */
package com.zaldarex.server.container.client.view;

import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.Style.Unit;
import com.google.gwt.event.dom.client.BlurEvent;
import com.google.gwt.event.dom.client.BlurHandler;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.KeyUpEvent;
import com.google.gwt.event.dom.client.KeyUpHandler;
import com.google.gwt.event.logical.shared.SelectionEvent;
import com.google.gwt.event.logical.shared.SelectionHandler;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.DockLayoutPanel;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.PasswordTextBox;
import com.google.gwt.user.client.ui.RequiresResize;
import com.google.gwt.user.client.ui.ResizeComposite;
import com.google.gwt.user.client.ui.ScrollPanel;
import com.google.gwt.user.client.ui.TextArea;
import com.google.gwt.user.client.ui.TextBox;
import com.google.gwt.user.client.ui.Widget;
import com.google.gwt.view.client.SelectionChangeEvent;
import com.zaldarex.server.container.client.Client;
import com.zaldarex.server.container.client.DefaultAsyncCallback;
import com.zaldarex.server.container.client.nls.GHMessages;
import com.zaldarex.server.container.client.place.Administration;
import com.zaldarex.server.container.client.presenter.SetPresenter;
import com.zaldarex.server.container.client.presenter.UsersPresenter;
import com.zaldarex.server.container.client.sessioncontext.IClientSessionContext;
import com.zaldarex.server.container.client.widget.ActivityLogPanel;
import com.zaldarex.server.container.client.widget.AuditLogPanel;
import com.zaldarex.server.container.client.widget.DiagnosticLogPanel;
import com.zaldarex.server.container.client.widget.RtcpTabLayoutPanel;
import com.zaldarex.server.container.client.widget.UserListWidget;
import com.zaldarex.server.container.client.widget.UserListWidgetEventListener;
import com.zaldarex.server.container.client.widget.domainadmin.IDomainAdmin;
import com.zaldarex.server.container.client.widget.resultsdb.IResultsDatabaseDescriptorsAdmin;
import com.zaldarex.server.container.client.widget.securityadmin.ISecurityAdmin;
import com.zaldarex.server.container.client.widget.userprofileadmin.IUserProfileAdmin;
import com.zaldarex.server.container.shared.action.UserExistsResult;
import com.zaldarex.server.container.shared.datamodel.Permission;
import com.zaldarex.server.container.shared.datamodel.User;
import com.zaldarex.server.container.shared.datamodel.UserProfileDetails;
import com.zaldarex.server.container.shared.datamodel.WireAuditLogField;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The administration screen, built in code. A tab is added only for a panel that was supplied and
 * a task the session may perform; a null panel (starter edition) gives no tab. Each tab belongs to
 * an Administration place, so selecting a tab updates the history token and the token selects the
 * tab. A panel loads its data the first time its tab is shown.
 */
public class AdministrationView extends ResizeComposite implements IAdministrationView {

    private static final GHMessages ghMessages = GWT.create(GHMessages.class);
    private static final LicenceMessages LICENCE_MESSAGES = GWT.create(LicenceMessages.class);
    /**
     * Height of the tab bar, in EM, the unit the tab panel is created with.
     */
    private static final double TAB_BAR_HEIGHT = 2.5;

    private final IUserProfileAdmin userProfilePanel;
    private final RtcpTabLayoutPanel tabs = new RtcpTabLayoutPanel(TAB_BAR_HEIGHT, Unit.EM);
    /**
     * A single warning line above the tabs, shared by every tab. The new-user form's notices and
     * any text passed to setMessage overwrite each other here.
     */
    private final Label message = new Label();
    /**
     * Place of the tab at each index. indexOf turns a place into a tab index for select, and get
     * turns a selected index back into a place.
     */
    private final List<Administration> tabPlaces = new ArrayList<Administration>();
    /**
     * Loader of the tab at each index, or null when the tab has none or its loader has already
     * run.
     */
    private final List<Runnable> tabLoaders = new ArrayList<Runnable>();
    private final TextBox newUserName = new TextBox();
    private final PasswordTextBox newUserPassword = new PasswordTextBox();
    private final PasswordTextBox newUserPasswordAgain = new PasswordTextBox();
    /**
     * Null when the session may neither alter users nor set their passwords, in which case there
     * is no users tab.
     */
    private final UsersView usersView;
    /**
     * Assigned only in the constructor, together with usersView. updateUsers skips its call when
     * this is null.
     */
    private UsersPresenter usersPresenter;
    /**
     * Null until setPresenter is called.
     */
    private Presenter presenter;
    private AuditLogPanel<WireAuditLogField> auditLogPanel;
    private ActivityLogPanel<String> activityLogPanel;
    private DiagnosticLogPanel<String> diagnosticLogPanel;

    public AdministrationView(final IClientSessionContext clientSessionContext, final IViewContext viewContext,
            final IUserProfileAdmin userProfilePanel, final ISecurityAdmin securityAdminPanel,
            final IDomainAdmin domainAdminPanel, final IResultsDatabaseDescriptorsAdmin resultsDatabasesPanel) {
        this.userProfilePanel = userProfilePanel;
        final DockLayoutPanel layout = new DockLayoutPanel(Unit.EM);
        message.addStyleName(Client.getResources().style().warningText());
        // The message row goes in before the center widget, because a DockLayoutPanel must get its
        // center widget last. The 2 is two EM high.
        layout.addNorth(message, 2);
        layout.add(tabs);
        initWidget(layout);
        // Registered before any tab is added, so the tab selected first also loads its data.
        tabs.addSelectionHandler(new SelectionHandler<Integer>() {
            @Override
            public void onSelection(final SelectionEvent<Integer> event) {
                final int index = event.getSelectedItem();
                // The selected index is a position in the tab panel. It also fits tabLoaders and
                // tabPlaces because addTab fills all three.
                final Runnable loader = tabLoaders.get(index);
                if (loader != null) {
                    // Loaded once, on first display.
                    tabLoaders.set(index, null);
                    // The slot is cleared before the loader runs, so a loader that throws is not
                    // tried again on a later selection.
                    loader.run();
                }
                // The presenter is only known after setPresenter, so a selection made before then
                // skips the navigation update.
                if (presenter != null) {
                    presenter.updateNavigationOnTabChange(tabPlaces.get(index));
                }
            }
        });

        // Without the panel there is no profile tab, even with the permission. setPresenter and
        // the profile setters below check only that the panel is non-null, not the permission.
        if (userProfilePanel != null && clientSessionContext.hasPermission(Permission.USER_PROFILE_ALTER)) {
            addTab(Administration.PROFILE, ghMessages.mainWindow_userProfile(), userProfilePanel, null);
        }
        // The new-user form has no loader. Its fields are read only when its button is pressed or
        // the name field loses focus.
        if (clientSessionContext.hasPermission(Permission.USER_CREATE)) {
            addTab(Administration.NEWUSER, ghMessages.administrationView_newUser(), createNewUserForm(), null);
        }
        // Either permission is enough for the users tab; the two are not told apart here.
        if (clientSessionContext.hasPermission(Permission.USER_ADMIN_ALTER)
            || clientSessionContext.hasPermission(Permission.USER_ADMIN_PASSWORD)) {
            usersView = new UsersView();
            // The users presenter is not started here. Its start call is the tab's loader, so user
            // data is fetched only when the tab is first shown.
            usersPresenter = new UsersPresenter(clientSessionContext, viewContext, usersView, ghMessages);
            addTab(Administration.USERS, ghMessages.administrationView_users(), usersView, new Runnable() {
                @Override
                public void run() {
                    usersPresenter.start();
                }
            });
        } else {
            // usersView is final, so it must be assigned on both branches. usersPresenter stays
            // null on this one.
            usersView = null;
        }
        // As with the other optional panels, a null security panel gives no tab whatever the
        // permission.
        if (securityAdminPanel != null && clientSessionContext.hasPermission(Permission.SECURITY_ADMIN)) {
            addTab(Administration.SECURITY, ghMessages.administrationView_security(), securityAdminPanel, new Runnable() {
                @Override
                public void run() {
                    securityAdminPanel.load();
                }
            });
        }
        if (domainAdminPanel != null && clientSessionContext.hasPermission(Permission.DOMAIN_ADMIN)) {
            addTab(Administration.DOMAIN, ghMessages.administrationView_domainsAndEnvironments(), domainAdminPanel, new Runnable() {
                @Override
                public void run() {
                    domainAdminPanel.loadDomains();
                }
            });
        }
        if (resultsDatabasesPanel != null && clientSessionContext.hasPermission(Permission.DATABASE_DESCRIPTORS_EDIT)) {
            addTab(Administration.RESULTS, ghMessages.administrationView_resultsDatabases(), resultsDatabasesPanel, new Runnable() {
                @Override
                public void run() {
                    resultsDatabasesPanel.loadResultsDatabaseDescriptors();
                }
            });
        }
        // The licence is set by the security administrator, the permission its handler requires.
        if (clientSessionContext.hasPermission(Permission.SECURITY_ADMIN)) {
            // The licence view and its presenter are built now, but the presenter starts only when
            // the tab is first shown.
            final LicenceView licenceView = new LicenceView();
            final SetPresenter licencePresenter = new SetPresenter(clientSessionContext, viewContext, licenceView);
            addTab(Administration.LICENCE, LICENCE_MESSAGES.licence(), licenceView, new Runnable() {
                @Override
                public void run() {
                    licencePresenter.start();
                }
            });
        }
    }

    /**
     * The place and loader are appended before the widget. If adding the widget fires a selection
     * event, the handler then already finds entries at the new index.
     */
    private void addTab(final Administration place, final String title, final IsWidget content, final Runnable loader) {
        tabPlaces.add(place);
        tabLoaders.add(loader);
        // Layout panels fill the tab; other content scrolls within it.
        final Widget widget = content.asWidget();
        tabs.add(widget instanceof RequiresResize ? widget : new ScrollPanel(widget), title);
    }

    private Widget createNewUserForm() {
        // Four rows of two cells: three label-and-field rows, then a last row that holds only the
        // button in the right column and leaves its left cell empty.
        final Grid grid = new Grid(4, 2);
        grid.setText(0, 0, ghMessages.administrationView_ui_userName());
        grid.setWidget(0, 1, newUserName);
        grid.setText(1, 0, ghMessages.administrationView_ui_password());
        grid.setWidget(1, 1, newUserPassword);
        grid.setText(2, 0, ghMessages.administrationView_ui_ReenterPassword());
        grid.setWidget(2, 1, newUserPasswordAgain);
        grid.setWidget(3, 1, new Button(ghMessages.administrationView_ui_add(), new ClickHandler() {
            @Override
            public void onClick(final ClickEvent event) {
                // Mismatched passwords stop here with a notice and nothing is sent. Matching ones
                // go to the presenter, which must already be set.
                if (!newUserPassword.getValue().equals(newUserPasswordAgain.getValue())) {
                    setMessage(ghMessages.administration_passwordsMustMatch());
                } else {
                    presenter.addUser(newUserName.getValue(), newUserPassword.getValue());
                }
            }
        }));
        // Each time the name field loses focus, the server is asked whether the name is taken.
        newUserName.addBlurHandler(new BlurHandler() {
            @Override
            public void onBlur(final BlurEvent event) {
                // The name is captured at blur time, so the notice names the value that was
                // checked even if the field changes before the reply.
                final String name = newUserName.getValue();
                final AsyncCallback<UserExistsResult> callback = new DefaultAsyncCallback<UserExistsResult>() {
                    @Override
                    public void onSuccess(final UserExistsResult result) {
                        // A free name writes an empty message. This also clears any earlier
                        // notice, such as a password mismatch, from the shared label.
                        setMessage(result.isExists() ? ghMessages.administration_userAlreadyExists(name) : "");
                    }
                };
                presenter.makeUsernameExistsRequest(name, callback);
            }
        });
        return grid;
    }

    @Override
    public void setPresenter(final Presenter presenter) {
        this.presenter = presenter;
        // The profile panel is handed this view's presenter as well.
        if (userProfilePanel != null) {
            userProfilePanel.setAdministrationPresenter(presenter);
        }
    }

    @Override
    public void setAuditLogTabContent(final AuditLogPanel<WireAuditLogField> auditLogPanel) {
        this.auditLogPanel = auditLogPanel;
        // Each call appends one more tab after the existing ones. A second call gives a second
        // audit tab, and select then finds the first. The null loader means first display of the
        // tab runs nothing here.
        addTab(Administration.AUDIT, ghMessages.administrationView_auditLog(), auditLogPanel, null);
    }

    @Override
    public void setActivityLogTabContent(final ActivityLogPanel<String> activityLogPanel) {
        this.activityLogPanel = activityLogPanel;
        // Same pattern as the audit tab: appended after the constructor's tabs, with no loader.
        addTab(Administration.ACTIVITY, ghMessages.administrationView_activityLog(), activityLogPanel, null);
    }

    @Override
    public void setDiagnosticLogTabContent(final DiagnosticLogPanel<String> diagnosticLogPanel) {
        this.diagnosticLogPanel = diagnosticLogPanel;
        addTab(Administration.DIAGNOSTIC, ghMessages.administrationView_diagnosticLog(), diagnosticLogPanel, null);
    }

    @Override
    public void populateAvailableDomains() {
        // Without a profile panel this call, and setUserProfile below, do nothing.
        if (userProfilePanel != null) {
            userProfilePanel.populateAvailableDomains();
        }
    }

    @Override
    public void setUserProfile(final UserProfileDetails userProfile) {
        if (userProfilePanel != null) {
            userProfilePanel.setUserProfile(userProfile);
        }
    }

    @Override
    public void setMessage(final String text) {
        message.setText(text);
    }

    @Override
    public void clearNewUserForm() {
        // Only the three fields are cleared; the message label keeps its text.
        newUserName.setValue("");
        newUserPassword.setValue("");
        newUserPasswordAgain.setValue("");
    }

    @Override
    public void updateUsers() {
        // Null when the users tab was not built, so the call is skipped rather than failing.
        if (usersPresenter != null) {
            usersPresenter.updateUsers();
        }
    }

    /**
     * Selects the tab of the place, or the first tab when the place has none.
     */
    private void select(final Administration place) {
        // indexOf gives -1 for a place without a tab, for example LICENCE without SECURITY_ADMIN,
        // or null from selectDefaultPanel. Math.max turns -1 into 0, the first tab.
        final int index = tabPlaces.indexOf(place);
        // With no tabs, index 0 would not exist, so nothing is selected.
        if (tabs.getWidgetCount() > 0) {
            tabs.selectTab(Math.max(index, 0));
        }
    }

    @Override
    public void selectUserProfilePanel() {
        select(Administration.PROFILE);
    }

    @Override
    public void selectNewUserPanel() {
        select(Administration.NEWUSER);
    }

    @Override
    public void selectUsersPanel() {
        select(Administration.USERS);
    }

    @Override
    public void selectSecurityPanel() {
        select(Administration.SECURITY);
    }

    @Override
    public void selectDomainAdminPanel() {
        select(Administration.DOMAIN);
    }

    @Override
    public void selectResultsPanel() {
        select(Administration.RESULTS);
    }

    @Override
    public void selectAuditPanel() {
        select(Administration.AUDIT);
    }

    @Override
    public void selectActivityPanel() {
        select(Administration.ACTIVITY);
    }

    @Override
    public void selectDiagnosticPanel() {
        select(Administration.DIAGNOSTIC);
    }

    @Override
    public void selectLicencePanel() {
        select(Administration.LICENCE);
    }

    @Override
    public void selectDefaultPanel() {
        // No tab is ever added with a null place, so this picks the first tab when there is one.
        select(null);
    }

    @Override
    public void cleanup() {
        // All three are cleared together so the indices stay aligned. The selection handler stays
        // registered for any tabs added later.
        tabs.clear();
        tabPlaces.clear();
        tabLoaders.clear();
    }

    /**
     * The users tab: the user list, deletion of the selected users and a new password for them.
     */
    private final class UsersView extends FlowPanel implements IUsersView {
        private final UserListWidget userList = new UserListWidget();
        private final Button deleteUsers = new Button(ghMessages.usersView_deleteSeletedUsers());
        private final PasswordTextBox password = new PasswordTextBox();
        private final PasswordTextBox confirmation = new PasswordTextBox();
        private final Button changePasswords = new Button(ghMessages.usersView_changePasswords());
        /**
         * Set by setPresenter. Every handler below calls it without a null check, so it must be
         * set before the user works with the tab.
         */
        private IUsersView.Presenter usersViewPresenter;

        UsersView() {
            add(userList);
            add(deleteUsers);
            final Grid grid = new Grid(3, 2);
            grid.setText(0, 0, ghMessages.usersView_newPassword());
            grid.setWidget(0, 1, password);
            grid.setText(1, 0, ghMessages.usersView_confirmPassword());
            grid.setWidget(1, 1, confirmation);
            grid.setWidget(2, 1, changePasswords);
            add(grid);
            userList.getSelectionModel().addSelectionChangeHandler(new SelectionChangeEvent.Handler() {
                @Override
                public void onSelectionChange(final SelectionChangeEvent event) {
                    // Each selection change sends the whole selected set to the presenter, not
                    // just the change.
                    usersViewPresenter.userSelectionChanged(userList.getSelectionModel().getSelectedSet());
                }
            });
            deleteUsers.addClickHandler(new ClickHandler() {
                @Override
                public void onClick(final ClickEvent event) {
                    usersViewPresenter.deleteUsers(userList.getSelectionModel().getSelectedSet());
                }
            });
            changePasswords.addClickHandler(new ClickHandler() {
                @Override
                public void onClick(final ClickEvent event) {
                    // Only the new password is sent; the confirmation box feeds only
                    // passwordValuesChanged.
                    usersViewPresenter.changePassword(userList.getSelectionModel().getSelectedSet(), password.getValue());
                }
            });
            // One handler serves both boxes and always sends both values, so the pair is judged
            // together whichever box changed.
            final KeyUpHandler passwordHandler = new KeyUpHandler() {
                @Override
                public void onKeyUp(final KeyUpEvent event) {
                    usersViewPresenter.passwordValuesChanged(password.getValue(), confirmation.getValue());
                }
            };
            password.addKeyUpHandler(passwordHandler);
            confirmation.addKeyUpHandler(passwordHandler);
        }

        @Override
        public void setPresenter(final IUsersView.Presenter presenter) {
            usersViewPresenter = presenter;
            // Reads the current user from the presenter at once, so the presenter passed in must
            // not be null.
            userList.setCurrentUser(presenter.getCurrentUser());
        }

        @Override
        public void setUserListWidgetEventListener(final UserListWidgetEventListener listener) {
            userList.setEventListener(listener);
        }

        @Override
        public void setUserOptionsEnabled(final boolean enabled) {
            // changePasswords is left out; only setNewPasswordValid enables or disables it.
            deleteUsers.setEnabled(enabled);
            password.setEnabled(enabled);
            confirmation.setEnabled(enabled);
        }

        @Override
        public void setUsers(final Collection<User> users) {
            userList.setUsers(users);
        }

        @Override
        public void clearSelection() {
            userList.getSelectionModel().clear();
        }

        @Override
        public void setNewPasswordValid(final boolean valid) {
            changePasswords.setEnabled(valid);
        }
    }

    /**
     * The licence tab: the limits of the licence in force and the entry of a new key.
     */
    private static final class LicenceView extends FlowPanel implements ILicenceView {
        /**
         * Five rows. Column 0 holds the labels set in the constructor, and column 1 the values
         * written by the setters below, one row per setter.
         */
        private final Grid details = new Grid(5, 2);
        private final TextArea key = new TextArea();
        private ILicenceView.Presenter licencePresenter;

        LicenceView() {
            details.setText(0, 0, LICENCE_MESSAGES.status());
            details.setText(1, 0, LICENCE_MESSAGES.domainLimit());
            details.setText(2, 0, LICENCE_MESSAGES.domainCount());
            details.setText(3, 0, LICENCE_MESSAGES.agentLimit());
            details.setText(4, 0, LICENCE_MESSAGES.expiry());
            add(details);
            add(new Label(LICENCE_MESSAGES.key()));
            key.setVisibleLines(4);
            add(key);
            add(new Button(LICENCE_MESSAGES.apply(), new ClickHandler() {
                @Override
                public void onClick(final ClickEvent event) {
                    // Surrounding whitespace is trimmed, so a key pasted with a trailing newline
                    // is sent without it.
                    licencePresenter.saveKey(key.getValue().trim());
                }
            }));
        }

        @Override
        public void setPresenter(final ILicenceView.Presenter presenter) {
            licencePresenter = presenter;
        }

        @Override
        public void hasLicense(final boolean hasLicence) {
            details.setText(0, 1, hasLicence ? LICENCE_MESSAGES.licensed() : LICENCE_MESSAGES.noLicence());
        }

        @Override
        public void setDomainLimit(final Integer domainLimit) {
            // A null limit shows the unlimited text; a limit of 5 shows as "5".
            details.setText(1, 1, domainLimit == null ? ghMessages.licenceView_Unlimited() : String.valueOf(domainLimit));
        }

        @Override
        public void setDomainCount(final int domainCount) {
            details.setText(2, 1, String.valueOf(domainCount));
        }

        @Override
        public void setAgentLimit(final long agentLimit) {
            details.setText(3, 1, String.valueOf(agentLimit));
        }

        @Override
        public void setExpiry(final String expiry) {
            // The expiry text is shown as given, with no formatting here.
            details.setText(4, 1, expiry);
        }
    }
}
