package com.zaldarex.server.container.server.rest.atom;

import com.zaldarex.server.container.server.logging.orm.LogEntry;
import com.sun.syndication.feed.atom.Content;
import com.sun.syndication.feed.atom.Entry;
import com.sun.syndication.feed.atom.Feed;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.view.feed.AbstractAtomFeedView;

/**
 * ATOM view for a list of {@code LogEntry} instances.
 */
public class LogEntryAtomView extends AbstractAtomFeedView {

    /**
     * Sets Atom feed metadata: id, title and modification time.
     *
     * @param model model map
     * @param feed  Atom feed to add metadata to
     * @param request http servlet request
     */
    @Override
    protected void buildFeedMetadata(Map<String, Object> model, Feed feed, HttpServletRequest request) {
        feed.setId("tag:zaldarex.com");
        feed.setTitle("Activity Log");
        @SuppressWarnings("unchecked")
        List<LogEntry> logEntryList = (List<LogEntry>) model.get("logEntryList");
        for (LogEntry logEntry : logEntryList) {
            Date date = new Date(logEntry.getCreated());
            if (feed.getUpdated() == null || date.compareTo(feed.getUpdated()) > 0) {
                feed.setUpdated(date);
            }
        }
    }

    /**
     * Builds Atom feed entries for the given model.
     *
     * @param model model map
     * @param request http servlet request
     * @param response http servlet response
     * @return the Atom feed entries
     */
    @Override
    protected List<Entry> buildFeedEntries(Map<String, Object> model,
            HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        @SuppressWarnings("unchecked")
        List<LogEntry> logEntryList = (List<LogEntry>) model.get("logEntryList");
        List<Entry> entries = new ArrayList<>(logEntryList.size());
        for (LogEntry logEntry: logEntryList) {
            Entry entry = new Entry();
            Date created = new Date(logEntry.getCreated());
            String date = String.format("%1$tY-%1$tm-%1$td", created);
            entry.setId(String.format("tag:zaldarex.com,%s:%d", date, logEntry.getId()));
            entry.setTitle(String.format("%s message from %s on %s for activity %s", logEntry.getLevel(), logEntry.getSourceType(), logEntry.getSourceHost(), logEntry.getActivityId()));
            entry.setUpdated(created);

            Content summary = new Content();
            summary.setValue(logEntry.getMessage());
            entry.setSummary(summary);

            entries.add(entry);
        }
        return entries;
    }

}
