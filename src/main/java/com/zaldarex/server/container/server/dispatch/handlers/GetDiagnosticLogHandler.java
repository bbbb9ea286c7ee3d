/*
 * Serves one page of diagnostic log events. The action becomes a LogEntryQuery, and the total
 * number of matches is taken before the start and length window is set on that same query. Only
 * the events in the window are then fetched. Each event becomes a map from field name to string
 * with its context data merged in, and the union of all context keys is gathered so the client
 * knows which extra columns exist. The result also carries the values a client can filter on: the
 * known source ids and the name of every logging level.
 */
package com.zaldarex.server.container.server.dispatch.handlers;

import com.zaldarex.server.container.server.diagnosticlogging.DiagnosticLoggingService;
import com.zaldarex.server.container.server.dispatch.ActivityLogHandlerUtils;
import com.zaldarex.server.container.server.dispatch.ContainerBaseHandler;
import com.zaldarex.server.container.server.logging.orm.LogEntryQuery;
import com.zaldarex.server.container.shared.action.BaseDiagnosticLogQueryAction;
import com.zaldarex.server.container.shared.action.GetDiagnosticLogAction;
import com.zaldarex.server.container.shared.action.GetDiagnosticLogResult;
import com.zaldarex.server.container.shared.datamodel.Permission;
import com.zaldarex.server.container.shared.datamodel.WireDiagnosticLogField;
import com.zaldarex.vie.comms.i18n.LocaleThreadLocal;
import com.ibm.greenhat.logging.Level;
import com.ibm.greenhat.logging.impl.LogEvent;
import com.ibm.icu.text.DateFormat;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.customware.gwt.dispatch.server.ExecutionContext;
import net.customware.gwt.dispatch.shared.DispatchException;

public class GetDiagnosticLogHandler extends
		ContainerBaseHandler<GetDiagnosticLogAction, GetDiagnosticLogResult> {

	private final DiagnosticLoggingService logService;
	
	public GetDiagnosticLogHandler(final DiagnosticLoggingService logService){
		this.logService = logService;
	}
	
    @Override
    public GetDiagnosticLogResult execute(final GetDiagnosticLogAction action, final ExecutionContext context)
            throws DispatchException {
        int start = action.getStart();
        int length = action.getLength();
        LogEntryQuery query = ActivityLogHandlerUtils.createQueryFromAction((BaseDiagnosticLogQueryAction) action);
        // The count is read before setStartIndex and setLength, so it covers every match and not
        // just the page. For example, 250 matches with start 100 and length 50 give a count of 250
        // and at most 50 events.
        int logEntryCount = logService.getLogEntryCount(query);
        query.setStartIndex(start);
        query.setLength(length);
        List<LogEvent> entries = logService.getLogEvents(query);
        List<Map<String, String>> log = new ArrayList<Map<String, String>>();
        Set<String> contextProperties = new HashSet<String>();
        createLogEntries(entries, log, contextProperties);
        GetDiagnosticLogResult result = new GetDiagnosticLogResult(logEntryCount, log, contextProperties);
        createFilterValues(result);
        return result;
    }

    @Override
    public Permission getRequiredPermission() {
        return Permission.DIAGNOSTIC_LOG_VIEW;
    }

    /**
     * Fills the filter choices on the result. SOURCE gets the service's source ids, and LEVEL gets
     * the name of every Level constant in declaration order.
     */
    private void createFilterValues(final GetDiagnosticLogResult result) {
        result.putPossibleFilterValues(WireDiagnosticLogField.SOURCE, logService.getSourceIds());
        List<String> allLevels = new ArrayList<String>();
        for (Level level : Level.values()) {
            allLevels.add(level.name());
        }
        result.putPossibleFilterValues(WireDiagnosticLogField.LEVEL, allLevels);
    }

    /**
     * Writes one string map per event into log and adds each event's context keys to
     * contextProperties. Both collections are filled in place, in the order the events came back.
     */
    private void createLogEntries(final List<LogEvent> entries,
            final List<Map<String, String>> log,
            final Set<String> contextProperties) {
        // The thread's locale is used when one is set, otherwise the JVM default. A single ICU
        // formatter, with a short date and a medium time, is built once and reused for every entry
        // in this call.
        Locale locale = LocaleThreadLocal.get();
        if(locale == null){
        	locale = Locale.getDefault();
        }
        DateFormat dateFormatter = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM, locale);
        for (LogEvent entry : entries) {
            Map<String, String> entryMap = new HashMap<String, String>();
            entryMap.put(WireDiagnosticLogField.LEVEL.name(), entry.getLevel().name());
            entryMap.put(WireDiagnosticLogField.CREATED.name(), dateFormatter.format(new Date(entry.getTimestamp())));
            entryMap.put(WireDiagnosticLogField.RECEIVED.name(), dateFormatter.format(new Date(entry.getReceivedTimestamp())));
            // The millisecond offset is turned into text by string concatenation, so -1500 becomes
            // "-1500".
            entryMap.put(WireDiagnosticLogField.TIME_OFFSET.name(), entry.getRemoteTimeOffsetMillis() + "");
            entryMap.put(WireDiagnosticLogField.LOGGER.name(), entry.getLoggerName());
            String message = entry.getMessage();
            entryMap.put(WireDiagnosticLogField.MESSAGE.name(), message);
            String traceData = entry.getTraceData();
            // Null trace data is sent as an empty string, whereas a null message or logger name is
            // stored as null.
            entryMap.put(WireDiagnosticLogField.TRACEDATA.name(), (traceData == null) ? "" : traceData);
            entryMap.put(WireDiagnosticLogField.SOURCE.name(), entry.getSourceId());

            // Context entries are put after the fixed fields. A context key equal to a field name
            // such as MESSAGE therefore replaces that field's value in the map.
            Map<String, String> context = entry.getContextData();
            for(Map.Entry<String, String> property : context.entrySet()){
                entryMap.put(property.getKey(), property.getValue());
            }
            log.add(entryMap);
            contextProperties.addAll(context.keySet());
        }
    }
}
