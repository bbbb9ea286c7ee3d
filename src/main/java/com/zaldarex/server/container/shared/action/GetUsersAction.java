/*
 * Parameterless request for the list of users.
 */
package com.zaldarex.server.container.shared.action;

public class GetUsersAction extends BaseAction<GetUsersResult> {

}
