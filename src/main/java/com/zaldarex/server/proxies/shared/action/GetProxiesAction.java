package com.zaldarex.server.proxies.shared.action;

import com.zaldarex.server.container.shared.action.BaseAction;

// @formatter:off
/******************************************************************************
 * Get the list of the registered proxies.
 * 
 *****************************************************************************/
// @formatter:on
public class GetProxiesAction extends BaseAction<GetProxiesResult> {}
