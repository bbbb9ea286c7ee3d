package com.zaldarex.server.container.server.util;

import java.net.InetSocketAddress;

/**
 * Utilities for dealing with TCP endpoints (hosts/ports).
 */
public class TCPEndpoint {

    private static final String WRAP_START = "[";
    private static final String WRAP_END = "]";

    /**
     * Obtain a URI string for the endpoint.
     * <p>
     * If the endpoint is IPv6 then it will be wrapped as prescribed by RFC 2732.
     *
     * @param addr the host and port
     * @return a URI string for the endpoint or null if input is null
     */
    public static String uriString(final InetSocketAddress addr) {
    	// A null address gives null rather than a string such as "null:port".
    	if (addr == null) {
    	  return null;
    	}
		// getHostString returns the host name or literal as given, without a reverse DNS lookup.
		return uriString(addr.getHostString(), addr.getPort());
    }

    /**
     * Obtain a URI string for the endpoint.
     * <p>
     * If the endpoint is IPv6 then it will be wrapped as prescribed by RFC 2732.
     *
     * @param host the host name
     * @param port the port number
     * @return a URI string for the endpoint
     */
    public static String uriString(final String host, final int port) {
        return uriString(host, String.valueOf(port));
    }

	/**
     * Obtain a URI string for the endpoint.
     * <p>
     * If the endpoint is IPv6 then it will be wrapped as prescribed by RFC 2732.
     *
     * @param host the host name
     * @param port the port number
     * @return a URI string for the endpoint
     */
    public static String uriString(final String host, final String port) {
        // For example, ("::1", 8080) gives "[::1]:8080" and ("localhost", 80) gives
        // "localhost:80". The port is not validated.
        return wrapIfIPv6(host) + ':' + port;
    }
    
    /**
     * Wrap the host in square brackets if it is an IPv6 address
     *
     * @param host the string to wrap if it is an IPv6 address
     * @return he original string if not IPv6 else the wrapped version
     */
    private static String wrapIfIPv6(final String host) {
    	return isIPv6(host) ? wrapForURI(host) : host;
    }
    
    /**
     * Determine if the string represents a IPv6 address.
     * <p>
     * This is a bit dubious as it only checks for the presence os a
     * colon (:) which will be present in IPv6 addresses but could be
     * invalid for other reasons than just an IP address (e.g. other
     * containers, DNS error etc.).
     *
     * @param host the string to check
     * @return true if the host represents a IPv6 address
     */
    private static boolean isIPv6(final String host) {
    	// Any colon counts, so a host string that already carries a port is wrapped too. host must
    	// not be null.
    	return host.contains(":");
    }

    /**
     * Wrap the host name with square brackets for use in a URI.
     *
     * @param host the string to wrap
     * @return the wrapped version of the host string
     */
    private static String wrapForURI(final String host) {
        // Brackets are added only where missing, so "[::1]" stays "[::1]".
        StringBuilder sb = new StringBuilder();
        if (!host.startsWith(WRAP_START)) {
        	sb.append(WRAP_START);
        }
        sb.append(host);
        if (!host.endsWith(WRAP_END)) {
        	sb.append(WRAP_END);
        }
        return sb.toString();
    }

}
