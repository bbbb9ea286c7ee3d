/*
 * Drives the user administration screen: it registers itself with the view as presenter and list
 * listener, loads users through the session's dispatcher, and turns view callbacks into delete,
 * password change and administrator role actions. Each action runs asynchronously, and only
 * onSuccess is overridden; it alerts a count or user name and, after deletes and role changes,
 * reloads the list. Every operation first drops or rejects the signed-in user, so nobody can act
 * on their own account here. start must run first, since it installs this object on the view.
 */
package com.zaldarex.server.container.client.presenter;

import com.zaldarex.server.container.client.DefaultAsyncCallback;
import com.zaldarex.server.container.client.nls.GHMessages;
import com.zaldarex.server.container.client.sessioncontext.IClientSessionContext;
import com.zaldarex.server.container.client.view.IUsersView;
import com.zaldarex.server.container.client.view.IViewContext;
import com.zaldarex.server.container.client.widget.UserListWidgetEventListener;
import com.zaldarex.server.container.shared.action.AlterRolesAction;
import com.zaldarex.server.container.shared.action.AlterRolesResult;
import com.zaldarex.server.container.shared.action.ChangePasswordsAction;
import com.zaldarex.server.container.shared.action.ChangePasswordsResult;
import com.zaldarex.server.container.shared.action.DeleteUsersAction;
import com.zaldarex.server.container.shared.action.DeleteUsersResult;
import com.zaldarex.server.container.shared.action.GetUsersAction;
import com.zaldarex.server.container.shared.action.GetUsersResult;
import com.zaldarex.server.container.shared.datamodel.Role;
import com.zaldarex.server.container.shared.datamodel.User;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class UsersPresenter implements IUsersView.Presenter, UserListWidgetEventListener {

	private final IUsersView view;
	private final IViewContext viewOperations;
	/**
	 * Supplies both the dispatcher for server actions and the signed-in user that each operation
	 * excludes.
	 */
	private final IClientSessionContext clientSessionContext;
	private final GHMessages messages;

	/**
	 * Serves as the empty alert title and as the value a new password must differ from.
	 */
	private static final String EMPTY_STRING = "";

	public UsersPresenter(final IClientSessionContext clientSessionContext,
			final IViewContext viewOperations, IUsersView view,
			GHMessages messages) {
		this.clientSessionContext = clientSessionContext;
		this.viewOperations = viewOperations;
		this.view = view;
		this.messages = messages;
	}

	@Override
	public void start() {

		view.setPresenter(this);
		view.setUserListWidgetEventListener(this);

		// the user hasn't selected anything yet, so these are disabled
		userSelectionChanged(Collections.<User> emptySet());

		// The empty-selection call above runs first, so the option controls are already disabled
		// while this asynchronous fetch is pending.
		updateUsers();
	}

	@Override
	public void updateUsers() {

		clientSessionContext.getDispatcher().execute(new GetUsersAction(),
				new DefaultAsyncCallback<GetUsersResult>() {
					@Override
					public void onSuccess(final GetUsersResult result) {
						Collection<User> users;
						// A null list from the server is replaced with an empty one, so the view
						// always receives a collection.
						if (result.users == null) {
							users = Collections.emptyList();
						} else {
							users = result.users;
						}
						view.setUsers(users);
					}
				});
	}

	/**
	 * Mutates the caller's set: the signed-in user is removed in place, so a selection of only
	 * oneself becomes empty and disables the options.
	 */
	@Override
	public void userSelectionChanged(final Set<User> selectedUsers) {

		// Can't get enabled options on current user
		selectedUsers.remove(clientSessionContext.getUser());

		// any row relates to a user that can be edited. if there is more than
		// one active
		// option, it doesn't matter; they are all active at the same time
		view.setUserOptionsEnabled(!selectedUsers.isEmpty());
	}

	/**
	 * The passed set is modified in place before dispatch; if it held only the current user, an
	 * empty set is still sent.
	 */
	@Override
	public void deleteUsers(final Set<User> users) {

		// Current user cannot delete themselves
		users.remove(clientSessionContext.getUser());
		// we clear the selection after deletion... but only after the delete
		// took place successfully

		clientSessionContext.getDispatcher().execute(
				new DeleteUsersAction(users),
				new DefaultAsyncCallback<DeleteUsersResult>() {
					@Override
					public void onSuccess(final DeleteUsersResult result) {

						viewOperations
								.alert(
										EMPTY_STRING,
										messages.administration_usersDeleted(result
												.getCount()));
						// Selection is cleared only once deletion succeeded, then the list is
						// reloaded so removed rows disappear.
						view.clearSelection();
						updateUsers();
					}
				});
	}

	@Override
	public void changePassword(final Set<User> users, final String password) {

		// Current user cannot change their own password here.
		users.remove(clientSessionContext.getUser());

		// No refresh or selection clear follows success; only the count of reset passwords is
		// alerted.
		clientSessionContext.getDispatcher().execute(
				new ChangePasswordsAction(users, password),
				new DefaultAsyncCallback<ChangePasswordsResult>() {
					@Override
					public void onSuccess(final ChangePasswordsResult result) {

						viewOperations.alert(EMPTY_STRING, messages
								.administration_passwordsReset(result
										.getCount()));
					}
				});
	}

	/**
	 * Valid means non-empty and equal to the confirmation: ("abc", "abc") passes, while ("", "")
	 * and ("abc", "abd") fail.
	 */
	@Override
	public void passwordValuesChanged(final String password,
			final String confirmPassword) {

		// tell the view whether their input combination is valid
		boolean passwordValid = !EMPTY_STRING.equals(password)
				&& password.equals(confirmPassword);
		view.setNewPasswordValid(passwordValid);
	}

	@Override
	public void onAlterAdministratorRole(final User user,
			final Boolean isAdministrator) {

		// The current user (i.e. you) can't grant yourself the Administrator
		// role, or remove it from yourself.
		if (user.equals(clientSessionContext.getUser())) {
			// Attempts on oneself end here, with no server call and no alert.
			return;
		}

		// A one-role set holding SERVER_ADMIN; it goes in the second AlterRolesAction argument
		// when granting and the third when revoking, with null in the other slot.
		Set<Role> role = new HashSet<Role>();
		role.add(Role.SERVER_ADMIN);

		clientSessionContext.getDispatcher().execute(
				new AlterRolesAction(user, (isAdministrator ? role : null),
						(!isAdministrator ? role : null)),
				new DefaultAsyncCallback<AlterRolesResult>() {
					@Override
					public void onSuccess(final AlterRolesResult result) {

						if (isAdministrator) {
							viewOperations.alert(EMPTY_STRING, messages
									.administration_userIsAdministrator(user
											.getName()));
						} else {
							viewOperations.alert(EMPTY_STRING, messages
									.administration_userIsNotAdministrator(user
											.getName()));
						}
						// Reloads so the changed role shows in the view.
						updateUsers();
					}
				});
	}

	@Override
	public User getCurrentUser() {
		return clientSessionContext.getUser();
	}
}
