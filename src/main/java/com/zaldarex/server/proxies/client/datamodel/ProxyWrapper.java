/*
 * Adapts a WireProxy received from the server to the proxies view's Proxy interface, turning wire
 * enums, capability sets and domain maps into display text. Most getters pass straight through to
 * the wrapped proxy. getType, getTypeDisplayName, getDomainText, getHost, getStatus and
 * getCapabilitiesDescription derive their text instead. getTypeDisplayName falls back to getType,
 * and getType falls back to a localized unknown label. setLogLevel writes through to the wrapped
 * WireProxy, so any other holder of that object sees the change.
 */
package com.zaldarex.server.proxies.client.datamodel;

import com.google.gwt.safehtml.shared.SafeHtml;
import com.google.gwt.safehtml.shared.SafeHtmlBuilder;
import com.zaldarex.server.container.client.DateFormatter;
import com.zaldarex.server.proxies.client.nls.GHMessages;
import com.zaldarex.server.proxies.client.view.IProxiesView;
import com.zaldarex.server.proxies.shared.datamodel.WireProxy;

import java.util.List;
import java.util.Set;
import java.util.logging.Logger;

/**
 * Client-side proxy wrapper, replacing the {@link WireProxy} output by the
 * server, offering a client-side styled representation.
 */
public class ProxyWrapper implements IProxiesView.Proxy {

	/**
	 * Supplies the localized labels for an unknown type, for all domains and environments, and for
	 * engine capabilities.
	 */
	private final GHMessages ghMessages;

	/** Log. */
	private final Logger log = Logger.getLogger(ProxyWrapper.class.getName());

	/** Proxy. */
	protected final WireProxy proxy;

	/** Date Formatter. */
	protected final DateFormatter dateFormatter;

	/**
	 * Constructor.
	 * 
	 * @param proxy
	 *            Proxy
	 * @param dateFormatter
	 *            Date Formatter
	 * @param ghMessages
	 */
	public ProxyWrapper(final WireProxy proxy, final DateFormatter dateFormatter,
			final GHMessages ghMessages) {
		this.proxy = proxy;
		this.dateFormatter = dateFormatter;
		this.ghMessages = ghMessages;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getType() {
		// Declared outside the if so the warning can print it; the warning is only reached when
		// the proxy or its type is null, so it logs "<null>".
		WireProxy.WireProxyType wireType = null;
		if (proxy != null && proxy.getType() != null) {
			wireType = proxy.getType();
			switch (wireType) {
			case ENGINE:
				return "Engine";
			case HTTP:
				return "HTTP(S)";
			case CTG:
				return "CICS";
			case SIB:
				return "SIB";
			// Any constant not listed, such as JAVA_AGENT, is shown by its enum constant name.
			default:
				return wireType.name();
			}
		}

		log.warning("Using default case (Unknown) for converting serialised "
				+ "proxy type <" + wireType + "> into a client-side "
				+ "representation");

		return ghMessages.proxyWrapper_unknown();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getTypeDisplayName() {
		if (proxy != null && proxy.getType() != null) {
			WireProxy.WireProxyType wireType = proxy.getType();

			// The engine label comes from the first capability matched, in the order vie, perf,
			// probe, so an engine with both vie and perf shows "RTVS".
			if (wireType == WireProxy.WireProxyType.ENGINE) {
				final Set<String> capabilities = proxy.getCapabilities();
				String typeString;
				if (capabilities.contains("com.ibm.rational.rit.capabilities.vie")) {
					typeString = "RTVS";
				} else if (capabilities.contains("com.ibm.rational.rit.capabilities.perf")) {
					typeString = "RPTS";
				} else if (capabilities.contains("com.ibm.rational.rit.capabilities.probe")) {
					typeString = "Probe";
				} else {
					typeString = getType();
				}
				return typeString;
			} else if (wireType == WireProxy.WireProxyType.HTTP) {
				// A comma in the port string is read as two ports, so "80,443" gives "HTTP,
				// HTTPS".
				if (proxy.getPort() != null && proxy.getPort().contains(",")) {
					return "HTTP, HTTPS";
				} else {
					return "HTTP(S)";
				}
			} else if (wireType == WireProxy.WireProxyType.JAVA_AGENT) {
				return "Java";
			} else if (wireType == WireProxy.WireProxyType.CTG) {
				final Set<String> capabilities = proxy.getCapabilities();
				// The capability set's iteration order decides which label wins when several
				// match. A single capability containing both "TG" and "TS" yields "CICS TG". With
				// no match, the method falls through to getType, which returns "CICS".
				for (final String c : capabilities) {
					if (c.indexOf("TG") >= 0) {
						return "CICS TG";
					} else if (c.indexOf("TS") >= 0) {
						return "CICS DPL";
					}
				}
			}
		}
		// Reached for types not handled above and for CTG with no matching capability; a null
		// proxy or type gets the unknown label through getType.
		return getType();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getId() {
		return proxy.getId();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getIdentifierName() {
		return proxy.getIdentifierName();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public SafeHtml getDomainText() {
		// Message labels are appended as HTML constants while domain and environment names are
		// escaped. For example, domains [a, *] with a -> [x, null] and * -> [y] render as "a (x,
		// <all environments>); <all domains> (y)".
		SafeHtmlBuilder text = new SafeHtmlBuilder();
		String separator = "";
		// An empty domain list shows the single "all" label instead of an empty string.
		if (proxy.getDomains().size() == 0) {
			text.appendHtmlConstant(ghMessages.proxyWrapper_all());
		} else {
			for (final String domain : proxy.getDomains()) {
				text.appendHtmlConstant(separator);
				if ("*".equals(domain)) {
					text.appendHtmlConstant(ghMessages
							.proxyWrapper_allDomains());
				} else {
					text.appendEscaped(domain);
				}
				text.appendHtmlConstant(" (");
				// Reset so the first environment of each domain gets no leading ", "; after the
				// loop it becomes "; " to separate domains.
				separator = "";
				for (final String env : proxy.getEnvironments(domain)) {
					text.appendHtmlConstant(separator);
					if (env == null) {
						text.appendHtmlConstant(ghMessages
								.proxyWrapper_allEnvironments());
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

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getHost() {
		String host = proxy.getHost();
		// For CTG only, the text after the first colon is returned, so "x:host1" gives "host1";
		// with no colon, or a colon at index 0, the host is returned unchanged.
		if (proxy.getType() == WireProxy.WireProxyType.CTG && host != null) {
			int colon = host.indexOf(":");
			if (colon > 0) {
				return host.substring(colon + 1);
			}
		}
		return host;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getPort() {
		return proxy.getPort();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getVersion() {
		return proxy.getVersion();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getConfigurationLocation() {
		return proxy.getConfigurationLocation();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public List<String> getTags() {
		return proxy.getTags();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getLogLevel() {
		return proxy.getLogLevel();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setLogLevel(String logLevel) {
		// Mutates the wrapped WireProxy directly; the wrapper holds no copy of the level.
		proxy.setLogLevel(logLevel);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public IProxiesView.ProxyStatus getStatus() {
		WireProxy.WireProxyStatus wireStatus = proxy.getStatus();
		if (wireStatus != null) {
			switch (wireStatus) {
			case PENDING:
				return IProxiesView.ProxyStatus.PENDING;
			case OK:
				return IProxiesView.ProxyStatus.OK;
			case WARNING:
				return IProxiesView.ProxyStatus.WARNING;
			case DISCONNECTED:
				return IProxiesView.ProxyStatus.DISCONNECTED;
			// Other constants, like a null status, fall through to the warning and UNKNOWN.
			default:
				break;
			}
		}

		log.warning("Using default case (UNKNOWN) for converting serialised "
				+ "proxy status <" + wireStatus + "> into a client-side "
				+ "representation");

		return IProxiesView.ProxyStatus.UNKNOWN;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getLastPoll() {
		final long poll = proxy.getLastPollTimestamp();

		return dateFormatter.formatTimestamp(poll);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean hadRegistrationProblems() {
		return proxy.hadRegistrationProblems();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getUuid() {
		// The UUID and getId both return the wrapped proxy's id.
		return proxy.getId();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getCapabilitiesDescription() {
		final WireProxy.WireProxyType wireType = proxy.getType();
		final Set<String> capabilities = proxy.getCapabilities();
		final StringBuilder sb = new StringBuilder();

		// Engines list only the three known capabilities, as localized names in the fixed order
		// vie, perf, probe, and ignore others. Every other type lists the raw capability strings
		// in set iteration order.
		switch (wireType) {
		case ENGINE:
			if (capabilities.contains("com.ibm.rational.rit.capabilities.vie")) {
				sb.append(ghMessages.proxyWrapper_virtualization());
			}
			if (capabilities.contains("com.ibm.rational.rit.capabilities.perf")) {
				// The separator is added only once something has already been appended, so a
				// probe-only engine gives just the probe label.
				if (sb.length() > 0) {
					sb.append(", ");
				}
				sb.append(ghMessages.proxyWrapper_performanceTesting());
			}
			if (capabilities.contains("com.ibm.rational.rit.capabilities.probe")) {
				if (sb.length() > 0) {
					sb.append(", ");
				}
				sb.append(ghMessages.proxyWrapper_runningProbes());
			}
			break;

		default:
			boolean first = true;
			for (String s : capabilities) {
				if (!first) {
					sb.append(", ");
				}
				sb.append(s);
				first = false;
			}
			break;
		}
		return sb.toString();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public WireProxy.WireActivityLevel getActivityLevel() {
		return proxy.getActivityLevel();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int getMaxSupportedObservationLevel() {
		return proxy.getMaxSupportedObservationLevel();
	}

}
