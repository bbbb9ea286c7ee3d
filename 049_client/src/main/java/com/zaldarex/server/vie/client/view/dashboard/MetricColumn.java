/*
 * Table column showing one named metric of a stub instance row, rendered by MetricCell. getValue
 * visits the row with a stub-instance adapter, so the metrics lookup runs only for StubInstance
 * rows and other row kinds get the adapter's default result.
 */
package com.zaldarex.server.vie.client.view.dashboard;

import com.google.gwt.user.cellview.client.Column;
import com.zaldarex.server.vie.client.datamodel.dashboardrows.DashboardRow;
import com.zaldarex.server.vie.client.datamodel.dashboardrows.DashboardRowVisitorStubInstanceAdapter;
import com.zaldarex.server.vie.client.datamodel.dashboardrows.StubInstance;
import com.zaldarex.server.vie.shared.datamodel.WireMetricValue;

import java.util.Map;

public class MetricColumn extends Column<DashboardRow, WireMetricValue> {

    private final String metricKey;

    /**
     * @param metricKey
     *            the key used to look up the metric among all metrics
     *            registered for a stub
     */
    public MetricColumn(final String metricKey) {
	super(new MetricCell());
	this.metricKey = metricKey;
    }

    /**
     * Convenience for known metrics, for example KnownMetricTypes.STATUS looks up the key
     * taskPhase.
     */
    public MetricColumn(final IVieView.KnownMetricTypes metricType) {
	this(metricType.getMetricKey());
    }

    @Override
    public WireMetricValue getValue(final DashboardRow dashboardRow) {
	return dashboardRow.accept(new DashboardRowVisitorStubInstanceAdapter<WireMetricValue>() {
	    @Override
	    public WireMetricValue visit(final StubInstance stub) {
		final Map<String, WireMetricValue> metrics = stub.getMetrics();
		// A stub without a metrics map yields null instead of throwing, and a key absent from the
		// map also yields null from Map.get.
		if (metrics == null) {
		    return null;
		}
		final WireMetricValue metricValue = stub.getMetrics().get(metricKey);
		return metricValue;
	    }

	});
    }

}
