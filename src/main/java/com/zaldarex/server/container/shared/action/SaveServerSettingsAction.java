/*
 * User-initiated request to save server settings, with no fields of its own.
 */
package com.zaldarex.server.container.shared.action;

public class SaveServerSettingsAction extends
        BaseUserAction<SaveServerSettingsResult> {

}
