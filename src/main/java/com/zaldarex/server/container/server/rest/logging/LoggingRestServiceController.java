/*
 * Receives batches of log events POSTed by a remote sender. It parses each batch from one
 * length-delimited protobuf LogEventSet and passes the resulting LogEvent list to the diagnostic
 * logging service. Each batch is stamped with the server time at receipt, and the parse time is
 * logged at debug level. An IOException during reading or parsing is logged and swallowed, so the
 * caller still gets 200 OK.
 */
package com.zaldarex.server.container.server.rest.logging;

import com.zaldarex.server.container.server.diagnosticlogging.DiagnosticLoggingService;
import com.zaldarex.server.container.server.domains.DomainService;
import com.ibm.greenhat.logging.Level;
import com.ibm.greenhat.logging.Logger;
import com.ibm.greenhat.logging.LoggerFactory;
import com.ibm.greenhat.logging.impl.LogEvent;
import com.ibm.greenhat.logging.net.protobuf.LogEventMessageFactory;
import com.ibm.greenhat.logging.net.protobuf.LogEventMessages;

import jakarta.servlet.ServletInputStream;
import jakarta.servlet.http.HttpServletRequest;

import java.io.IOException;
import java.util.List;

import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseStatus;

/**
 * Controller which handles remote log events passed by the log interceptor.
 * 
 * 
 */
@Controller
public class LoggingRestServiceController {

	private static final Logger internalLogger = LoggerFactory.getLogger(LoggingRestServiceController.class);

	private final DiagnosticLoggingService logService;

	public LoggingRestServiceController(final DomainService domainService, final DiagnosticLoggingService logService) {
		this.logService = logService;
	}

	/**
	 * Receives a stream of log events from the remote side and adds them to the log service.
	 */
	@RequestMapping(value = "", method = RequestMethod.POST)
	@ResponseStatus(HttpStatus.OK)
	public void receiveLogEvents(final HttpServletRequest request) {
		// nanoTime gives a monotonic start for timing the parse, while the wall-clock millis on
		// the next line is the receipt time handed to the parser.
		final long nanoStart = System.nanoTime();
		final long timestamp = System.currentTimeMillis();

		try {
			final ServletInputStream inputStream = request.getInputStream();
			// Reads one varint length prefix and then only that many bytes, so any further data in
			// the body is left unread.
			final LogEventMessages.LogEventSet parseDelimitedFrom = LogEventMessages.LogEventSet.parseDelimitedFrom(inputStream);
			final List<LogEvent> newLogEvents = LogEventMessageFactory.parseMessageSet(parseDelimitedFrom, timestamp);

			// For example, a parse taking 2,500,000 ns is logged as 0.0025 s.
			final long nanoFinish = System.nanoTime();
			// elapsed time in fractional seconds
			final double receiveTime = (nanoFinish - nanoStart) / 1e9;
			internalLogger.log(Level.DEBUG, "Remote log events received. Count:%s Time:%s", newLogEvents.size(), receiveTime);
			logService.addLogEvents(newLogEvents);

		} catch (IOException e) {
			// Malformed protobuf data surfaces as InvalidProtocolBufferException, a subclass of
			// IOException, so it lands here and no events from that batch are stored.
			internalLogger.log(Level.DEBUG, e, "Event receipt failed.");
		}
	}
}
