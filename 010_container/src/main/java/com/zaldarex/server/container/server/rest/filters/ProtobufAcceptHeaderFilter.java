package com.zaldarex.server.container.server.rest.filters;

import com.zaldarex.server.container.server.util.VersionUtils;

import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;

public class ProtobufAcceptHeaderFilter extends AbstractAcceptHeaderFilter {

    // Clients older than FIX_VERSION send a plain text accept header; for them the
    // accept header is overridden with the protobuf media type.
    private static final String PROTOBUF_MEDIA_TYPE = "application/x-protobuf";
    private static final String CLIENT_VERSION_HEADER_NAME = "X-ClientVersion";
    private static final String PROXY_DEFAULT_VERSION = "unknown";
    private static final String FIX_VERSION = "9.1.0.0";
    private static final String INCORRECT_ACCEPT_HEADER_VALUE = "text/plain; charset=utf-8";
    private static final String APPLY_TO_UNKNOWN_VM_ARG = "ProtobufAcceptHeaderFilter.treatUnknownAsPreFix";

    private boolean treatUnknownAsPreFix = false;

    public ProtobufAcceptHeaderFilter() {
        super(PROTOBUF_MEDIA_TYPE);
    }

    /**
     * Determines during application initialisation whether or not to treat client with unknown version as a pre-fix client e.g. old data proxy
     *
     * @param filterConfig
     *            filter configuration
     * @throws ServletException
     *             servlet exception
     */
    @Override
    public void init(FilterConfig filterConfig) throws ServletException {
        // Read once at init. Only the exact string "true" enables it; an absent property or any
        // other value leaves unknown-version clients untouched.
        treatUnknownAsPreFix = "true".equals(System.getProperty(APPLY_TO_UNKNOWN_VM_ARG));
    }

    @Override
    public void destroy() {

    }

    @Override
    protected boolean isHeaderOverrideRequired(HttpServletRequest httpRequest) {
        // Both conditions must hold. A client with the protobuf-era version but the old Accept
        // value, or the reverse, is passed through unchanged.
        return acceptHeaderMatches(httpRequest) && clientVersionMatches(httpRequest);
    }

    private boolean acceptHeaderMatches(HttpServletRequest httpRequest) {
        // This is an exact, case-sensitive match on the whole header value, so any difference in
        // spacing or case skips the override.
        return INCORRECT_ACCEPT_HEADER_VALUE.equals(httpRequest.getHeader("Accept"));
    }

    private boolean clientVersionMatches(HttpServletRequest httpRequest) {
        String clientVersion = httpRequest.getHeader(CLIENT_VERSION_HEADER_NAME);
        // The version "unknown" counts only when the property is set. A missing header never
        // counts. Any other version counts when VersionUtils.compareReleases orders it before
        // FIX_VERSION.
        return (PROXY_DEFAULT_VERSION.equals(clientVersion) && treatUnknownAsPreFix)
                || (clientVersion != null && !PROXY_DEFAULT_VERSION.equals(clientVersion) && VersionUtils
                        .compareReleases(clientVersion, FIX_VERSION) < 0);
    }
}
