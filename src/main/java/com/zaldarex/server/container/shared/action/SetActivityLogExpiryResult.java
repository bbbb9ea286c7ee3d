/*
 * Empty result acknowledging a change to activity log expiry.
 */
package com.zaldarex.server.container.shared.action;

import net.customware.gwt.dispatch.shared.Result;

public class SetActivityLogExpiryResult implements Result {

}
