/*
 * Streams the activity log to the HTTP client as a downloadable CSV file. The exporter supplies
 * the filename prefix, the header row and the records. This handler sets the content type and
 * attachment header first. It then writes the header followed by every record through a Super CSV
 * list writer wrapped around the response writer.
 */
package com.zaldarex.server.container.server.logging;

import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.io.PrintWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.springframework.web.HttpRequestHandler;
import org.supercsv.io.CsvListWriter;
import org.supercsv.io.ICsvListWriter;
import org.supercsv.prefs.CsvPreference;

public class ExportLogRequestHandler implements HttpRequestHandler {

    private static final CsvPreference PREFERENCES = CsvPreference.STANDARD_PREFERENCE;

    private final LogCSVExporter logExporter;

    public ExportLogRequestHandler(final LogCSVExporter logExporter) {
        this.logExporter = logExporter;
    }

    @Override
    public void handleRequest(final HttpServletRequest request, final HttpServletResponse response) throws ServletException,
            IOException {
        // Set content type to csv.
        response.setContentType("text/csv");

        // Generate a filename using current datetime.
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd_HH:mm:ss");
        // The timestamp uses the server's default time zone. The name is the prefix, then
        // year-month-day, an underscore, hours:minutes:seconds, then .csv.
        String csvFilename = logExporter.getExportedFilenamePrefix() + df.format(new Date()) + ".csv";
        // Set the filename as attachment.
        response.setHeader("Content-disposition", "attachment;filename=" + csvFilename);

        // Get writer to write the response.
        PrintWriter printWriter = response.getWriter();
        ICsvListWriter writer = new CsvListWriter(printWriter, PREFERENCES);
        try {
            // Write header row.
            List<String> headers = logExporter.getCSVHeaders();
            writer.writeHeader(headers.toArray(new String[headers.size()]));

            for (Object[] record : logExporter.getLogEntriesToExport()) {
                // Replace null values with empty strings before writing.
                for (int i = 0; i < record.length; i++) {
                    // Nulls are replaced in the exporter's own array, so the records are changed
                    // in place.
                    if (record[i] == null) {
                        record[i] = "";
                    }
                }

                writer.write(record);
            }
        } finally {
            // Runs even if the exporter or a write throws partway through, so the CSV writer is
            // always closed.
            writer.close();
        }
    }
}
