package com.zaldarex.server.proxies.shared.action;

import net.customware.gwt.dispatch.shared.Result;

// @formatter:off
/******************************************************************************
 * Set the proxy's new log level - result for confirmation.
 * 
 ******************************************************************************/
// @formatter:on
public class SetProxyLogLevelResult implements Result {
}
