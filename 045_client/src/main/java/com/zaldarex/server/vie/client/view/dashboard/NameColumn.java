/*
 * Builds the dashboard's name column. Each row becomes a pair of an indent flag and the row
 * itself; IndentCell turns the flag into a 20px left margin, and NameCell draws an icon and label
 * chosen by row type. Only operations and database components are flagged for indenting. Clicks go
 * through ClickableCell, whose listener strips the flag before handing the bare row to the
 * listener passed in.
 */
package com.zaldarex.server.vie.client.view.dashboard;

import com.google.gwt.cell.client.Cell;
import com.google.gwt.dom.client.NativeEvent;
import com.google.gwt.resources.client.ImageResource;
import com.google.gwt.user.cellview.client.Column;
import com.zaldarex.server.container.client.Client;
import com.zaldarex.server.container.client.widget.cells.LabelledIconCell;
import com.zaldarex.server.container.client.widget.celltable.AdapterCell;
import com.zaldarex.server.container.client.widget.celltable.ClickableCell;
import com.zaldarex.server.container.client.widget.celltable.ClickableCellListener;
import com.zaldarex.server.container.shared.tuple.Pair;
import com.zaldarex.server.vie.client.VieClient;
import com.zaldarex.server.vie.client.datamodel.dashboardrows.DashboardRow;
import com.zaldarex.server.vie.client.datamodel.dashboardrows.DashboardRowVisitorAdapter;
import com.zaldarex.server.vie.client.datamodel.dashboardrows.DatabaseComponent;
import com.zaldarex.server.vie.client.datamodel.dashboardrows.DatabasesVirtualComponent;
import com.zaldarex.server.vie.client.datamodel.dashboardrows.Scenario;
import com.zaldarex.server.vie.client.datamodel.dashboardrows.ScenariosVirtualComponent;
import com.zaldarex.server.vie.client.datamodel.dashboardrows.StandardComponent;
import com.zaldarex.server.vie.client.datamodel.dashboardrows.StandardOperation;

final class NameColumn extends Column<DashboardRow, Pair<Boolean, DashboardRow>> {

	public NameColumn(final ClickableCellListener<DashboardRow> listener) {
		super(new ClickableCell<Pair<Boolean, DashboardRow>>(
				new IndentCell<DashboardRow>(new NameCell()),
				new ClickableCellListener<Pair<Boolean,DashboardRow>>() {
					@Override
					public void onClick(Pair<Boolean, DashboardRow> value, NativeEvent event) {
						listener.onClick(getValue(value), event);
					}

					@Override
					public final boolean isClickable(Pair<Boolean, DashboardRow> value) {
						return listener.isClickable(getValue(value));
					}

					private final DashboardRow getValue(Pair<Boolean, DashboardRow> value) {
						return value == null ? null : value.getSecond();
					}
				}));
	}

	@Override
	public Pair<Boolean, DashboardRow> getValue(DashboardRow row) {
		// Row types not overridden here fall to the adapter's defaults. The first element is true
		// only for operations and database components, which IndentCell then shifts right by 20px.
		return row.accept(new DashboardRowVisitorAdapter<Pair<Boolean,DashboardRow>>() {
			@Override
			public Pair<Boolean, DashboardRow> visit(StandardComponent component) {
				return new Pair<>(false, component);
			}

			@Override
			public Pair<Boolean, DashboardRow> visit(StandardOperation operation) {
				return new Pair<>(true, operation);
			}

			@Override
			public Pair<Boolean, DashboardRow> visit(DatabasesVirtualComponent component) {
				return new Pair<>(false, component);
			}

			@Override
			public Pair<Boolean, DashboardRow> visit(DatabaseComponent component) {
				return new Pair<>(true, component);
			}

			@Override
			public Pair<Boolean, DashboardRow> visit(Scenario scenario) {
				return new Pair<>(false, scenario);
			}

			@Override
			public Pair<Boolean, DashboardRow> visit(ScenariosVirtualComponent component) {
				return new Pair<>(false, component);
			}
		});
	}

	/**
	 * Maps a row to an icon and label for LabelledIconCell. Components, operations and scenarios
	 * take icons from the shared Client resources; the two database row types take theirs from
	 * VieClient resources.
	 */
	public static class NameCell extends AdapterCell<DashboardRow, Pair<ImageResource, String>> {
		public NameCell() {
			super(new LabelledIconCell());
		}

		@Override
		public Pair<ImageResource, String> getValue(Context context, DashboardRow row) {
			// Checked before the visitor, since accept cannot be called on a null row.
			if (row == null) {
				return null;
			}
			return row.accept(new DashboardRowVisitorAdapter<Pair<ImageResource, String>>() {
				@Override
				public Pair<ImageResource, String> visit(StandardComponent component) {
					return new Pair<>(Client.getResources().component(), component.getName());
				}

				@Override
				public Pair<ImageResource, String> visit(StandardOperation operation) {
					return new Pair<>(Client.getResources().operation(), operation.getName());
				}

				@Override
				public Pair<ImageResource, String> visit(DatabasesVirtualComponent component) {
					return new Pair<>(VieClient.getResources().databases(), component.getName());
				}

				@Override
				public Pair<ImageResource, String> visit(DatabaseComponent component) {
					return new Pair<>(VieClient.getResources().database(), component.getName());
				}

				@Override
				public Pair<ImageResource, String> visit(Scenario scenario) {
					// A scenario row gets the fixed label "Running scenario" only when
					// isOnlyScenarioRunning holds; otherwise the icon cell receives null.
					if (scenario.isOnlyScenarioRunning()) {
						return new Pair<>(Client.getResources().scenario(), "Running scenario");
					}
					return null;
				}

				@Override
				public Pair<ImageResource, String> visit(ScenariosVirtualComponent component) {
					// The scenarios grouping row shares the scenario icon but shows its own name.
					return new Pair<>(Client.getResources().scenario(), component.getName());
				}
			});
		}
	}
}
