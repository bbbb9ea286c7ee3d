/*
 * Adapts one serialised WireProxy into the IProxiesView.Proxy shape that the proxies view reads.
 * It turns the wire type and status enums into display values and builds HTML markup for the
 * domains and environments. Most getters pass straight through to the wrapped wire object, and
 * setLogLevel writes into that object, so the wire object itself carries the change. A missing or
 * unrecognised type or status falls back to "Unknown" or UNKNOWN with a logged warning instead of
 * throwing.
 */
package com.zaldarex.server.proxies.client.datamodel;

import com.google.gwt.safehtml.shared.SafeHtml;
import com.google.gwt.safehtml.shared.SafeHtmlBuilder;
import com.zaldarex.server.container.client.DateFormatter;
import com.zaldarex.server.proxies.client.view.IProxiesView;
import com.zaldarex.server.proxies.shared.datamodel.WireProxy;

import java.util.logging.Logger;

public class ProxyWrapper implements IProxiesView.Proxy {
	/**
	 * The wire object is shared, not copied, so the view sees any change made to it elsewhere and
	 * setLogLevel changes it in place.
	 */
	protected final WireProxy proxy;
	protected final DateFormatter dateFormatter;

	private final Logger log = Logger.getLogger(ProxyWrapper.class.getName());

	public ProxyWrapper(WireProxy proxy, DateFormatter dateFormatter) {
		this.proxy = proxy;
		this.dateFormatter = dateFormatter;
	}

	@Override
	public String getType() {
		// Starts as null so the warning below prints "null" when the proxy or its type is missing.
		WireProxy.WireProxyType wireType = null;
		if (proxy != null && proxy.getType() != null) {
			wireType = proxy.getType();
			switch (wireType) {
			case HTTP:
				return "HTTP";
			case JDBC:
				return "JDBC";
			case TCP:
				return "TCP";
			case ENGINE:
				return "Engine";
			}
		}
		// Reached when the proxy or type is null and also for any enum constant the switch does
		// not list.
		log.warning("Using default case (Unknown) for converting serialised proxy type <" + wireType + "> into a client-side representation");
		return "Unknown";
	}
	
	@Override
	public String getTypeDisplayName() {
		if (proxy != null && proxy.getType() != null) {
			WireProxy.WireProxyType wireType = proxy.getType();
			// Only engines flagged as VIE get the suffix, e.g. an ENGINE with isVie() true
			// displays as "Engine (VIE)".
			if (wireType == WireProxy.WireProxyType.ENGINE && proxy.isVie()) {
				return getType() + " (VIE)";
			}
		}
		return getType();
	}

	@Override
	public SafeHtml getDomainText() {
		SafeHtmlBuilder text = new SafeHtmlBuilder();
		String separator = "";
		// An empty domain list means the proxy is unrestricted and shows as italic "All".
		if (proxy.getDomains().size() == 0) {
			text.appendHtmlConstant("<i>All</i>");
		} else {
			for (String domain : proxy.getDomains()) {
				// The separator is emitted before the inner loop resets it, so domains are joined
				// by "; " and environments by ", ". For example, domains ["a", "*"] with
				// environments ["dev", null] and [null] render as: a (dev, All environments); All
				// domains (All environments).
				text.appendHtmlConstant(separator);

				if ("*".equals(domain)) {
					text.appendHtmlConstant("<i>All domains</i>");
				} else {
					// Domain and environment names are escaped; only the fixed markup strings go
					// in as raw HTML.
					text.appendEscaped(domain);
				}
				//  list of associated environments for this domain.
				text.appendHtmlConstant(" (");
				// Reset so the first environment in the parentheses gets no leading comma.
				separator = "";
				for (String env : proxy.getEnvironments(domain)) {
					text.appendHtmlConstant(separator);
					if (env == null) {
						text.appendHtmlConstant("<i>All environments</i>");
					} else {
						text.appendEscaped(env);
					}
					separator = ", ";
				}
				text.appendHtmlConstant(")");
				separator = "; ";
			}
		}
		return text.toSafeHtml();
	}

	@Override
	public String getHost() {
		return proxy.getHost();
	}

	@Override
	public String getPort() {
		return proxy.getPort();
	}

	@Override
	public String getVersion() {
		return proxy.getVersion();
	}

	@Override
	public String getConfigurationLocation() {
		return proxy.getConfigurationLocation();
	}
	
	@Override
	public String getLogLevel() {
		return proxy.getLogLevel();
	}

	@Override
	public void setLogLevel(String level) {
		// Mutates the wrapped WireProxy, which is the object the presenter later sends in
		// SetProxyLogLevelAction.
		proxy.setLogLevel(level);
	}
	
	@Override
	public IProxiesView.ProxyStatus getStatus() {
		WireProxy.WireProxyStatus wireStatus = proxy.getStatus(); 
		if (wireStatus != null) {
			switch(wireStatus) {
			case PENDING:
				return IProxiesView.ProxyStatus.PENDING;
			case OK:
				return IProxiesView.ProxyStatus.OK;
			case WARNING:
				return IProxiesView.ProxyStatus.WARNING;
			case DISCONNECTED:
				return IProxiesView.ProxyStatus.DISCONNECTED;
			}
		}
		// A null status, or one the switch does not list, lands here.
		log.warning("Using default case (UNKNOWN) for converting serialised proxy status <" + wireStatus + "> into a client-side representation");
		return IProxiesView.ProxyStatus.UNKNOWN;
	}

	@Override
	public String getLastPoll() {
		long poll = proxy.getLastPollTimestamp();
		// The raw poll timestamp is passed unchanged to the injected formatter, which decides the
		// displayed form.
		return dateFormatter.formatTimestamp(poll);
	}

	@Override
	public boolean hadRegistrationProblems() {
		return proxy.hadRegistrationProblems();
	}

}
