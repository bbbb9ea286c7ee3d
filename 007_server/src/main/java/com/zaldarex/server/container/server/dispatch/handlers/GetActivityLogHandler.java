/*
 * Serves one page of activity log entries to the client. execute builds a query from the action's
 * filters and counts every matching entry. It then narrows the same query to the requested start
 * and length and fetches that page. Each entry is flattened into a string map keyed by field name,
 * the context property keys found on the page are collected, and the result also lists the values
 * each filter can take.
 */
package com.zaldarex.server.container.server.dispatch.handlers;

import com.zaldarex.server.container.server.dispatch.ActivityLogHandlerUtils;
import com.zaldarex.server.container.server.dispatch.ContainerBaseHandler;
import com.zaldarex.server.container.server.logging.ActivityLogService;
import com.zaldarex.server.container.server.logging.orm.LogEntry;
import com.zaldarex.server.container.server.logging.orm.LogEntryQuery;
import com.zaldarex.server.container.shared.action.GetActivityLogAction;
import com.zaldarex.server.container.shared.action.GetActivityLogResult;
import com.zaldarex.server.container.shared.datamodel.WireActivityLogField;
import com.zaldarex.vie.comms.logger.Logger;
import com.zaldarex.vie.comms.util.Utils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.customware.gwt.dispatch.server.ExecutionContext;
import net.customware.gwt.dispatch.shared.DispatchException;

public class GetActivityLogHandler extends ContainerBaseHandler<GetActivityLogAction, GetActivityLogResult> {

    private final ActivityLogService logService;
    /**
     * SimpleDateFormat is not thread-safe, so formatTimestamp locks on this shared instance; times
     * are rendered in the JVM default time zone.
     */
    private final DateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public GetActivityLogHandler(ActivityLogService logService) {
        this.logService = logService;
    }

    @Override
    public GetActivityLogResult execute(GetActivityLogAction action, ExecutionContext context) throws DispatchException {
        int start = action.getStart();
        int length = action.getLength();
        LogEntryQuery query = ActivityLogHandlerUtils.createQueryFromAction(action);
        // The count is taken before start and length are set, so it covers all matching entries
        // rather than just the page, which lets the client size its paging while only one page is
        // loaded.
        int logEntryCount = logService.getLogEntryCount(query);
        query.setStartIndex(start);
        query.setLength(length);
        List<LogEntry> entries = logService.getLogEntries(query);
        List<Map<String, String>> log = new ArrayList<Map<String, String>>();
        // Collects every context key seen on this page, with repeats merged by the set, so the
        // client knows which extra columns occur.
        Set<String> contextProperties = new HashSet<String>();
        createLogEntries(entries, log, contextProperties);
        GetActivityLogResult result = new GetActivityLogResult(logEntryCount, log, contextProperties);
        createFilterValues(result);
        return result;
    }

    /**
     * Source types and hosts come from the service and are sorted alphabetically, while levels are
     * listed in the enum's declared order, not sorted.
     */
    private void createFilterValues(GetActivityLogResult result) {
        List<String> allSourceTypes = new ArrayList<String>(logService.getSourceTypes());
        Collections.sort(allSourceTypes);
        result.putPossibleFilterValues(WireActivityLogField.SOURCE_TYPE, allSourceTypes);
        List<String> allSourceHosts = new ArrayList<String>(logService.getSourceHosts());
        Collections.sort(allSourceHosts);
        result.putPossibleFilterValues(WireActivityLogField.SOURCE_HOST, allSourceHosts);
        List<String> allLevels = new ArrayList<String>();
        for (Logger.LogEvent.Level level : Logger.LogEvent.Level.values()) {
            allLevels.add(level.name());
        }
        result.putPossibleFilterValues(WireActivityLogField.LEVEL, allLevels);
    }

    private void createLogEntries(List<LogEntry> entries, List<Map<String, String>> log, Set<String> contextProperties) {
        for (LogEntry entry : entries) {
            HashMap<String, String> entryMap = new HashMap<String, String>();
            // The created and received times share one cell, separated by a newline.
            String dates = formatTimestamp(entry.getCreated()) + "\n" + formatTimestamp(entry.getReceived());
            entryMap.put(WireActivityLogField.CREATED.name(), dates);
            entryMap.put(WireActivityLogField.LEVEL.name(), entry.getLevel());
            // Builds text such as agent on host1, and adds a newline and the source id only when
            // the id is not empty.
            StringBuilder source = new StringBuilder(entry.getSourceType());
            source.append(" on ");
            source.append(entry.getSourceHost());
            if (!Utils.isEmpty(entry.getSourceId())) {
                source.append("\n");
                source.append(entry.getSourceId());
            }
            entryMap.put(WireActivityLogField.SOURCE.name(), source.toString());
            entryMap.put(WireActivityLogField.MESSAGE.name(), entry.getMessage());
            Map<String, String> context = entry.getContext();
            // Context properties are put in after the fixed fields under their own keys, so a key
            // equal to a field name replaces that field's value.
            for (Map.Entry<String, String> property : context.entrySet()) {
                entryMap.put(property.getKey(), property.getValue());
            }
            log.add(entryMap);
            contextProperties.addAll(context.keySet());
        }
    }

    private String formatTimestamp(long timestamp) {
        synchronized (dateFormatter) {
            return dateFormatter.format(new Date(timestamp));
        }
    }

}
