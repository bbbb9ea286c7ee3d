package com.zaldarex.server.container.server;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The utility class relating to information about this deployments network
 */
public class HostUtils {

	/**
	 * Check to see if the base hostname, if set, matches one of the local
	 * addresses
	 * 
	 * @param host
	 * @return <code>true</code> is the base host is valid or
	 *         <code>false</code> if it's invalid
	 * @throws java.net.UnknownHostException
	 * @throws SocketException
	 */
	public boolean isHostnameValid(final String host) throws UnknownHostException, SocketException {
		// A null host is never valid. An unresolvable host throws UnknownHostException rather than
		// returning false.
		if (host != null) {
			final InetAddress[] baseUrlHosts = InetAddress.getAllByName(host);

			if (baseUrlHosts != null) {
				Set<String> localAddresses = getLocalNetworkAddresses();

				// With no local addresses to compare against, any resolvable host is accepted.
				if (localAddresses.isEmpty()) {
					// No local address information available
					return true;
				}

				// The host is valid if any one of its resolved addresses is a local address.
				// Matching is by textual address.
				for (final InetAddress baseUrlAddress : baseUrlHosts) {
					final String hostAddress = baseUrlAddress.getHostAddress();

					if (localAddresses.contains(hostAddress)) {
						return true;
					}
				}
			}
		}

		return false;
	}

	/**
	 * Gets the local network addresses for this deployment
	 * 
	 * @return the set of local network addresses
	 * @throws SocketException
	 */
	private Set<String> getLocalNetworkAddresses() throws SocketException {
		Set<String> localAddresses = new HashSet<String>();
		Enumeration<NetworkInterface> networkInterfaces = null;
		// A failure to enumerate interfaces, even an Error, is only logged. The empty result then
		// makes isHostnameValid accept any resolvable host.
		try {
			networkInterfaces = NetworkInterface.getNetworkInterfaces();

		} catch (Error e) {
			Logger.getLogger(HostUtils.class.getName()).log(Level.WARNING, "NetworkInterface.getNetworkInterfaces()",
					e);
		} catch (SocketException e) {
			Logger.getLogger(HostUtils.class.getName()).log(Level.WARNING, "NetworkInterface.getNetworkInterfaces()",
					e);
		}
		if (networkInterfaces != null) {
			while (networkInterfaces.hasMoreElements()) {
				final NetworkInterface networkInterface = networkInterfaces.nextElement();
	
				final Enumeration<InetAddress> inetAddresses = networkInterface.getInetAddresses();

				while (inetAddresses.hasMoreElements()) {
					final InetAddress addr = inetAddresses.nextElement();
					final String hostAddress = addr.getHostAddress();
					if (hostAddress != null) {
						localAddresses.add(hostAddress);
					}
				}
			}
		}

		return localAddresses;
	}
}
