package com.zaldarex.server.proxies.shared.action;

import net.customware.gwt.dispatch.shared.Result;

// @formatter:off
/**
 * Result of clearing a proxy rule.
 *
 */
// @formatter:on

public class ClearProxyRuleResult implements Result {

}
