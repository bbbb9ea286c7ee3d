package com.zaldarex.server.proxies.client.view;

import com.zaldarex.server.container.shared.utils.Function;
import com.zaldarex.server.proxies.client.nls.GHMessages;

/**
 * This function converts a proxy status to a text-based status that is visible to the user.
 */
public class ProxyStatusRenderer implements Function<IProxiesView.ProxyStatus, String> {
	/**
	 * Converts each status to its localised text, one message per status.
	 */
	private final GHMessages proxiesMessages;

	public ProxyStatusRenderer(GHMessages proxiesMessages) {
		this.proxiesMessages = proxiesMessages;
	}

	@Override
	public String apply(IProxiesView.ProxyStatus input) {
		// The input must not be null, because switching on a null enum throws
		// NullPointerException.
		switch (input) {
		case DISCONNECTED:
			return proxiesMessages.iProxiesView_disconnected();
		case OK:
			return proxiesMessages.iProxiesView_ok();
		case PENDING:
			return proxiesMessages.iProxiesView_pending();
		case UNKNOWN:
			return proxiesMessages.iProxiesView_statusUnknown();
		case WARNING:
			return proxiesMessages.iProxiesView_warning();
		default:
			// fall back to the enum name for any status not handled above
			return input.toString();
		}
	}

}
