/*
 * Supplies one metric per dashboard row for a column fixed to a single metric type when it is
 * built. Stub instance rows look the value up in their metric map by that type's key. Scenario
 * rows yield only a localized status, and only in the status column. The value is handed to a
 * ClickableMetricCell for display.
 */
package com.zaldarex.server.vie.client.view.dashboard;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.cellview.client.Column;
import com.zaldarex.server.vie.client.datamodel.dashboardrows.DashboardRow;
import com.zaldarex.server.vie.client.datamodel.dashboardrows.DashboardRowVisitorStubInstanceAdapter;
import com.zaldarex.server.vie.client.datamodel.dashboardrows.Scenario;
import com.zaldarex.server.vie.client.datamodel.dashboardrows.StubInstance;
import com.zaldarex.server.vie.client.nls.GHMessages;
import com.zaldarex.server.vie.shared.datamodel.KnownMetricTypes;
import com.zaldarex.server.vie.shared.datamodel.WireMetricValue;

import java.util.Map;

/**
 * Column that shows a metric (or status).
 * <p>Metrics are obtained directly from the StubInstance using the key of the metric type
 * that was assigned to the Column when it was created.</p>
 */
public class MetricColumn extends Column<DashboardRow, WireMetricValue>
{

    private final KnownMetricTypes metricType;

    private static final GHMessages ghMessages = GWT.create(GHMessages.class);

    public MetricColumn(final KnownMetricTypes metricType)
    {
        super(new ClickableMetricCell());
        this.metricType = metricType;
    }

    @Override
    public WireMetricValue getValue(final DashboardRow row)
    {
        // Only stub instance and scenario rows are overridden here; the visitor's return value
        // becomes the cell value.
        return row.accept(new DashboardRowVisitorStubInstanceAdapter<WireMetricValue>()
        {
            @Override
            public WireMetricValue visit(final StubInstance stub)
            {
                final Map<String, WireMetricValue> metrics = stub.getMetrics();
                // A stub with no metric map yields no value instead of failing on the lookup, and
                // a key missing from the map also yields null.
                if(metrics == null)
                {
                    return null;
                }
                return stub.getMetrics().get(metricType.getMetricKey());
            }

            @Override
            public WireMetricValue visit(final Scenario scenario)
            {
                // Scenarios only display status.
                if(metricType == KnownMetricTypes.STATUS)
                {
                    String status;
                    switch(scenario.getScenarioReference().status)
                    {
                    case DEPLOYING:
                        status = ghMessages.metricColumn_deloying();
                        break;
                    case RUNNING:
                        status = ghMessages.metricColumn_running();
                        break;
                    case ERROR:
                        status = ghMessages.metricColumn_error();
                        break;
                    case STOPPED:
                        status = ghMessages.metricColumn_stopped();
                        break;
                    case STOPPING:
                        status = ghMessages.metricColumn_stopping();
                        break;
                    // A status not listed above shows as an empty string rather than null, so the
                    // status column still gets a value.
                    default:
                        status = "";
                        break;
                    }
                    return new WireMetricValue(status);
                }
                // Reached for every metric type other than status.
                return null;
            }
        });
    }

}
