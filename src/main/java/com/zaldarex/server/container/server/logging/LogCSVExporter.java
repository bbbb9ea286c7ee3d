package com.zaldarex.server.container.server.logging;

import java.util.List;

/**
 * A log that can be downloaded as CSV: its rows, its column headers and the start of the file name.
 */
public interface LogCSVExporter {

    List<Object[]> getLogEntriesToExport();

    List<String> getCSVHeaders();

    String getExportedFilenamePrefix();
}
