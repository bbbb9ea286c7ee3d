/*
 * Serves one page of the activity log to the client as a list of string maps, plus the total match
 * count and the values the client may filter on. execute turns the action into a query, counts the
 * matching entries, then narrows the same query to the requested start and length and fetches just
 * that page. createLogEntries flattens each entry into display strings keyed by field name and
 * gathers every context key seen. createFilterValues then attaches sorted source types and hosts
 * and all log levels to the result.
 */
package com.zaldarex.server.container.server.dispatch.handlers;

import com.zaldarex.server.container.server.dispatch.ActivityLogHandlerUtils;
import com.zaldarex.server.container.server.dispatch.ContainerBaseHandler;
import com.zaldarex.server.container.server.logging.ActivityLogService;
import com.zaldarex.server.container.server.logging.orm.LogEntry;
import com.zaldarex.server.container.server.logging.orm.LogEntryQuery;
import com.zaldarex.server.container.server.nls.NLSResources;
import com.zaldarex.server.container.shared.action.BaseActivityLogQueryAction;
import com.zaldarex.server.container.shared.action.GetActivityLogAction;
import com.zaldarex.server.container.shared.action.GetActivityLogResult;
import com.zaldarex.server.container.shared.datamodel.Permission;
import com.zaldarex.server.container.shared.datamodel.WireActivityLogField;
import com.zaldarex.vie.comms.i18n.LocaleThreadLocal;
import com.zaldarex.vie.comms.logger.Logger;
import com.zaldarex.vie.comms.util.Utils;
import com.ibm.icu.text.DateFormat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.customware.gwt.dispatch.server.ExecutionContext;
import net.customware.gwt.dispatch.shared.DispatchException;

/** Handles {@link GetActivityLogAction}. */
public class GetActivityLogHandler extends ContainerBaseHandler<GetActivityLogAction, GetActivityLogResult> {

    private final ActivityLogService logService;

    public GetActivityLogHandler(final ActivityLogService logService) {
        this.logService = logService;
    }

    @Override
    public GetActivityLogResult execute(
        final GetActivityLogAction action, final ExecutionContext context)
        throws DispatchException {
    	
    	final int start = action.getStart();
        final int length = action.getLength();
        
        final LogEntryQuery query = ActivityLogHandlerUtils.createQueryFromAction((BaseActivityLogQueryAction) action);
        // Counted before the paging bounds are set on the query, so the count comes from the
        // filter alone.
        final int logEntryCount = logService.getLogEntryCount(query);
        query.setStartIndex(start);
        query.setLength(length);

        final List<LogEntry> entries = logService.getLogEntries(query);

        final List<Map<String, String>> log = new ArrayList<Map<String, String>>();
        // Collects the union of context keys across the page so the client knows which extra
        // columns occur.
        final Set<String> contextProperties = new HashSet<String>();
        createLogEntries(entries, log, contextProperties);

        final GetActivityLogResult result = new GetActivityLogResult(logEntryCount, log,
            contextProperties);
        createFilterValues(result);
        return result;
    }

    private void createFilterValues(final GetActivityLogResult result) {
    	
    	// Sorted as a copy, so the collection returned by the service is not reordered here.
    	final List<String> allSourceTypes = new ArrayList<String>(logService.getSourceTypes());
        Collections.sort(allSourceTypes);
        result.putPossibleFilterValues(WireActivityLogField.SOURCE_TYPE, allSourceTypes);

        final List<String> allSourceHosts = new ArrayList<String>(logService.getSourceHosts());
        Collections.sort(allSourceHosts);
        result.putPossibleFilterValues(WireActivityLogField.SOURCE_HOST, allSourceHosts);

        final List<String> allLevels = new ArrayList<String>();
        // Levels are listed in the enum's declaration order, not sorted, and include every level
        // whether or not any entry uses it.
        for (final Logger.LogEvent.Level level : Logger.LogEvent.Level.values()) {
            allLevels.add(level.name());
        }
        result.putPossibleFilterValues(WireActivityLogField.LEVEL, allLevels);
    }

    private void createLogEntries(
        final List<LogEntry> entries, final List<Map<String, String>> log,
        final Set<String> contextProperties) {
        // Falls back to the JVM default locale when the request thread has none set.
        Locale locale = LocaleThreadLocal.get();
        if (locale == null) {
            locale = Locale.getDefault();
        }
        final DateFormat dateFormatter = DateFormat.getDateTimeInstance(DateFormat.SHORT,
            DateFormat.MEDIUM, locale);

        for (final LogEntry entry : entries) {
            final HashMap<String, String> entryMap = new HashMap<String, String>();
            // Both timestamps share one cell, creation first and receipt second, separated by a
            // newline.
            final String dates = dateFormatter.format(new Date(entry.getCreated())) + "\n"
                + dateFormatter.format(new Date(entry.getReceived()));
            entryMap.put(WireActivityLogField.CREATED.name(), dates);
            entryMap.put(WireActivityLogField.LEVEL.name(), entry.getLevel());

            final String msg = NLSResources.getInstance().get("getActivityLogHandler_hostSource",
                entry.getSourceHost(), getSourceTypeDisplayName(entry.getSourceType()));
            final StringBuilder source = new StringBuilder(msg);

            // The source id is added on its own line only when non-empty.
            if (!Utils.isEmpty(entry.getSourceId())) {
                source.append("\n");
                source.append(entry.getSourceId());
            }
            entryMap.put(WireActivityLogField.SOURCE.name(), source.toString());

            entryMap.put(WireActivityLogField.MESSAGE.name(), entry.getMessage());

            final Map<String, String> context = entry.getContext();
            // Context properties are put after the fixed fields, so a context key equal to a field
            // name replaces that field's value.
            for (final Map.Entry<String, String> property : context.entrySet()) {
                entryMap.put(property.getKey(), property.getValue());
            }
            log.add(entryMap);
            contextProperties.addAll(context.keySet());
        }
    }

    /**
     * CTG_PROXY is shown with a fixed label; any other type, including null, is returned
     * unchanged.
     */
    private String getSourceTypeDisplayName(final String sourceType) {
        if (Logger.LogEvent.SourceType.CTG_PROXY.toString().equals(sourceType)) {
            return "CICS";
        }
        return sourceType;
    }

    @Override
	public Permission getRequiredPermission() {
        return Permission.ACTIVITY_LOG_VIEW;
    }
}
