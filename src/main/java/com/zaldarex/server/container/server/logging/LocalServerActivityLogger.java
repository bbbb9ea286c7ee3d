/*
 * Server logger that forwards each log event to an activity log service, tagged with the server
 * source type and this machine's host name.
 */
package com.zaldarex.server.container.server.logging;

import com.zaldarex.vie.comms.logger.Logger;
import com.zaldarex.vie.comms.logger.util.AbstractServerLogger;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Map;

public class LocalServerActivityLogger extends AbstractServerLogger {

    private final ActivityLogService logService;
    private final String host;

    public LocalServerActivityLogger(final String logLevel, final ActivityLogService logService) throws UnknownHostException {
        super(logLevel);
        this.logService = logService;
        // Resolved once at construction; if the local host name cannot be resolved, construction
        // fails with UnknownHostException.
        this.host = InetAddress.getLocalHost().getHostName();
    }

    @Override
    protected void logImplementation(final Logger.LogEvent.Level level, final String message,
            final Map<String, String> contextProperties) {
        // One reading serves as both the created and the received time, so the two always match;
        // the source id is passed as an empty string.
        long timestamp = System.currentTimeMillis();
        logService.log(timestamp, timestamp, level.name(), Logger.LogEvent.SourceType.SERVER.name(), host, "", message,
                contextProperties);
    }

    @Override
    public void stop() {
        // Nothing to do.
    }

}
