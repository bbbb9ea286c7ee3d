/*
 * Activity log service backed by the JPA entry manager. log truncates the message and every
 * context value to 255 characters, builds a LogEntry and persists it. Every other method delegates
 * straight to the manager inside a Spring transaction, which is read-only for queries.
 */
package com.zaldarex.server.container.server.logging.orm;

import com.zaldarex.server.container.server.logging.ActivityLogService;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.springframework.transaction.annotation.Transactional;

public class HibernateActivityLogService implements ActivityLogService {

	private static final int MAX_MESSAGE_LENGTH = 255;

	private static final Map<String, String> EMPTY_PROPERTIES = Collections.emptyMap();

	private final HibernateActivityLogEntryManager logRecordManager;

	public HibernateActivityLogService(HibernateActivityLogEntryManager logRecordManager) {
		this.logRecordManager = logRecordManager;
	}

	@Override
	@Transactional
	public void log(long created, long received, String level, String sourceType, String sourceHost, String sourceId,
			String message, Map<String, String> contextProperties) {
		// The assertion fires only when assertions are enabled. Otherwise a null message passes
		// the guard below and is stored as null.
		assert message != null : "message must not be null";
		if (message != null && message.length() > MAX_MESSAGE_LENGTH) {
			message = message.substring(0, MAX_MESSAGE_LENGTH);
		}
		if (contextProperties != null) {
			// Truncation is written back through entry.setValue, which changes the caller's map in
			// place and needs a mutable map. For example, a 300-character value is cut to its
			// first 255 characters.
			for (Map.Entry<String, String> entry : contextProperties.entrySet()) {
				String value = entry.getValue();
				if (value != null && value.length() > MAX_MESSAGE_LENGTH) {
					value = value.substring(0, MAX_MESSAGE_LENGTH);
					entry.setValue(value);
				}
			}
		}
		LogEntry hibernateRecord = new LogEntry();
		hibernateRecord.setCreated(created);
		hibernateRecord.setReceived(received);
		hibernateRecord.setLevel(level);
		hibernateRecord.setSourceType(sourceType);
		hibernateRecord.setSourceHost(sourceHost);
		hibernateRecord.setSourceId(sourceId);
		hibernateRecord.setMessage(message);
		// The activity id is copied out of the context under the key "Activity Id" so that entries
		// can be filtered by it; if the key is absent, the id is null.
		hibernateRecord.setActivityId(contextProperties == null ? null : contextProperties.get("Activity Id"));
		// A null context becomes the shared empty map, so the entry is never given a null context.
		hibernateRecord.setContext(contextProperties == null ? EMPTY_PROPERTIES : contextProperties);
		logRecordManager.persist(hibernateRecord);
	}

	@Override
	@Transactional(readOnly = true)
	public List<LogEntry> getLogEntries(LogEntryQuery query) {
		return logRecordManager.getEntries(query);
	}

	@Override
	@Transactional(readOnly = true)
	public int getLogEntryCount(LogEntryQuery query) {
		return logRecordManager.getEntryCount(query);
	}

	@Override
	@Transactional(readOnly = true)
	public List<Object[]> exportLogEntries() {
		return logRecordManager.exportLogEntries();
	}

	@Override
	@Transactional
	public void setLogExpiry(int daysToKeep) {
		logRecordManager.setLogExpiry(daysToKeep);
	}

	@Override
	@Transactional(readOnly = true)
	public int getLogExpiry() {
		return logRecordManager.getLogExpiry();
	}

	@Override
	@Transactional
	public void purgeLog() {
		// Purges using the retention currently stored by the manager.
		logRecordManager.purge();
	}

	@Override
	@Transactional(readOnly = true)
	public List<String> getSourceTypes() {
		return logRecordManager.getSourceTypes();
	}

	@Override
	@Transactional(readOnly = true)
	public List<String> getSourceHosts() {
		return logRecordManager.getSourceHosts();
	}

}
