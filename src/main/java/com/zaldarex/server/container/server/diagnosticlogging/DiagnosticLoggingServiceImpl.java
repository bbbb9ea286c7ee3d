/*
 * Keeps an in-memory, ordered and size-capped store of diagnostic log events, and answers paged,
 * filtered queries over it. addLogEvents trims entries from the front of the set's ordering and
 * rewrites each event's source ID before inserting it. getLogEvents and getLogEntryCount both use
 * subset to pick a time window and page, then filter by level and source. getLogEntriesToExport
 * turns a snapshot into rows in the same column order as getCSVHeaders, and preDestroy writes
 * those rows as CSV under the working directory. Every access to logEvents happens while holding
 * this object's monitor.
 */
package com.zaldarex.server.container.server.diagnosticlogging;

import com.zaldarex.server.container.server.logging.LogCSVExporter;
import com.zaldarex.server.container.server.logging.orm.LogEntryQuery;
import com.zaldarex.server.container.shared.datamodel.WireDiagnosticLogField;
import com.ibm.greenhat.logging.Level;
import com.ibm.greenhat.logging.impl.LogEvent;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NavigableSet;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.logging.Logger;

import org.supercsv.io.CsvListWriter;
import org.supercsv.io.ICsvListWriter;
import org.supercsv.prefs.CsvPreference;

public class DiagnosticLoggingServiceImpl implements
		DiagnosticLoggingService, LogCSVExporter {

	/**
	 * Cap on retained events; addLogEvents polls entries from the front of the comparator order to
	 * stay within it.
	 */
	public static final int LOG_MAXIMUM_SIZE = 50_000;
	private static final Set<LogEvent> NO_EVENTS =
			Collections.emptySet();
	private static final String SHUTDOWN_LOG_FILE_LOCATION = "/remoteLogs";
	private static final String SHUTDOWN_LOG_FILENAME =
	 "DiagnosticEventLog.csv";
	private static final String LOG_FILENAME = "DiagnosticEventLog";
	private static final CsvPreference SHUTDOWN_LOG_FILE_CSV_PREFERENCES =
			CsvPreference.STANDARD_PREFERENCE;
	private static final Logger logger = Logger
			.getLogger(DiagnosticLoggingServiceImpl.class.getName());
	/**
	 * pollFirst, the subSet ranges and the dummy bound events all depend on this comparator's
	 * ordering.
	 */
	private final NavigableSet<LogEvent> logEvents = new TreeSet<>(
	 LogEvent.LOG_EVENT_COMPARATOR);
	// re-usable 'dummy' events for start and end timestamp search ranges
	private final LogEvent startTimeEvent = new LogEvent("",
			Level.TRACE, "", null, 0L);
	private final LogEvent endTimeEvent = new LogEvent("",
			Level.TRACE, "", null, 0L);
	/**
	 * SimpleDateFormat is not thread-safe, so formatTimestamp locks on this instance.
	 */
	private final DateFormat dateFormatter =
	 new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
	private final File shutdownLogFile;
	private final File shutdownLogFileDirectory;
	// May be null.
	private final EventSourceService eventSourceService;

	public DiagnosticLoggingServiceImpl(
			final EventSourceService eventSourceService, final String workingDirectory)
			throws IOException {
		this.eventSourceService = eventSourceService;
		// The path is built by appending text, so a working directory of "/srv" gives
		// /srv/remoteLogs/DiagnosticEventLog.csv.
		shutdownLogFileDirectory = new File(workingDirectory
				+ SHUTDOWN_LOG_FILE_LOCATION);
		shutdownLogFile = new File(shutdownLogFileDirectory, SHUTDOWN_LOG_FILENAME);

		if (!shutdownLogFile.exists()) {
			createShutdownLogFile();
		}

	}

	private void createShutdownLogFile() throws IOException {
		shutdownLogFileDirectory.mkdirs();
		shutdownLogFile.createNewFile();
	}

	@Override
	public synchronized void addLogEvents(final List<LogEvent> events) {
		// Trimming happens before insertion. For example, 49,990 held events plus 20 new ones
		// gives 50,010, so 10 entries are polled from the front.
		int newMaximum = logEvents.size() + events.size();
		if (newMaximum > LOG_MAXIMUM_SIZE) {
			int toRemove = newMaximum - LOG_MAXIMUM_SIZE;
			for (int i = 0; i < toRemove; i++) {
				logEvents.pollFirst();
			}
		}
		for (LogEvent event : events) {
			// Source IDs are rewritten before addAll, so each event enters the sorted set with its
			// final value. A found source becomes its type, a newline, " - ", then its host.
			if (eventSourceService != null) {
				EventSource source = eventSourceService.getSource(event.getSourceId());
				if (source != null) {
					event.setSourceId(source.getType() + "\n - " + source.getHost());
				} else {
					// fall back to the source type and source host in the context data
					Map<String, String> cd = event.getContextData();
					// The fallback applies only when SOURCE_TYPE is non-empty, and a missing or
					// empty SOURCE_HOST leaves the ID ending in "\n - ". Otherwise the original ID
					// is kept.
					if (cd != null) {
						String sourceType = cd.get("SOURCE_TYPE");
						if ((sourceType != null)
								&& !sourceType.isEmpty()) {
							String sourceHost = cd.get("SOURCE_HOST");
							if ((sourceHost == null) || sourceHost.isEmpty()) {
								sourceHost = "";
							}
							event.setSourceId(sourceType + "\n - " + sourceHost);
						}
					}
				}
			}
		}
		logEvents.addAll(events);
	}

	@Override
	public synchronized List<LogEvent> getLogEvents(final LogEntryQuery query) {
		// subset may include non-matching events between the page bounds, so the same level and
		// source filter is applied again here.
		Set<LogEvent> events = subset(query);
		List<String> levels = query.getFilterLevels();
		List<String> sourceIds = query.getFilterSourceTypes();

		List<LogEvent> filtered = new ArrayList<>(query.getLength());
		for (LogEvent event : events) {
			if (event.matches(levels, sourceIds)) {
				filtered.add(event);
			}
		}
		return filtered;
	}

	@Override
	public synchronized int getLogEntryCount(final LogEntryQuery query) {
		// Counts only within the window subset picks, so the query's start index and length bound
		// this count as well as the time range.
		Set<LogEvent> events = subset(query);
		List<String> levels = query.getFilterLevels();
		List<String> sourceIds = query.getFilterSourceTypes();

		int i = 0;
		for (LogEvent event : events) {
			if (event.matches(levels, sourceIds)) {
				i++;
			}
		}
		return i;
	}

	/**
	 * Returns a view of logEvents rather than a copy. Both callers are synchronized, which also
	 * serializes the changes to the shared start and end dummy events.
	 */
	private Set<LogEvent> subset(final LogEntryQuery query) {
		startTimeEvent.setTimestamp(query.getStartTimestamp());
		endTimeEvent.setTimestamp(query.getEndTimestamp());
		// The start timestamp bound is inclusive and the end bound is exclusive under the set's
		// comparator.
		NavigableSet<LogEvent> eventsInTimeRange =
		 logEvents.subSet(startTimeEvent, true, endTimeEvent, false);
		if (query.isReverseChronological()) {
			eventsInTimeRange = eventsInTimeRange.descendingSet();
		}
		int start = query.getStartIndex();
		if (start >= eventsInTimeRange.size()) {
			return NO_EVENTS;
		}
		List<String> levels = query.getFilterLevels();
		List<String> sourceIds = query.getFilterSourceTypes();

		Iterator<LogEvent> it = eventsInTimeRange.iterator();
		int i = 0; // number of matching log events seen
		LogEvent firstEvent = null;
		// Counts matching events until the (start+1)th is reached. With start 2, firstEvent ends
		// at the third matching event and i at 3. If fewer match, i stays at or below start and
		// the empty set is returned.
		while (i <= start && it.hasNext()) { // skip to the first event
			firstEvent = it.next();
			if (firstEvent.matches(levels, sourceIds)) {
				i++;
			}
		}
		if (i != start + 1) {
			return NO_EVENTS;
		}
		int end = start + query.getLength();
		// end <= start covers a zero or negative length and int overflow. When end reaches the
		// window size, which also counts non-matching events, there cannot be end+1 matching
		// events, so the rest of the window is returned.
		if (end <= start || end >= eventsInTimeRange.size()) {
			return eventsInTimeRange.tailSet(firstEvent);
		}
		LogEvent lastEvent = null;
		// Advances to the (end+1)th matching event, one past the page. With start 2 and length 3
		// this is the sixth, so the exclusive subSet below keeps matching events three to five
		// plus any non-matching ones between them.
		while (i <= end && it.hasNext()) { // skip to the last event
			lastEvent = it.next();
			if (lastEvent.matches(levels, sourceIds)) {
				i++;
			}
		}
		if (i != end + 1) { // ran out of events before the end index
			return eventsInTimeRange.tailSet(firstEvent);
		}
		return eventsInTimeRange.subSet(firstEvent, lastEvent);
	}

	@Override
	public synchronized List<String> getSourceIds() {
		SortedSet<String> sourceIds = new TreeSet<>();
		for (LogEvent event : logEvents) {
			sourceIds.add(event.getSourceId());
		}
		return new ArrayList<>(sourceIds);
	}

	@Override
	public List<Object[]> getLogEntriesToExport() {
		SortedSet<LogEvent> logEventsCopy;
		// The copy is taken under the lock and then formatted outside it, so date formatting does
		// not hold the monitor.
		synchronized (this) {
			logEventsCopy = new TreeSet<>(logEvents);
		}
		List<Object[]> exportedEvents = new ArrayList<>(logEventsCopy.size());
		for (LogEvent entry : logEventsCopy) {
			// Index order must match getCSVHeaders, because writeLogEventsToDisk writes that
			// header above these rows. Null fields stay null here.
			String[] logEntryExport = new String[9];
			logEntryExport[0] = entry.getLevel().name();
			logEntryExport[1] = String.valueOf(formatTimestamp(entry.getTimestamp()));
			logEntryExport[2] = String
					.valueOf(formatTimestamp(entry.getReceivedTimestamp()));
			logEntryExport[3] = String.valueOf(entry.getRemoteTimeOffsetMillis());
			logEntryExport[4] = entry.getSourceId();
			logEntryExport[5] = entry.getLoggerName();
			logEntryExport[6] = entry.getMessage();
			logEntryExport[7] = entry.getTraceData();
			logEntryExport[8] = getContextData(entry);
			exportedEvents.add(logEntryExport);
		}
		return exportedEvents;
	}

	private String getContextData(final LogEvent event) {
		Map<String, String> contextData = event.getContextData();
		return contextData == null ? null : contextData.toString();
	}

	private String formatTimestamp(final long timestamp) {
		synchronized (dateFormatter) {
			return dateFormatter.format(new Date(timestamp));
		}
	}

	@Override
	public List<String> getCSVHeaders() {
		List<String> fields = new ArrayList<>();
		fields.add(WireDiagnosticLogField.LEVEL.name());
		fields.add(WireDiagnosticLogField.CREATED.name());
		fields.add(WireDiagnosticLogField.RECEIVED.name());
		fields.add(WireDiagnosticLogField.TIME_OFFSET.name());
		fields.add(WireDiagnosticLogField.SOURCE.name());
		fields.add(WireDiagnosticLogField.LOGGER.name());
		fields.add(WireDiagnosticLogField.MESSAGE.name());
		fields.add(WireDiagnosticLogField.TRACEDATA.name());
		fields.add(WireDiagnosticLogField.CONTEXT_DATA.name());
		return fields;
	}

	@Override
	public String getExportedFilenamePrefix() {
		return LOG_FILENAME;
	}

	// Writes the retained events to the shutdown log file
	void preDestroy() {
		// The IOException is logged at SEVERE instead of propagating, so shutdown continues
		// without the file.
		try {
			writeLogEventsToDisk();
		}
		catch (IOException e) {
			logger.log(java.util.logging.Level.SEVERE,
					"Exception trying to write diagnostic events to file during diagnostic log service shutdown",
					e);
		}
	}

	private void writeLogEventsToDisk() throws IOException {

		ICsvListWriter writer = null;
		try {
			// Recreates the file if it was removed after construction.
			if (!shutdownLogFile.exists()) {
				createShutdownLogFile();
			}

			BufferedWriter bw =
					new BufferedWriter(new FileWriter(shutdownLogFile));
			writer = new CsvListWriter(bw, SHUTDOWN_LOG_FILE_CSV_PREFERENCES);

			List<String> fileHeaders = getCSVHeaders();
			writer.writeHeader(fileHeaders.toArray(new String[fileHeaders.size()]));

			for (Object[] logEventExport : getLogEntriesToExport()) {
				for (int i = 0; i < logEventExport.length; i++) {
					// Nulls become "" so that missing fields are written as empty cells.
					if (logEventExport[i] == null) {
						logEventExport[i] = "";
					}
				}
				writer.write(logEventExport);
			}

		}
		finally {
			// writer is still null if creating the file or stream failed.
			if (writer != null) {
				writer.close();
			}
		}

	}
}
