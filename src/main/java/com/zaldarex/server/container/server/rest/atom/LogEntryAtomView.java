/*
 * Renders the log entries held in the Spring model under "logEntryList" as an Atom feed.
 * buildFeedMetadata sets the feed id, the title and the latest update time. buildFeedEntries turns
 * each log entry into one Atom entry with a tag-URI id, a descriptive title and the message as its
 * summary. Both read the same model list and treat each entry's created value as epoch
 * milliseconds.
 */
package com.zaldarex.server.container.server.rest.atom;

import com.zaldarex.server.container.server.logging.orm.LogEntry;
import com.rometools.rome.feed.atom.Content;
import com.rometools.rome.feed.atom.Entry;
import com.rometools.rome.feed.atom.Feed;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.springframework.web.servlet.view.feed.AbstractAtomFeedView;

public class LogEntryAtomView extends AbstractAtomFeedView {

	/**
	 * Populates the ATOM feed metadata.
	 * 
	 * 
	 */
	@Override
	protected void buildFeedMetadata(final Map<String, Object> model, final Feed feed, final HttpServletRequest request) {

		feed.setId("tag:zaldarex.com"); // our ATOM ID

		feed.setTitle("Activity Log");

		// Use the most recent updated date as the feed's updated date
		List<LogEntry> logEntryList = (List<LogEntry>) model.get("logEntryList");
		// Keeps the latest created time, and the strict comparison keeps the first of several
		// equal times. With an empty list the updated date is never set here. The list must be
		// present, since iterating a null list throws NullPointerException.
		for (LogEntry logEntry : logEntryList) {
			final Date date = new Date(logEntry.getCreated());
			if (feed.getUpdated() == null || date.compareTo(feed.getUpdated()) > 0) {
				feed.setUpdated(date);
			}
		}
	}

	/**
	 * Builds the feed entries
	 * 
	 * 
	 */
	@Override
	protected List<Entry> buildFeedEntries(final Map<String, Object> model, final HttpServletRequest request, final HttpServletResponse response)
			throws Exception {
		List<LogEntry> logEntryList = (List<LogEntry>) model.get("logEntryList");

		// Sized to the log list because each log entry yields exactly one Atom entry.
		List<Entry> entries = new ArrayList<Entry>(logEntryList.size());

		for (LogEntry logEntry : logEntryList) {
			final Entry entry = new Entry();

			final Date created = new Date(logEntry.getCreated());
			// Zero-padded year-month-day, the date form a tag URI requires. Log entry 42 gets the
			// id "tag:zaldarex.com,<yyyy-mm-dd>:42".
			final String date = String.format("%1$tY-%1$tm-%1$td", created);
			entry.setId(String.format("tag:zaldarex.com,%s:%d", date, logEntry.getId()));

			// The trailing number is the raw created value in milliseconds, not the formatted
			// date.
			entry.setTitle(String.format("%s message from %s on %s for activity %s at %d", logEntry.getLevel(), logEntry.getSourceType(),
					logEntry.getSourceHost(), logEntry.getActivityId(), logEntry.getCreated()));

			entry.setUpdated(created);

			final Content summary = new Content();
			summary.setValue(logEntry.getMessage());
			entry.setSummary(summary);

			entries.add(entry);
		}
		return entries;
	}
}
