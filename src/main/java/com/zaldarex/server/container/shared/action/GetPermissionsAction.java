package com.zaldarex.server.container.shared.action;

/**
 * Asks for the caller's permissions in its current domain. It is polled in the background, so it
 * is not user-initiated and does not extend the session.
 */
public class GetPermissionsAction extends BaseAction<GetPermissionsResult> {
}
