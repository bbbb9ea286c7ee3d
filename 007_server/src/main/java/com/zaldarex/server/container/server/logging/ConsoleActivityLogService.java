/*
 * Implements the activity log service by printing each entry as one line on standard output.
 * Nothing is stored, so every query method returns an empty list or zero, and the expiry and purge
 * calls do nothing.
 */
package com.zaldarex.server.container.server.logging;

import com.zaldarex.server.container.server.logging.orm.LogEntry;
import com.zaldarex.server.container.server.logging.orm.LogEntryQuery;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Writes log entries using System.out.println
 */
public class ConsoleActivityLogService implements ActivityLogService {
	
	@Override
	public void log(long created, long received, String level, String sourceType, String sourceHost,
			String sourceId, String message, Map<String, String> contextProperties) {
				
		StringBuilder sb = new StringBuilder();
		
		// The created and received values are epoch milliseconds, rendered through Date.toString
		// in the JVM's default time zone.
		sb.append("Created = "); sb.append(new Date(created));
		sb.append(", received = "); sb.append(new Date(received));
		sb.append(", level = "); sb.append(level);
		sb.append(", source type = "); sb.append(sourceType);
		sb.append(", source host = "); sb.append(sourceHost);
		sb.append(", source id = "); sb.append(sourceId);
		
		// A null context map is skipped. Otherwise each pair is appended as ", key = value" in the
		// map's iteration order, and the message is written last on the line.
		if( contextProperties != null ) {
			for( Map.Entry<String, String> property: contextProperties.entrySet() ) {
				sb.append(", "); sb.append(property.getKey()); sb.append(" = "); sb.append(property.getValue());
			}
		}
		sb.append(", message = "); sb.append(message);
		
		System.out.println(sb.toString());
	}

	@Override
	public List<LogEntry> getLogEntries(LogEntryQuery query) {
		return Collections.emptyList();
	}

	@Override
	public int getLogEntryCount(LogEntryQuery query) {
		return 0;
	}

	@Override
	public List<Object[]> exportLogEntries() {
		return Collections.emptyList();
	}

	/**
	 * The retention setting is discarded, so getLogExpiry reports 0 whatever was passed here.
	 */
	@Override
    public void setLogExpiry(int daysToKeep) {
    }

	@Override
    public int getLogExpiry() {
	    return 0;
    }

	@Override
    public void purgeLog() {
    }

	@Override
    public List<String> getSourceTypes() {
		return Collections.emptyList();
    }

	@Override
    public List<String> getSourceHosts() {
		return Collections.emptyList();
    }
}
