/*
 * Sends every exported log entry to the HTTP client as a downloadable CSV file. A header row comes
 * from LogEntry's export field names, followed by one row per record returned by the log service.
 */
package com.zaldarex.server.container.server.logging;

import com.zaldarex.server.container.server.logging.orm.LogEntry;

import java.io.IOException;
import java.io.PrintWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import org.springframework.web.HttpRequestHandler;
import org.supercsv.io.CsvListWriter;
import org.supercsv.io.ICsvListWriter;
import org.supercsv.prefs.CsvPreference;

public class ExportActivityLogRequestHandler implements HttpRequestHandler {

	/**
	 * Uses a double quote, a comma delimiter and the platform line separator, so line endings
	 * follow the server's operating system.
	 */
	private static final CsvPreference PREFERENCES = new CsvPreference.Builder('"', ',', System.getProperty("line.separator")).build();

	private final ActivityLogService logService;

	public ExportActivityLogRequestHandler(ActivityLogService logService) {
		this.logService = logService;
	}

	@Override
	public void handleRequest(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		response.setContentType("text/csv");
		// One formatter serves both the download file name and the timestamp cells, using the
		// pattern year-month-day_hour:minute:second.
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd_HH:mm:ss");
		response.setHeader("Content-disposition", "attachment;filename=logexport" + df.format(new Date()) + ".csv");
		PrintWriter printWriter = response.getWriter();
		ICsvListWriter writer = new CsvListWriter(printWriter, PREFERENCES);
		try {
			writer.writeHeader(LogEntry.LOG_EXPORT_FIELDS);
			for (Object[] record : logService.exportLogEntries()) {
				// Columns 1 and 2 hold epoch-millisecond Long values, which are replaced in place
				// with formatted text before the row is written. Any other type in those columns
				// fails the cast.
				record[1] = df.format(new Date((Long) record[1]));
				record[2] = df.format(new Date((Long) record[2]));
				writer.write(record);
			}
		} finally {
			// Closing the CSV writer flushes the rows written so far, even when the export throws
			// partway.
			writer.close();
		}
	}

}
