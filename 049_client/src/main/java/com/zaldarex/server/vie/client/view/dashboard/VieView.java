/*
 * Builds the GWT dashboard screen. A data grid lists dashboard rows in seven columns: name,
 * satisfied-by, action, start-stub and three metrics. It sits in a split layout whose south agents
 * panel can be shown or hidden. Row clicks are filtered by isClickable, routed by type through a
 * row visitor in onClick to popup menus, and the menus and dialogs call back into this view, which
 * forwards each action to the Presenter. setPresenter must run before any user action, and start()
 * must run before stop() or setAgentsVisible, because start() creates the button-bar buttons those
 * methods use.
 */
package com.zaldarex.server.vie.client.view.dashboard;

import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.NativeEvent;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.cellview.client.Header;
import com.google.gwt.user.cellview.client.TextHeader;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.PopupPanel;
import com.google.gwt.user.client.ui.ResizeComposite;
import com.google.gwt.user.client.ui.SimplePanel;
import com.google.gwt.user.client.ui.SplitLayoutPanel;
import com.google.gwt.user.client.ui.ToggleButton;
import com.google.gwt.user.client.ui.Widget;
import com.google.gwt.view.client.AbstractDataProvider;
import com.zaldarex.server.container.client.Client;
import com.zaldarex.server.container.client.commands.CommandColumn;
import com.zaldarex.server.container.client.view.IMainWindow;
import com.zaldarex.server.container.client.view.dialog.ProgressDialog;
import com.zaldarex.server.container.client.widget.celltable.AlternateStyledColumnsDataGrid;
import com.zaldarex.server.container.client.widget.celltable.ClickableCellListener;
import com.zaldarex.server.container.shared.tuple.Triple;
import com.zaldarex.server.container.shared.utils.Function;
import com.zaldarex.server.vie.client.VieClient;
import com.zaldarex.server.vie.client.datamodel.AgentInstanceModel;
import com.zaldarex.server.vie.client.datamodel.BehaviourParameter;
import com.zaldarex.server.vie.client.datamodel.ConfigParameter;
import com.zaldarex.server.vie.client.datamodel.InputTagDefinition;
import com.zaldarex.server.vie.client.datamodel.ResponseTime;
import com.zaldarex.server.vie.client.datamodel.StubDefinition;
import com.zaldarex.server.vie.client.datamodel.dashboardrows.DashboardRow;
import com.zaldarex.server.vie.client.datamodel.dashboardrows.DashboardRowVisitor;
import com.zaldarex.server.vie.client.datamodel.dashboardrows.DashboardRowVisitorAdapter;
import com.zaldarex.server.vie.client.datamodel.dashboardrows.DatabaseComponent;
import com.zaldarex.server.vie.client.datamodel.dashboardrows.DatabaseStubInstance;
import com.zaldarex.server.vie.client.datamodel.dashboardrows.DatabasesVirtualComponent;
import com.zaldarex.server.vie.client.datamodel.dashboardrows.StandardComponent;
import com.zaldarex.server.vie.client.datamodel.dashboardrows.StandardOperation;
import com.zaldarex.server.vie.client.datamodel.dashboardrows.StandardOperationStubInstance;
import com.zaldarex.server.vie.client.datamodel.dashboardrows.StubInstance;
import com.zaldarex.server.vie.client.datamodel.dashboardrows.Stubbable;
import com.zaldarex.server.vie.client.datamodel.dashboardrows.commands.StartStubCommand;
import com.zaldarex.server.vie.client.datamodel.dashboardrows.commands.StopStubCommand;
import com.zaldarex.server.vie.client.view.dialog.StartStubDialog;
import com.zaldarex.server.vie.client.view.dialog.StartStubDialogCallback;
import com.zaldarex.server.vie.client.view.dialog.responsetime.ChangeResponseTimeDialog;
import com.zaldarex.server.vie.client.view.dialog.responsetime.ChangeResponseTimeDialogCallback;
import com.zaldarex.server.vie.client.widget.AgentsPanel;
import com.zaldarex.server.vie.client.widget.ComponentMenu;
import com.zaldarex.server.vie.client.widget.ComponentMenuCallback;
import com.zaldarex.server.vie.client.widget.OperationMenu;
import com.zaldarex.server.vie.client.widget.OperationMenuCallback;
import com.zaldarex.server.vie.client.widget.StubMenu;
import com.zaldarex.server.vie.client.widget.StubMenuCallback;
import com.zaldarex.server.vie.client.widget.configtable.ConfigRow;

import java.util.List;
import java.util.Map;
import java.util.Set;

public class VieView extends ResizeComposite implements IVieView,
		Function<Integer, String>, StartStubDialogCallback,
		ActionColumnListener<Stubbable>, StubMenuCallback,
		ChangeResponseTimeDialogCallback, ComponentMenuCallback,
		StartStubCommand.StartStubCommandCallback, OperationMenuCallback, ClickableCellListener<DashboardRow> {

	/**
	 * Column indices follow the order of the addColumn calls in the constructor. Indices 0 to 3
	 * are the name, satisfied-by, action and start-stub columns, and indices 4 to 6 are the metric
	 * columns; apply uses these constants to choose cell styles.
	 */
	private static final int FIRST_METRIC_COLUMN_INDEX = 4;
	private static final int ACTION_COLUMN_INDEX = 3;
	private static final int METRIC_COLUMN_COUNT = 3;
	private static final int COLUMN_COUNT = 7;
	private static final Binder binder = GWT.create(Binder.class);

	@UiField(provided = true)
	AlternateStyledColumnsDataGrid<DashboardRow> dashboardTable;
	@UiField
	SimplePanel southPanel;
	@UiField(provided = true)
	SplitLayoutPanel dockLayoutPanel;
	@UiField
	AgentsPanel agentPanel;

	/**
	 * The host window's button bar receives the buttons added in start() and removed in stop().
	 */
	private final IMainWindow mainWindow;
	private ToggleButton showAgentsButton;
	private Button stopAllStubsButton;
	private Presenter presenter;

	/**
	 * This field holds the single open progress dialog, or null when none is shown.
	 */
	private ProgressDialog progressDialog;

	interface Binder extends UiBinder<Widget, VieView> {
	}

	public VieView(final IMainWindow mainWindow) {
		this.mainWindow = mainWindow;
		// Both fields marked provided=true must be built before createAndBindUi, because the
		// binder uses these instances instead of creating its own. The grid receives this view,
		// whose apply method maps a column index to cell CSS class names.
		dashboardTable = new AlternateStyledColumnsDataGrid<DashboardRow>(this);
		dockLayoutPanel = new SplitLayoutPanel() {
			@Override
			public void onResize() {
				// After a resize, including when the user drags the splitter, the toggle button is
				// synced with whether the south panel still has height. The null checks cover
				// resizes that happen before binding or before start() creates the button.
				super.onResize();
				// Ensure the toggle button state is correct
				if ((showAgentsButton != null) && (southPanel != null)) {
					showAgentsButton.setDown(southPanel.getOffsetHeight() > 0);
				}
			}
		};
		initWidget(binder.createAndBindUi(this));
		final NameColumn nameColumn = new NameColumn(this);
		final SatisfiedByColumn satisfiedByColumn = new SatisfiedByColumn(this);
		final ActionColumn actionColumn = new ActionColumn(this);
		final CommandColumn<DashboardRow> startStubColumn = new CommandColumn<DashboardRow>(new StartStubCommand(this));

		final MetricColumn handledColumn = new MetricColumn(
		    KnownMetricTypes.HANDLED_COUNT);
		final MetricColumn handledSinceResetColumn = new MetricColumn(
		    KnownMetricTypes.HANDLED_SINCE_RESET);
		final MetricColumn statusColumn = new MetricColumn(
		    KnownMetricTypes.STATUS);

		// One header instance is shared by the satisfied-by, action and start-stub columns, so
		// they appear under a single "Satisfied by" caption.
		final Header<String> satisfiedBy = new TextHeader("Satisfied by");

		dashboardTable.addColumn(nameColumn, "Name");
		dashboardTable.addColumn(satisfiedByColumn, satisfiedBy);
		dashboardTable.addColumn(actionColumn, satisfiedBy);
		dashboardTable.addColumn(startStubColumn, satisfiedBy);
		dashboardTable.addColumn(handledColumn, "Handled");
		dashboardTable.addColumn(handledSinceResetColumn, "Since reset");
		dashboardTable.addColumn(statusColumn, "Status");

		dashboardTable.setColumnWidth(nameColumn, "20%");
		dashboardTable.setColumnWidth(actionColumn, "19px");
		dashboardTable.setColumnWidth(startStubColumn, "25px");
		dashboardTable.setColumnWidth(handledColumn, "10%");
		dashboardTable.setColumnWidth(handledSinceResetColumn, "10%");
		dashboardTable.setColumnWidth(statusColumn, "10%");

		// The agents panel cannot be dragged below 200 px, but setting its size to 0 starts it
		// hidden; setAgentsVisible toggles between these two sizes.
		dockLayoutPanel.setWidgetMinSize(southPanel, 200);
		dockLayoutPanel.setWidgetSize(southPanel, 0.0);
	}

	@Override
	public void setPresenter(final Presenter presenter) {
		this.presenter = presenter;
	}

	@Override
	public void setDataProvider(final AbstractDataProvider<DashboardRow> dataProvider) {
		// Registering the grid as a display lets the provider push row updates straight into the
		// table.
		dataProvider.addDataDisplay(dashboardTable);
	}

	@Override
	public void start() {
		// The buttons are created here and not in the constructor, so they appear on the shared
		// button bar only while this view is active.
		stopAllStubsButton = mainWindow.getButtonBar().addButton("Stop All Stubs", new ClickHandler() {
			@Override
			public void onClick(final ClickEvent event) {
				presenter.stopAllStubs();
			}
		});
		showAgentsButton = mainWindow.getButtonBar().addToggleButton("Show Agents", new ClickHandler() {
			@Override
			public void onClick(final ClickEvent event) {
				// By the time the handler runs the toggle has already flipped, so isDown() is the
				// state the user asked for.
				presenter.showAgentsClicked(showAgentsButton.isDown());
			}
		});
	}

	@Override
	public void stop() {
		// Both buttons must have been created by start(); otherwise null references are passed to
		// removeButton.
		mainWindow.getButtonBar().removeButton(showAgentsButton);
		mainWindow.getButtonBar().removeButton(stopAllStubsButton);
	}

	@Override
	public String apply(final Integer input) {
		if (input == null) {
			return "";
		}

		final boolean isMetricCol = input >= FIRST_METRIC_COLUMN_INDEX;
		final boolean isLastStarndardCol = input == ACTION_COLUMN_INDEX;
		final boolean isLastCol = input == COLUMN_COUNT - 1;

		String className;

		if ((!isLastStarndardCol && !isMetricCol) || isLastCol) {
			className = Client.getResources().customDataGridResources().dataGridStyle().dataGridStandardCell();
		} else {
			className = Client.getResources().customDataGridResources().dataGridStyle().dataGridAlternateCell();
			if (isMetricCol) {
				className += (" " + VieClient.getResources().style().numericMetricColumn());
			}
		}

		if (input == ACTION_COLUMN_INDEX) {
			className += " " + VieClient.getResources().style().actionColumn();
		}

		return className;
	}

	@Override
	public void setAgentsVisible(final boolean visible) {
		// The button state is set directly so it matches a change that the presenter started, not
		// the user.
		showAgentsButton.setDown(visible);

		if (visible) {
			// 200 px matches the minimum size set in the constructor, so showing the panel opens
			// it at its smallest allowed height.
			dockLayoutPanel.setWidgetSize(southPanel, 200);
		} else {
			dockLayoutPanel.setWidgetSize(southPanel, 0.0);
		}
	}

	@Override
	public void showAgents(final List<AgentInstanceModel> viewModels) {
		// Calls that arrive before a presenter is set are ignored, because the panel needs the
		// presenter's domain and environment. The panel is cleared before it is filled, so
		// repeated calls replace the list instead of appending to it.
		if (presenter != null) {
			agentPanel.clear();
			agentPanel.setAgents(viewModels, new StopStubCommand.StopStubCallback() {
				@Override
				public void stopStub(final StubInstance stub) {
					presenter.stopStub(stub);
				}
			}, presenter.getDomain(), presenter.getEnvironment());
		}
	}

	@Override
	public void startStubClicked(final Stubbable stubbable) {
		presenter.startStubClicked(stubbable);
	}

	@Override
	public boolean canRunDatabaseStub(final DatabaseComponent component) {
		return presenter.canRunDatabaseStub(component);
	}

	@Override
	public void showStartStubsDialog(
			final Stubbable row,
			final Set<StubDefinition> stubs,
			final List<AgentInstanceModel> agents,
			final Map<String, AgentInstanceModel> agentInfoSuggestions) {
		// The dialog gets this view as its callback, so a confirmed dialog returns through
		// startStubs below.
		new StartStubDialog(row, stubs, agents, agentInfoSuggestions, this).center();
	}

	@Override
	public void startStubs(
			final StubDefinition stub,
			final Set<AgentInstanceModel> agents,
			final Map<InputTagDefinition, String> inputTags,
			final List<Triple<String, BehaviourParameter, String>> behaviours,
			final ResponseTime responseTime,
			final String group,
			final ConfigRow<ConfigParameter> logLevel) {
		presenter.startStubs(stub, agents, inputTags, behaviours, responseTime, group, logLevel);
	}

	@Override
	public void onClick(final DashboardRow value, final NativeEvent event) {

		// Each row type opens its own popup menu. Database components and the virtual databases
		// row open nothing, which matches isClickable returning false for them; database stub
		// instances share the stub menu with operation stubs.
		value.accept(new DashboardRowVisitor<Void>() {

			@Override
			public Void visit(final StandardComponent component) {
				componentMenuDropDownClicked(component, event);
				return null;
			}

			@Override
			public Void visit(final StandardOperation operation) {
				operationMenuDropDownClicked(operation, event);
				return null;
			}

			@Override
			public Void visit(final StandardOperationStubInstance stub) {
				stubMenuDropDownClicked(stub, event);
				return null;
			}

			@Override
			public Void visit(final DatabasesVirtualComponent component) {
				return null;
			}

			@Override
			public Void visit(final DatabaseComponent component) {
				return null;
			}

			@Override
			public Void visit(final DatabaseStubInstance stub) {
				stubMenuDropDownClicked(stub, event);
				return null;
			}
		});

	}

	@Override
	public boolean isClickable(final DashboardRow value) {

		// A null row is treated as not clickable before any visitor runs.
		if (value == null) {
			return false;
		}

		return value.accept(new DashboardRowVisitor<Boolean>() {

			@Override
			public Boolean visit(final StandardComponent component) {
				return true;
			}

			@Override
			public Boolean visit(final StandardOperation operation) {
				return true;
			}

			@Override
			public Boolean visit(final StandardOperationStubInstance stub) {
				return true;
			}

			@Override
			public Boolean visit(final DatabasesVirtualComponent component) {
				return false;
			}

			@Override
			public Boolean visit(final DatabaseComponent component) {
				return false;
			}

			@Override
			public Boolean visit(final DatabaseStubInstance stub) {
				return true;
			}
		});
	}

	@Override
	public void componentMenuDropDownClicked(
			final StandardComponent component,
			final NativeEvent event) {
		final ComponentMenu menu = new ComponentMenu(this, component);
		// Each click creates a fresh menu; the menu reports the chosen action back through the
		// ComponentMenuCallback methods of this view.
		positionMenu(event, menu);
	}

	@Override
	public void operationMenuDropDownClicked(
			final StandardOperation operation,
			final NativeEvent event) {
		final OperationMenu menu = new OperationMenu(this, operation);
		positionMenu(event, menu);
	}

	@Override
	public void stubMenuDropDownClicked(
			final StubInstance stub,
			final NativeEvent event) {
		final StubMenu stubMenu = new StubMenu(this, stub);
		positionMenu(event, stubMenu);
	}

	/**
	 * The menu opens 5 px right of and below the click point, in client coordinates. A click at
	 * (100, 40) places the popup at (105, 45). The popup's measured width and height are not used.
	 */
	private void positionMenu(final NativeEvent event, final PopupPanel menu) {

		final int left = (event.getClientX() + 5);
		final int top = (event.getClientY() + 5);
		menu.setPopupPositionAndShow(new PopupPanel.PositionCallback() {
			@Override
			public void setPosition(final int offsetWidth, final int offsetHeight) {
				menu.setPopupPosition(left, top);
			}
		});
	}

	@Override
	public void stopStub(final StubInstance target) {
		presenter.stopStub(target);
	}

	@Override
	public void changeResponseTime(final StubInstance target) {
		// This overload only opens the dialog; the dialog's confirmation comes back through the
		// two-argument changeResponseTime.
		new ChangeResponseTimeDialog(target, this).center();
	}

	@Override
	public void resetMetrics(final StubInstance target) {
		presenter.resetMetrics(target);
	}

	@Override
	public void changeResponseTime(
			final StubInstance stub,
			final ResponseTime responseTime) {
		presenter.changeResponseTime(stub, responseTime);
	}

	@Override
	public void viewLog(final StandardComponent component) {
		presenter.viewLog(component);
	}

	@Override
	public void stopAllStubs(final Stubbable target) {
		// Only standard components and operations forward to the presenter; other row types fall
		// through to the defaults of DashboardRowVisitorAdapter.
		final DashboardRowVisitor<Void> visitor = new DashboardRowVisitorAdapter<Void>() {
			@Override
			public Void visit(final StandardComponent component) {
				presenter.stopAllStubs(component);
				return null;
			}

			@Override
			public Void visit(final StandardOperation operation) {
				presenter.stopAllStubs(operation);
				return null;
			}
		};

		target.accept(visitor);
	}

	@Override
	public void showProgressDialog(final String message) {
		// At most one progress dialog exists at a time. A second call while one is open is ignored
		// and keeps the first message.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(message);
			progressDialog.center();
		}
	}

	@Override
	public void hideProgressDialog() {
		if (progressDialog != null) {
			progressDialog.hide();
			// Clearing the reference lets the next showProgressDialog build a new dialog with its
			// own message.
			progressDialog = null;
		}
	}
}
