/*
 * Dialog that collects a set of users and a set of domain roles and passes both to a
 * UserRolesCallback when OK is clicked. Each constructor builds its own user part and presets the
 * role boxes, then calls init. Init appends the three role checkboxes, adds the panel and the
 * buttons, and keeps a supplier that yields the chosen users. Users and roles are read only at
 * click time, so a user list that loads late still counts.
 */
package com.zaldarex.server.container.client.widget.domainadmin.contributions.users;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.CheckBox;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.view.client.ListDataProvider;
import com.zaldarex.server.container.client.DefaultAsyncCallback;
import com.zaldarex.server.container.client.nls.GHMessages;
import com.zaldarex.server.container.client.sessioncontext.IClientSessionContext;
import com.zaldarex.server.container.client.view.dialog.AbstractDialog;
import com.zaldarex.server.container.client.widget.UserMultiSelectWidget;
import com.zaldarex.server.container.shared.action.GetUsersAction;
import com.zaldarex.server.container.shared.action.GetUsersResult;
import com.zaldarex.server.container.shared.datamodel.Role;
import com.zaldarex.server.container.shared.datamodel.User;
import com.zaldarex.server.container.shared.datamodel.UserRoles;
import com.zaldarex.server.container.shared.utils.Supplier;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Chooses the domain roles of users: either of new users picked from the server's user list (or
 * typed in when that list cannot be read), or of one existing domain user.
 */
public class UserRolesDialog extends AbstractDialog {

	private static final GHMessages ghMessages = GWT.create(GHMessages.class);

	/**
	 * Called only from the OK button's handler, so cancelling never reaches it.
	 */
	public interface UserRolesCallback {
		void setUserDomainRoles(Set<User> users, Set<Role> roles);
	}

	/**
	 * The role boxes are fields so that either constructor can preset them before init places them
	 * and getRoles reads them.
	 */
	private final CheckBox domainAdmin = new CheckBox(ghMessages.userRolesCell_domainAdmin());
	private final CheckBox apiUser = new CheckBox(ghMessages.userRolesCell_apiUser());
	private final CheckBox user = new CheckBox(ghMessages.userRolesCell_user());
	private final FlowPanel panel = new FlowPanel();

	/**
	 * Adds users to the domain.
	 */
	public UserRolesDialog(final IClientSessionContext clientSessionContext, final UserRolesCallback callback) {
		super(ghMessages.addUsersToDomainDialog_title());
		final UserMultiSelectWidget users = new UserMultiSelectWidget();
		users.setSize("400px", "200px");
		panel.add(new Label(ghMessages.addUsersToDomainDialog_selectUsers()));
		panel.add(users);
		// The request is asynchronous, so the dialog is built and can be shown before the user
		// list arrives.
		clientSessionContext.getDispatcher().execute(new GetUsersAction(), new DefaultAsyncCallback<GetUsersResult>() {
			@Override
			public void onSuccess(final GetUsersResult result) {
				users.setDataProvider(new ListDataProvider<User>(new ArrayList<User>(result.getUsers())));
			}

			@Override
			public void onFailure(final Throwable caught) {
				// Users who may not list all users type the names in instead.
				users.setDataProvider(null);
			}
		});
		// New users default to the USER role only, because the other two boxes start unticked.
		user.setValue(true);
		init(callback, new Supplier<Set<User>>() {
			@Override
			public Set<User> get() {
				// Read from inside the OK handler, so it reflects the selection at the moment of
				// the click.
				return users.getSelectionModel().getSelectedSet();
			}
		});
	}

	/**
	 * Changes the roles of one domain user.
	 */
	public UserRolesDialog(final UserRoles userRoles, final UserRolesCallback callback) {
		super(ghMessages.userRolesDialog_editUserRoles());
		panel.add(new Label(ghMessages.userRolesDialog_user() + " " + userRoles.user.getName()));
		// Each box mirrors one of the three roles. Any other role in the set has no box, and
		// getRoles never adds it back.
		domainAdmin.setValue(userRoles.roles.contains(Role.DOMAIN_ADMIN));
		apiUser.setValue(userRoles.roles.contains(Role.API_USER));
		user.setValue(userRoles.roles.contains(Role.USER));
		init(callback, new Supplier<Set<User>>() {
			@Override
			public Set<User> get() {
				// Always the single edited user, whatever roles are ticked.
				return Collections.singleton(userRoles.user);
			}
		});
	}

	private void init(final UserRolesCallback callback, final Supplier<Set<User>> selectedUsers) {
		panel.add(new Label(ghMessages.addUsersToDomainDialog_roles()));
		panel.add(domainAdmin);
		panel.add(apiUser);
		panel.add(user);
		add(panel);
		addButton(new Button(ghMessages.addUsersToDomainDialog_ok(), new ClickHandler() {
			@Override
			public void onClick(final ClickEvent event) {
				// The dialog is hidden before the callback runs.
				hide();
				callback.setUserDomainRoles(selectedUsers.get(), getRoles());
			}
		}));
		showCancelButton();
	}

	/**
	 * Builds a new set from the ticked boxes. With none ticked it returns an empty set rather than
	 * null. For example, domainAdmin and user ticked give DOMAIN_ADMIN and USER.
	 */
	private Set<Role> getRoles() {
		final Set<Role> roles = new HashSet<Role>();
		if (domainAdmin.getValue()) {
			roles.add(Role.DOMAIN_ADMIN);
		}
		if (apiUser.getValue()) {
			roles.add(Role.API_USER);
		}
		if (user.getValue()) {
			roles.add(Role.USER);
		}
		return roles;
	}
}
