/*
 * Contract between the domain users view and its presenter. The Presenter combines both row
 * callbacks with the data provider that the view attaches its grid to and the session context that
 * the add-users dialog needs.
 */
package com.zaldarex.server.container.client.widget.domainadmin.contributions.users;

import com.google.gwt.user.client.ui.IsWidget;
import com.zaldarex.server.container.client.datamodel.AsyncListDataProvider;
import com.zaldarex.server.container.client.sessioncontext.IClientSessionContext;
import com.zaldarex.server.container.client.widget.domainadmin.contributions.users.RemoveUserFromDomainCommand.RemoveUserFromDomainCallback;
import com.zaldarex.server.container.client.widget.domainadmin.contributions.users.UserRolesDialog.UserRolesCallback;
import com.zaldarex.server.container.shared.datamodel.UserRoles;

public interface IDomainUsersView extends IsWidget {

	public interface Presenter extends UserRolesCallback, RemoveUserFromDomainCallback {
		AsyncListDataProvider<UserRoles> getDataProvider();
		IClientSessionContext getClientSessionContext();
	}

	void setPresenter(Presenter presenter);
	
	/**
	 * Called by the presenter's buildWidget just before the widget is returned.
	 */
	void fixSizing();

	void focus();
	
}
