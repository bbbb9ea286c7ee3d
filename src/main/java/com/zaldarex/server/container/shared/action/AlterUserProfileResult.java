package com.zaldarex.server.container.shared.action;

import net.customware.gwt.dispatch.shared.Result;

/**
 * Carries no data; arriving at all tells the caller the change was made.
 */
public class AlterUserProfileResult implements Result {
}
