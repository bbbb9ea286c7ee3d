/*
 * Routes the server's own log calls into an activity log service. Each call is stamped as a
 * SERVER-sourced entry from the local host name, with the current time.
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

	public LocalServerActivityLogger(String logLevel, ActivityLogService logService) throws UnknownHostException {
		super(logLevel);
		this.logService = logService;
		// The host name is resolved once, at construction. If it cannot be resolved,
		// UnknownHostException propagates and no logger is created.
		this.host = InetAddress.getLocalHost().getHostName();
	}

	@Override
	protected void logImplementation(Logger.LogEvent.Level severity, String message, Map<String, String> contextProperties) {
		long timestamp = System.currentTimeMillis();
		// The same timestamp fills both created and received, because the entry is produced
		// locally; the source id is left empty.
		logService.log(timestamp, timestamp, severity.name(), Logger.LogEvent.SourceType.SERVER.name(), this.host, "", message,
				contextProperties);
	}

}
