/*
 * Builds a log-entry query from an activity-log query action. It takes the start time and the
 * level, source type and source host filter values from the action. The end bound is used only
 * when the action has one. A fourth, always empty filter list and a true flag are passed in both
 * cases.
 */
package com.zaldarex.server.container.server.dispatch;

import com.zaldarex.server.container.server.logging.orm.LogEntryQuery;
import com.zaldarex.server.container.shared.action.BaseActivityLogQueryAction;
import com.zaldarex.server.container.shared.datamodel.WireActivityLogField;

import java.util.Collections;
import java.util.List;

import net.customware.gwt.dispatch.shared.Result;

public class ActivityLogHandlerUtils {

	/**
	 * One shared immutable empty list, passed as the fourth filter of every query.
	 */
	private static final List<String> EMPTY_STRING_LIST = Collections.emptyList();
	
	public static LogEntryQuery createQueryFromAction(BaseActivityLogQueryAction<? extends Result> action) {
		long fromTime = action.getStartTimestamp();
		List<String> filterLevels = action.getSelectedFilterValues(WireActivityLogField.LEVEL);
		List<String> filterSourceTypes = action.getSelectedFilterValues(WireActivityLogField.SOURCE_TYPE);
		List<String> filterSourceHosts = action.getSelectedFilterValues(WireActivityLogField.SOURCE_HOST);
		LogEntryQuery query;
		// Without an end timestamp the constructor without an upper time bound is used.
		if (action.hasEndTimestamp()) {
			Long endTimestamp = action.getEndTimestamp();
			query = new LogEntryQuery(fromTime, endTimestamp, filterLevels, filterSourceTypes, filterSourceHosts, EMPTY_STRING_LIST, true);
		} else {
			query = new LogEntryQuery(fromTime, filterLevels, filterSourceTypes, filterSourceHosts, EMPTY_STRING_LIST, true);
		}
		return query;
	}

}
