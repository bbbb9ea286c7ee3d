/*
 * An action with no parameters that asks for the scheduled tests, answered by
 * GetScheduledTestsResult.
 */
package com.zaldarex.server.scheduling.shared.action;

import com.zaldarex.server.container.shared.action.BaseAction;

public class GetScheduledTestsAction extends
    BaseAction<GetScheduledTestsResult> {
}
