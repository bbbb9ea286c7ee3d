package com.zaldarex.server.proxies.client.widget;

import com.google.gwt.user.client.ui.Label;
import com.zaldarex.server.proxies.client.ProxiesClient;
import com.zaldarex.server.proxies.client.view.IProxiesView;

/**
 * The time of a proxy's last poll, highlighted when the proxy is late or disconnected.
 */
public class ProxiesLastPollLabel extends Label {

	public ProxiesLastPollLabel(final IProxiesView.Proxy proxy) {
		super(proxy.getLastPoll());
		if (proxy.getStatus() == IProxiesView.ProxyStatus.WARNING) {
			addStyleName(ProxiesClient.getResources().style().lastPollLabelWarning());
		} else if (proxy.getStatus() == IProxiesView.ProxyStatus.DISCONNECTED) {
			addStyleName(ProxiesClient.getResources().style().lastPollLabelDisconnected());
		}
	}
}
