/*
 * Builds an audit-log query from an audit query action: a start time, the selected action and user
 * filter values, and an end time only when the action has one.
 */
package com.zaldarex.server.container.server.dispatch;

import com.zaldarex.server.container.server.audit.AuditLogEntryQuery;
import com.zaldarex.server.container.shared.action.BaseAuditLogQueryAction;
import com.zaldarex.server.container.shared.datamodel.WireAuditLogField;

import java.util.List;

import net.customware.gwt.dispatch.shared.Result;

public class AuditLogHandlerUtils {

	public static AuditLogEntryQuery createQueryFromAction(BaseAuditLogQueryAction<? extends Result> action) {
		long fromTime = action.getStartTimestamp();
		List<String> filterActions = action.getSelectedFilterValues(WireAuditLogField.ACTION);
		List<String> filterUsers = action.getSelectedFilterValues(WireAuditLogField.USER);
		AuditLogEntryQuery query;
		// With no end timestamp the query is built through the constructor without an upper time
		// bound.
		if (action.hasEndTimestamp()) {
			Long endTimestamp = action.getEndTimestamp();
			query = new AuditLogEntryQuery(fromTime, endTimestamp, filterActions, filterUsers);
		} else {
			query = new AuditLogEntryQuery(fromTime, filterActions, filterUsers);
		}
		return query;
	}

}
