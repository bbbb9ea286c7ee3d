/*
 * Builds LogEntryQuery objects from the two kinds of log query action, reading the start time, an
 * optional end time and the selected filter values from the action. The overload is picked by the
 * static type of the argument. Activity queries fill three filter positions (level, source type
 * and source host). Diagnostic queries fill two (level and source), and the shared empty list
 * fills the rest. Each method uses the end-timestamp constructor only when the action reports an
 * end timestamp.
 */
package com.zaldarex.server.container.server.dispatch;

import com.zaldarex.server.container.server.logging.orm.LogEntryQuery;
import com.zaldarex.server.container.shared.action.BaseActivityLogQueryAction;
import com.zaldarex.server.container.shared.action.BaseDiagnosticLogQueryAction;
import com.zaldarex.server.container.shared.datamodel.WireActivityLogField;
import com.zaldarex.server.container.shared.datamodel.WireDiagnosticLogField;

import java.util.Collections;
import java.util.List;

import net.customware.gwt.dispatch.shared.Result;

public class ActivityLogHandlerUtils
{
    /**
     * Immutable and shared by every query built here, so nothing can be added to it through any
     * one query.
     */
    private static final List<String> EMPTY_STRING_LIST = Collections.emptyList();

    public static LogEntryQuery createQueryFromAction(final BaseActivityLogQueryAction<? extends Result> action)
    {
        final long fromTime = action.getStartTimestamp();
        final List<String> filterLevels = action.getSelectedFilterValues(WireActivityLogField.LEVEL);
        final List<String> filterSourceTypes = action.getSelectedFilterValues(WireActivityLogField.SOURCE_TYPE);
        final List<String> filterSourceHosts = action.getSelectedFilterValues(WireActivityLogField.SOURCE_HOST);

        final LogEntryQuery query;
        // Without an end timestamp the shorter constructor is used, and LogEntryQuery decides how
        // to treat the open end.
        if (action.hasEndTimestamp())
        {
            final Long endTimestamp = action.getEndTimestamp();
            query = new LogEntryQuery(fromTime, endTimestamp, filterLevels, filterSourceTypes, filterSourceHosts,
                    EMPTY_STRING_LIST, true);
        }
        else
        {
            query = new LogEntryQuery(fromTime, filterLevels, filterSourceTypes, filterSourceHosts, EMPTY_STRING_LIST,
                    true);
        }
        return query;
    }

    public static LogEntryQuery createQueryFromAction(final BaseDiagnosticLogQueryAction<? extends Result> action)
    {
        final long fromTime = action.getStartTimestamp();
        final List<String> filterLevels = action.getSelectedFilterValues(WireDiagnosticLogField.LEVEL);
        // Source ids go in the position where the activity overload passes source types, and the
        // two later filter positions both get the empty list.
        final List<String> filterSourceIds = action.getSelectedFilterValues(WireDiagnosticLogField.SOURCE);

        final LogEntryQuery query;
        if (action.hasEndTimestamp())
        {
            final Long endTimestamp = action.getEndTimestamp();
            query = new LogEntryQuery(fromTime, endTimestamp, filterLevels, filterSourceIds, EMPTY_STRING_LIST,
                    EMPTY_STRING_LIST, true);
        }
        else
        {
            query = new LogEntryQuery(fromTime, filterLevels, filterSourceIds, EMPTY_STRING_LIST, EMPTY_STRING_LIST,
                    true);
        }
        return query;
    }
}
