/*
 * Provides the dashboard's action column: one composite cell holds five drop-down arrow
 * sub-columns, one per row type. Each sub-column's getValue returns the row as its own type when
 * it matches. The other sub-columns rely on the visitor adapter's defaults for that row. A click
 * on an arrow calls the matching menu method on the shared ActionColumnListener, passing the row
 * and the native event. Operation rows qualify only when they have stub definitions.
 */
package com.zaldarex.server.vie.client.view.dashboard;

import com.google.gwt.cell.client.Cell;
import com.google.gwt.cell.client.CompositeCell;
import com.google.gwt.cell.client.HasCell;
import com.google.gwt.dom.client.NativeEvent;
import com.google.gwt.resources.client.ImageResource;
import com.google.gwt.user.cellview.client.Column;
import com.google.gwt.user.cellview.client.IdentityColumn;
import com.zaldarex.server.container.client.Client;
import com.zaldarex.server.container.client.widget.celltable.ClickableImageCell;
import com.zaldarex.server.vie.client.datamodel.dashboardrows.DashboardRow;
import com.zaldarex.server.vie.client.datamodel.dashboardrows.DashboardRowVisitorAdapter;
import com.zaldarex.server.vie.client.datamodel.dashboardrows.DashboardRowVisitorStubInstanceAdapter;
import com.zaldarex.server.vie.client.datamodel.dashboardrows.Scenario;
import com.zaldarex.server.vie.client.datamodel.dashboardrows.ScenariosVirtualComponent;
import com.zaldarex.server.vie.client.datamodel.dashboardrows.StandardComponent;
import com.zaldarex.server.vie.client.datamodel.dashboardrows.StandardOperation;
import com.zaldarex.server.vie.client.datamodel.dashboardrows.StubInstance;
import com.zaldarex.server.vie.client.datamodel.dashboardrows.Stubbable;

import java.util.Arrays;

/**
 * As an IdentityColumn it passes the whole DashboardRow to the composite cell, and each sub-column
 * picks out its own type.
 */
public class ActionColumn extends IdentityColumn<DashboardRow> {

	public ActionColumn(ActionColumnListener<Stubbable> listener) {
		// CompositeCell renders its parts in list order: component, stub, operation, scenario,
		// then the scenarios grouping. Every part receives the same listener.
		super(new CompositeCell<DashboardRow>(Arrays.<HasCell<DashboardRow, ?>>asList(
				new ComponentContextMenuSubColumn(listener),
				new StubContextMenuSubColumn(listener),
				new OperationContextMenuSubColumn(listener),
				new ScenarioContextMenuSubColumn(listener),
                new ScenariosVirtualComponentContextMenuSubColumn(listener))));
	}

	public static class ComponentContextMenuSubColumn extends Column<DashboardRow, StandardComponent> {

		/**
		 * Held in a static field, so the image is fetched once per class. All five sub-columns use
		 * the same drop-down arrow and the same "Menu" argument.
		 */
		private static final ImageResource imageResource = Client.getResources().dropDownArrow();

		public ComponentContextMenuSubColumn(final ActionColumnListener<Stubbable> listener) {
			super(new ClickableImageCell<StandardComponent>(imageResource, "Menu") {
				@Override
				protected void fireClickEvent(StandardComponent model, NativeEvent event) {
					listener.componentMenuDropDownClicked(model, event);
				}
			});
		}

		@Override
		public StandardComponent getValue(DashboardRow row) {
			// Only StandardComponent is overridden, so no other row type yields a component here.
			return row.accept(new DashboardRowVisitorAdapter<StandardComponent>() {
				@Override
				public StandardComponent visit(StandardComponent component) {
					return component;
				}
			});
		}
	}

	public static class OperationContextMenuSubColumn extends Column<DashboardRow, StandardOperation> {

		private static final ImageResource imageResource = Client.getResources().dropDownArrow();

		public OperationContextMenuSubColumn(final ActionColumnListener<Stubbable> listener) {
			super(new ClickableImageCell<StandardOperation>(imageResource, "Menu") {
				@Override
				protected void fireClickEvent(StandardOperation model, NativeEvent event) {
					listener.operationMenuDropDownClicked(model, event);
				}
			});
		}

		@Override
		public StandardOperation getValue(DashboardRow row) {
			// return null if the operation shouldn't have a stub popup
			return row.accept(new DashboardRowVisitorAdapter<StandardOperation>() {
				@Override
				public StandardOperation visit(StandardOperation operation) {
					// Tested each time the column reads a row's value, so whether the arrow
					// appears follows the operation's current stub definitions.
					if (operation.hasStubDefinitions()) {
						return operation;
					} else {
						return null;
					}
				}
			});
		}
	}

	public static class StubContextMenuSubColumn extends Column<DashboardRow, StubInstance> {

		private static final ImageResource imageResource = Client.getResources().dropDownArrow();

		public StubContextMenuSubColumn(final ActionColumnListener<Stubbable> listener) {
			super(new ClickableImageCell<StubInstance>(imageResource, "Menu") {
				@Override
				protected void fireClickEvent(StubInstance model, NativeEvent event) {
					listener.stubMenuDropDownClicked(model, event);
				}
			});
		}

		@Override
		public StubInstance getValue(DashboardRow row) {
			// StubInstance rows are reached through the StubInstance variant of the visitor
			// adapter, as in MetricColumn.
			return row.accept(new DashboardRowVisitorStubInstanceAdapter<StubInstance>() {
				@Override
				public StubInstance visit(StubInstance stub) {
					return stub;
				}
			});
		}
	}

	public static class ScenarioContextMenuSubColumn extends Column<DashboardRow, Scenario> {

		private static final ImageResource imageResource = Client.getResources().dropDownArrow();

		public ScenarioContextMenuSubColumn(final ActionColumnListener<Stubbable> listener) {
			super(new ClickableImageCell<Scenario>(imageResource, "Menu") {
				@Override
				protected void fireClickEvent(Scenario model, NativeEvent event) {
					// Both scenario rows and the scenarios grouping row report to
					// scenarioMenuDropDownClicked. Which overload runs follows the argument's
					// compile-time type: Scenario here, ScenariosVirtualComponent below.
					listener.scenarioMenuDropDownClicked(model, event);
				}
			});
		}

		@Override
		public Scenario getValue(DashboardRow row) {
			return row.accept(new DashboardRowVisitorAdapter<Scenario>() {
				@Override
				public Scenario visit(Scenario scenario) {
					return scenario;
				}
			});
		}
	}

	public static class ScenariosVirtualComponentContextMenuSubColumn extends Column<DashboardRow, ScenariosVirtualComponent> {

		private static final ImageResource imageResource = Client.getResources().dropDownArrow();

		public ScenariosVirtualComponentContextMenuSubColumn(final ActionColumnListener<Stubbable> listener) {
			super(new ClickableImageCell<ScenariosVirtualComponent>(imageResource, "Menu") {
				@Override
				protected void fireClickEvent(ScenariosVirtualComponent model, NativeEvent event) {
					listener.scenarioMenuDropDownClicked(model, event);
				}
			});
		}

		@Override
		public ScenariosVirtualComponent getValue(DashboardRow row) {
			return row.accept(new DashboardRowVisitorAdapter<ScenariosVirtualComponent>() {
				@Override
				public ScenariosVirtualComponent visit(ScenariosVirtualComponent scenarios) {
					return scenarios;
				}
			});
		}
	}
}
