/*
 * Returns all users from AuthenticationService as a list sorted by name for the client. A null
 * user set from the service becomes a null list in the result, not an empty one.
 */
package com.zaldarex.server.container.server.dispatch.handlers;

import com.zaldarex.server.container.server.dispatch.ContainerBaseHandler;
import com.zaldarex.server.container.server.security.AuthenticationService;
import com.zaldarex.server.container.shared.action.GetUsersAction;
import com.zaldarex.server.container.shared.action.GetUsersResult;
import com.zaldarex.server.container.shared.datamodel.Permission;
import com.zaldarex.server.container.shared.datamodel.User;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Set;
import java.util.TreeSet;

import net.customware.gwt.dispatch.server.ExecutionContext;
import net.customware.gwt.dispatch.shared.DispatchException;

public class GetUsersHandler extends ContainerBaseHandler<GetUsersAction, GetUsersResult> {

	private final AuthenticationService authenticationService;

	public GetUsersHandler(final AuthenticationService authenticationService) {
		this.authenticationService = authenticationService;
	}

	@Override
	public GetUsersResult execute(final GetUsersAction action, final ExecutionContext context) throws DispatchException {
		final Set<User> users = authenticationService.getUsers();
		final ArrayList<User> sortedUsers;
		if (users == null) {
			sortedUsers = null;
		} else {
			// send them to client sorted by name
			final Set<User> sortedUsersSet = new TreeSet<User>(new Comparator<User>() {
				@Override
				public int compare(final User o1, final User o2) {
					return o1.getName().compareTo(o2.getName());
				}
			});
			sortedUsersSet.addAll(users);
			// Copying into an ArrayList keeps the sorted order while handing the result a list
			// type.
			sortedUsers = new ArrayList<User>(sortedUsersSet);
		}
		return new GetUsersResult(sortedUsers);
	}

	@Override
	public Permission getRequiredPermission() {
		return Permission.RTCP_VIEW;
	}

}
