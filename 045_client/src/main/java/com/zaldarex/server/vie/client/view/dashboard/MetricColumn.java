/*
 * Supplies one dashboard column per KnownMetricTypes value, turning each row into the
 * WireMetricValue that ClickableMetricCell draws. Stub rows read the value from their metrics map
 * under the type's key. Scenario rows produce a status text, and only for the STATUS column.
 */
package com.zaldarex.server.vie.client.view.dashboard;

import com.google.gwt.user.cellview.client.Column;
import com.zaldarex.server.vie.client.datamodel.dashboardrows.DashboardRow;
import com.zaldarex.server.vie.client.datamodel.dashboardrows.DashboardRowVisitorStubInstanceAdapter;
import com.zaldarex.server.vie.client.datamodel.dashboardrows.Scenario;
import com.zaldarex.server.vie.client.datamodel.dashboardrows.StubInstance;
import com.zaldarex.server.vie.shared.datamodel.WireMetricValue;

import java.util.Map;

public class MetricColumn extends Column<DashboardRow, WireMetricValue> {

	private final IVieView.KnownMetricTypes metricType;

	public MetricColumn(IVieView.KnownMetricTypes metricType) {
		super(new ClickableMetricCell());
		this.metricType = metricType;
	}

	@Override
	public WireMetricValue getValue(DashboardRow row) {
		return row.accept(new DashboardRowVisitorStubInstanceAdapter<WireMetricValue>() {
			@Override
			public WireMetricValue visit(StubInstance stub) {
				Map<String, WireMetricValue> metrics = stub.getMetrics();
				// A stub with no metrics map gives null, just like a map lacking the key, so both
				// cases reach the cell as null.
				if (metrics == null) {
					return null;
				} else {
					WireMetricValue metricValue = stub.getMetrics().get(metricType.getMetricKey());
					return metricValue;
				}
			}

			@Override
			public WireMetricValue visit(Scenario scenario) {
				if (metricType == IVieView.KnownMetricTypes.STATUS) {
					String status;
					switch (scenario.getScenarioReference().status) {
						case DEPLOYING:
							status = "Deploying...";
							break;
						case STOPPING:
							status = "Stopping...";
							break;
						case RUNNING:
							status = "Running";
							break;
						case STOPPED:
							status = "Stopped";
							break;
						case ERROR:
							status = "Error";
							break;
						// Any status outside the five listed becomes an empty string, so a
						// scenario's STATUS cell still gets a non-null value.
						default:
							status = "";
					}
					return new WireMetricValue(status);
				}
				// Other metric types have nothing to show for a scenario row.
				return null;
			}
		});
	}
}
