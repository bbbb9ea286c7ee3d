/*
 * Callback that ProxyRuleList calls with the rule whose clear button was clicked.
 */
package com.zaldarex.server.proxies.client.widget;

import com.zaldarex.server.proxies.client.view.IProxiesView;

public interface ProxyRuleActionListener {
	void onClearRule(IProxiesView.ProxyRule rule);
}
