/*
 * Logs the release, release year and revision at construction, so each new instance writes one
 * info line.
 */
package com.zaldarex.server.container.server.logging;

import com.zaldarex.server.container.server.util.VersionUtils;
import com.zaldarex.server.container.shared.Version;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VersionLogger {
    private final static Logger logger = LoggerFactory.getLogger(VersionLogger.class);

    public VersionLogger() {
        final Version version = VersionUtils.getVersion();
        logger.info("RTCP Version: {} ({}) ({})", version.getRelease(), version.getReleaseYear(), version.getRevision());
    }
}
