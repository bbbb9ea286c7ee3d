/*
 * Grid row command with the edit icon and tooltip. It opens a UserRolesDialog filled from the
 * clicked row's UserRoles, and the dialog reports its result to the callback given at
 * construction.
 */
package com.zaldarex.server.container.client.widget.domainadmin.contributions.users;

import com.google.gwt.core.client.GWT;
import com.zaldarex.server.container.client.Client;
import com.zaldarex.server.container.client.commands.AbstractUiCommand;
import com.zaldarex.server.container.client.nls.GHMessages;
import com.zaldarex.server.container.client.widget.domainadmin.contributions.users.UserRolesDialog.UserRolesCallback;
import com.zaldarex.server.container.shared.datamodel.UserRoles;

public class EditDomainUserRolesCommand extends AbstractUiCommand<UserRoles> {

	private static final GHMessages ghMessages = GWT
			.create(GHMessages.class);
	private final UserRolesCallback callback;

	public EditDomainUserRolesCommand(UserRolesCallback callback) {
		super(ghMessages
				.editDomainUserRolesCommand_tooltip(), Client
				.getResources().edit());
		this.callback = callback;
	}

	@Override
	public void execute(UserRoles parameter) {
		// parameter is the clicked grid row, and the dialog gets it directly instead of a copy
		// made here.
		UserRolesDialog dialog = new UserRolesDialog(parameter, callback);
		dialog.center();
	}

}
