/*
 * Action with no payload of its own, answered by CheckServerSettingsResult.
 */
package com.zaldarex.server.container.shared.action;

public class CheckServerSettingsAction extends BaseAction<CheckServerSettingsResult> {
  // No fields required
}
