/*
 * Common type of every dashboard row: visitor dispatch plus the row's environment, which may be
 * null.
 */
package com.zaldarex.server.vie.client.datamodel.dashboardrows;

import com.zaldarex.server.container.shared.datamodel.EnvironmentDetails;

public interface DashboardRow{
	<R> R accept(DashboardRowVisitor<R> visitor);

	EnvironmentDetails getEnvironment();
}
