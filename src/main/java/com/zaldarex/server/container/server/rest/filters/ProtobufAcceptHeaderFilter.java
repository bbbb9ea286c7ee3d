package com.zaldarex.server.container.server.rest.filters;

import com.zaldarex.server.container.server.util.VersionUtils;

import jakarta.servlet.FilterConfig;
import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;

/**
 * A client that wants to send a protobuf response to the server should set an accept header like as follows.
 * 
 * Accept: application/x-protobuf;q=0.9,*\/*;q=0.8
 */
public class ProtobufAcceptHeaderFilter extends AbstractAcceptHeaderFilter {

	private static final String PROTOBUF_MEDIA_TYPE = "application/x-protobuf";

	private static final String CLIENT_VERSION_HEADER_NAME = "X-ClientVersion";

	private static final String PROXY_DEFAULT_VERSION = "unknown";

	private static final String FIX_VERSION = "9.1.0.0";

	private static final String INCORRECT_ACCEPT_HEADER_VALUE = "text/plain; charset=utf-8";

	/*
	 * In release cycles after a protobuf broken build has been fixed, there will still be members of the field that are using the early broken builds. In order for
	 * those builds to work, the filter is needed. However, it should not be needed for new installations, so the default behaviour is to disable the fix by default
	 * for clients that report a "junk" proxy version. However, if the customer still has the older builds installed then WrapperVM JVM arg
	 * "-DProtobufAcceptHeaderFilter.treatUnknownAsPreFix=true" will restore the behaviour.
	 */
	private static final String APPLY_TO_UNKNOWN_VM_ARG = "ProtobufAcceptHeaderFilter.treatUnknownAsPreFix";

	private boolean treatUnknownAsPreFix = false;

	public ProtobufAcceptHeaderFilter() {
		super(PROTOBUF_MEDIA_TYPE);
	}

	@Override
	public void init(final FilterConfig filterConfig) throws ServletException {
		// Read once at init, so later changes to the property are not seen. Only the exact string
		// "true" enables it.
		treatUnknownAsPreFix = "true".equals(System.getProperty(APPLY_TO_UNKNOWN_VM_ARG));
	}

	@Override
	public void destroy() {
	}

	@Override
	protected boolean isHeaderOverrideRequired(final HttpServletRequest httpRequest) {
		// Both conditions must hold, and the Accept check runs first.
		return acceptHeaderMatches(httpRequest) && clientVersionMatches(httpRequest);
	}

	private boolean acceptHeaderMatches(final HttpServletRequest httpRequest) {
		// Exact, case-sensitive match of the whole header. "text/plain;charset=utf-8" without the
		// space does not trigger it.
		return INCORRECT_ACCEPT_HEADER_VALUE.equals(httpRequest.getHeader("Accept"));
	}

	private boolean clientVersionMatches(final HttpServletRequest httpRequest) {
		String clientVersion = httpRequest.getHeader(CLIENT_VERSION_HEADER_NAME);
		// True for a version that compareReleases puts below FIX_VERSION, and for "unknown" only
		// when the flag is set. A missing header never matches.
		return (PROXY_DEFAULT_VERSION.equals(clientVersion) && treatUnknownAsPreFix) || (clientVersion != null && !PROXY_DEFAULT_VERSION.equals(clientVersion)
				&& VersionUtils.compareReleases(clientVersion, FIX_VERSION) < 0);
	}
}
