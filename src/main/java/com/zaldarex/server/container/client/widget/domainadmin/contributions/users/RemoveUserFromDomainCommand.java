/*
 * Grid row command with enabled and disabled clear icons that passes only the clicked row's user
 * to its callback. The callback decides what removal means; the domain users presenter turns it
 * into an empty role set.
 */
package com.zaldarex.server.container.client.widget.domainadmin.contributions.users;

import com.google.gwt.core.client.GWT;
import com.zaldarex.server.container.client.Client;
import com.zaldarex.server.container.client.commands.AbstractUiCommand;
import com.zaldarex.server.container.client.nls.GHMessages;
import com.zaldarex.server.container.shared.datamodel.User;
import com.zaldarex.server.container.shared.datamodel.UserRoles;

public class RemoveUserFromDomainCommand extends
		AbstractUiCommand<UserRoles> {

	private static final GHMessages ghMessages = GWT
			.create(GHMessages.class);
	private final RemoveUserFromDomainCallback callback;

	public RemoveUserFromDomainCommand(RemoveUserFromDomainCallback callback) {
		super(ghMessages.removeUserFromDomainCommand_removeUser(), Client
				.getResources().clear(), Client.getResources().clearDisabled());
		this.callback = callback;
	}

	@Override
	public void execute(UserRoles parameter) {
		// Only the user is passed on; the row's current roles are ignored.
		callback.removeUserClicked(parameter.user);
	}

	/**
	 * Implemented by DomainUsersView and by IDomainUsersView.Presenter, so the view can forward
	 * calls to the presenter.
	 */
	public interface RemoveUserFromDomainCallback {
		void removeUserClicked(User user);
	}

}
