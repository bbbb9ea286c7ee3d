/*
 * Loads the current domain's users and their roles from the server, sorts them case-insensitively
 * by name and puts them into a data provider that the view's grid displays. setDomain must run
 * before any action, because it sets the domainId that every request uses. Role changes go through
 * AlterDomainUserRolesAction. On success the list is reloaded with the progress dialog hidden
 * after the reload, and CheckPermissionChangesEvent is fired. On failure the dialog is hidden, the
 * error is reported and the list is still reloaded. Removing a user is a role change to an empty
 * set.
 */
package com.zaldarex.server.container.client.widget.domainadmin.contributions.users;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.ui.Widget;
import com.zaldarex.server.container.client.DefaultAsyncCallback;
import com.zaldarex.server.container.client.Hideable;
import com.zaldarex.server.container.client.datamodel.AsyncListDataProvider;
import com.zaldarex.server.container.client.datamodel.Domain;
import com.zaldarex.server.container.client.event.AbstractDomainAdministrationContribution;
import com.zaldarex.server.container.client.event.CheckPermissionChangesEvent;
import com.zaldarex.server.container.client.nls.GHMessages;
import com.zaldarex.server.container.client.sessioncontext.IClientSessionContext;
import com.zaldarex.server.container.client.view.IViewContext;
import com.zaldarex.server.container.shared.action.AlterDomainUserRolesAction;
import com.zaldarex.server.container.shared.action.AlterDomainUserRolesResult;
import com.zaldarex.server.container.shared.action.GetDomainUsersAction;
import com.zaldarex.server.container.shared.action.GetDomainUsersResult;
import com.zaldarex.server.container.shared.datamodel.DomainId;
import com.zaldarex.server.container.shared.datamodel.Permission;
import com.zaldarex.server.container.shared.datamodel.Role;
import com.zaldarex.server.container.shared.datamodel.User;
import com.zaldarex.server.container.shared.datamodel.UserRoles;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;

public class DomainUsersPresenter
		extends
			AbstractDomainAdministrationContribution
		implements
			IDomainUsersView.Presenter {

	private static final GHMessages ghMessages = GWT
			.create(GHMessages.class);
	private final IDomainUsersView view;
	private final IClientSessionContext clientSessionContext;
	private final IViewContext viewContext;
	/**
	 * Starts with a null list; the view attaches its grid in setPresenter, and refreshData fills
	 * the provider.
	 */
	private final AsyncListDataProvider<UserRoles> dataProvider = new AsyncListDataProvider<UserRoles>(null);
	private DomainId domainId;

	public DomainUsersPresenter(IDomainUsersView view,
			IClientSessionContext clientSessionContext, IViewContext viewContext) {
		// Passes DOMAIN_USER_ALTER to the contribution base class.
		super(Permission.DOMAIN_USER_ALTER);
		this.view = view;
		this.clientSessionContext = clientSessionContext;
		this.viewContext = viewContext;
		// Registers with the view at once, which also attaches the view's grid to dataProvider.
		view.setPresenter(this);
	}

	@Override
	public String getName() {
		return ghMessages.domainUsersPresenter_users();
	}

	@Override
	public void setDomain(Domain domain) {
		domainId = new DomainId(domain.getId());
		refreshData(null);
	}

	/**
	 * progressDialog may be null, as it is for the first load and after a failure. When it is
	 * given, it is hidden only after the new list has been set, so it stays up until the fresh
	 * data is in place.
	 */
	private void refreshData(final Hideable progressDialog) {
		clientSessionContext.getDispatcher().execute(
				new GetDomainUsersAction(domainId),
				new DefaultAsyncCallback<GetDomainUsersResult>() {
					@Override
					public void onSuccess(GetDomainUsersResult result) {
						// Sorting a copy leaves result.userRoles unchanged.
						ArrayList<UserRoles> userRolesList = new ArrayList<UserRoles>(result.userRoles);
						// Null entries sort first, then names compare case-insensitively: "alice"
						// comes before "Bob". "Bob" and "bob" compare equal and keep their server
						// order, because Collections.sort is stable.
						Collections.sort(userRolesList, new Comparator<UserRoles>() {
							@Override
							public int compare(UserRoles first, UserRoles second) {
								if (first == second)
									return 0;
								if (first == null)
									return -1;
								if (second == null)
									return 1;
								return String.CASE_INSENSITIVE_ORDER.compare(first.user.getName(),
										second.user.getName());
							}
						});
						dataProvider.setList(userRolesList);
						if (progressDialog != null)
							progressDialog.hide();
					}
				});
	}

	@Override
	public Widget buildWidget(IClientSessionContext clientSessionContext,
			IViewContext viewContext) {
		// Schedules the deferred grid resize before handing the view's widget out.
		view.fixSizing();
		return view.asWidget();
	}

	@Override
	public AsyncListDataProvider<UserRoles> getDataProvider() {
		return dataProvider;
	}

	@Override
	public IClientSessionContext getClientSessionContext() {
		return clientSessionContext;
	}

	@Override
	public void removeUserClicked(User user) {
		// remove user by setting empty roles list
		Set<User> users = new HashSet<User>();
		// Wraps the single user in a set so that removal can use the same bulk action as role
		// edits.
		users.add(user);
		setUserDomainRoles(users, new HashSet<Role>());
	}

	@Override
	public void setUserDomainRoles(Set<User> users, Set<Role> roles) {
		// Shown before the request; both the success and the failure path hide it.
		final Hideable progressDialog = viewContext.showProgressDialog();
		clientSessionContext
				.getDispatcher()
				.execute(
						new AlterDomainUserRolesAction(domainId, users, roles ),
						new DefaultAsyncCallback<AlterDomainUserRolesResult>() {
							@Override
							public void onSuccess(AlterDomainUserRolesResult result) {
								// Hands the dialog to the reload so it closes only when the
								// refreshed list is set.
								refreshData(progressDialog);
							    // Fired right after the reload request is sent, without waiting
							    // for it, so that permission checks for this domain can run again
							    // after the role change.
							    clientSessionContext.getEventBus().fireEvent(new CheckPermissionChangesEvent(domainId));
							}
							@Override
							public void onFailure(Throwable caught) {
								// Hidden before the default handler reports the error. The reload
								// with null then brings the grid back in line with the server
								// without another dialog.
								progressDialog.hide();
								super.onFailure(caught);
								refreshData(null);
							}
						});
	}

	@Override
	public void focus() {
		view.focus();
	}
}
