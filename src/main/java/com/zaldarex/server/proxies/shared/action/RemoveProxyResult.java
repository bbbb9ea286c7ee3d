/*
 * Dispatch result with no fields; returning it is the whole reply.
 */
package com.zaldarex.server.proxies.shared.action;

import net.customware.gwt.dispatch.shared.Result;

@SuppressWarnings("serial")
public class RemoveProxyResult implements Result {
}
