/*
 * Contract for writing activity log entries and reading them back. It covers filtered, paged
 * queries and counts, a raw export, the lists of source types and hosts, and a retention period in
 * days with purging.
 */
package com.zaldarex.server.container.server.logging;

import com.zaldarex.server.container.server.logging.orm.LogEntry;
import com.zaldarex.server.container.server.logging.orm.LogEntryQuery;

import java.util.List;
import java.util.Map;

/**
 * Manages log entries
 */
public interface ActivityLogService {
	/**
	 * created and received are epoch milliseconds; both implementations shown accept a null
	 * contextProperties map.
	 */
	void log( long created, long received, String level, String sourceType, 
			String sourceHost, String sourceId, String message, Map<String, String> contextProperties );

	List<LogEntry> getLogEntries( LogEntryQuery query );
	
	int getLogEntryCount( LogEntryQuery query );
	
	List<Object[]> exportLogEntries();

	void setLogExpiry( int daysToKeep );
	
	int getLogExpiry();
	
	void purgeLog();
	
	List<String> getSourceTypes();
	
	List<String> getSourceHosts();
}
