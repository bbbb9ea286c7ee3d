/*
 * Shows a grid of dashboard rows (components, operations, stub instances, databases and
 * scenarios), with an agents panel below it and a lock banner above it, and turns user actions
 * into calls on a Presenter. setPresenter and setDataProvider wire the view. The data provider
 * fills the grid and reports environment changes through environmentChanged, which keeps the lock
 * banner, lock button and stop-all command up to date. start() adds buttons to the main window's
 * button bar and stop() removes them; start needs the presenter already set, because its handlers
 * call it. Row clicks go through a row visitor to popup menus placed near the pointer, and menu,
 * dialog and command callbacks mostly forward to the presenter.
 */
package com.zaldarex.server.vie.client.view.dashboard;

import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.NativeEvent;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.logical.shared.CloseEvent;
import com.google.gwt.event.logical.shared.CloseHandler;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.uibinder.client.UiHandler;
import com.google.gwt.user.cellview.client.Header;
import com.google.gwt.user.cellview.client.TextHeader;
import com.google.gwt.user.client.ui.HTMLPanel;
import com.google.gwt.user.client.ui.HeaderPanel;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.InlineLabel;
import com.google.gwt.user.client.ui.MenuBar;
import com.google.gwt.user.client.ui.PopupPanel;
import com.google.gwt.user.client.ui.ResizeComposite;
import com.google.gwt.user.client.ui.SimplePanel;
import com.google.gwt.user.client.ui.SplitLayoutPanel;
import com.google.gwt.user.client.ui.ToggleButton;
import com.google.gwt.user.client.ui.Widget;
import com.zaldarex.server.container.client.Client;
import com.zaldarex.server.container.client.DateFormatter;
import com.zaldarex.server.container.client.commands.CommandColumn;
import com.zaldarex.server.container.client.view.IMainWindow;
import com.zaldarex.server.container.client.view.dialog.AlertDialog;
import com.zaldarex.server.container.client.view.dialog.ConfirmDialog;
import com.zaldarex.server.container.client.view.dialog.ProgressDialog;
import com.zaldarex.server.container.client.widget.CommandImageButton;
import com.zaldarex.server.container.client.widget.celltable.AlternateStyledColumnsDataGrid;
import com.zaldarex.server.container.client.widget.celltable.ClickableCellListener;
import com.zaldarex.server.container.shared.datamodel.DomainDetails;
import com.zaldarex.server.container.shared.datamodel.EnvironmentDetails;
import com.zaldarex.server.container.shared.datamodel.EnvironmentLock;
import com.zaldarex.server.container.shared.datamodel.EnvironmentLockDetails;
import com.zaldarex.server.container.shared.datamodel.EnvironmentUnlockRequest;
import com.zaldarex.server.container.shared.datamodel.User;
import com.zaldarex.server.container.shared.tuple.Triple;
import com.zaldarex.server.container.shared.utils.Function;
import com.zaldarex.server.vie.client.Resources;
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
import com.zaldarex.server.vie.client.datamodel.dashboardrows.Scenario;
import com.zaldarex.server.vie.client.datamodel.dashboardrows.ScenariosVirtualComponent;
import com.zaldarex.server.vie.client.datamodel.dashboardrows.StandardComponent;
import com.zaldarex.server.vie.client.datamodel.dashboardrows.StandardOperation;
import com.zaldarex.server.vie.client.datamodel.dashboardrows.StandardOperationStubInstance;
import com.zaldarex.server.vie.client.datamodel.dashboardrows.StubInstance;
import com.zaldarex.server.vie.client.datamodel.dashboardrows.Stubbable;
import com.zaldarex.server.vie.client.datamodel.dashboardrows.commands.AbstractDashboardRowCommand;
import com.zaldarex.server.vie.client.datamodel.dashboardrows.commands.ManageScenariosCommand;
import com.zaldarex.server.vie.client.datamodel.dashboardrows.commands.SaveNewScenarioCommand;
import com.zaldarex.server.vie.client.datamodel.dashboardrows.commands.StartScenarioCommand;
import com.zaldarex.server.vie.client.datamodel.dashboardrows.commands.StartStubCommand;
import com.zaldarex.server.vie.client.datamodel.dashboardrows.commands.StopAllStubsCommand;
import com.zaldarex.server.vie.client.datamodel.dashboardrows.commands.StopScenariosCommand;
import com.zaldarex.server.vie.client.datamodel.dashboardrows.commands.StopStubCommand;
import com.zaldarex.server.vie.client.presenter.DashboardDataProvider;
import com.zaldarex.server.vie.client.view.dialog.EnvironmentLockInfoDialog;
import com.zaldarex.server.vie.client.view.dialog.LockEnvironmentDialog;
import com.zaldarex.server.vie.client.view.dialog.ManageScenariosDialog;
import com.zaldarex.server.vie.client.view.dialog.RequestingEnvironmentUnlockStatusDialog;
import com.zaldarex.server.vie.client.view.dialog.StartScenarioDialog;
import com.zaldarex.server.vie.client.view.dialog.StartStubDialog;
import com.zaldarex.server.vie.client.view.dialog.StartStubDialogCallback;
import com.zaldarex.server.vie.client.view.dialog.responsetime.ChangeResponseTimeDialog;
import com.zaldarex.server.vie.client.view.dialog.responsetime.ChangeResponseTimeDialogCallback;
import com.zaldarex.server.vie.client.widget.AbstractDashboardRowMenu;
import com.zaldarex.server.vie.client.widget.AgentsPanel;
import com.zaldarex.server.vie.client.widget.ComponentMenu;
import com.zaldarex.server.vie.client.widget.ComponentMenuCallback;
import com.zaldarex.server.vie.client.widget.OperationMenu;
import com.zaldarex.server.vie.client.widget.OperationMenuCallback;
import com.zaldarex.server.vie.client.widget.ScenarioMenu;
import com.zaldarex.server.vie.client.widget.StubMenu;
import com.zaldarex.server.vie.client.widget.StubMenuCallback;
import com.zaldarex.server.vie.client.widget.configtable.ConfigRow;
import com.zaldarex.server.vie.shared.datamodel.ScenarioReference;
import com.zaldarex.server.vie.shared.datamodel.WireEvent;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Implements many callback interfaces so that menus, dialogs, commands, the grid and the data
 * provider can all call back into this one view, which then forwards to the presenter.
 */
public class VieView extends ResizeComposite implements IVieView, Function<Integer, String>, StartStubDialogCallback,
        ActionColumnListener<Stubbable>, StubMenuCallback, ChangeResponseTimeDialogCallback, ComponentMenuCallback,
        StartStubCommand.StartStubCommandCallback, OperationMenuCallback, ClickableCellListener<DashboardRow>,
        DashboardDataProvider.EnvironmentChangeListener {
    /**
     * Index from which apply treats columns as metric columns; the handled column, added fifth in
     * the constructor, sits at index 4.
     */
    private static final int FIRST_METRIC_COLUMN_INDEX = 4;
    /**
     * Column index that apply gives both the alternate-cell class and the action-column class.
     */
    private static final int ACTION_COLUMN_INDEX = 3;
    private static final int METRIC_COLUMN_COUNT = 3;
    /**
     * Seven columns in all, so the last index is 6; apply compares against COLUMN_COUNT - 1 to
     * give that last column the standard style.
     */
    private static final int COLUMN_COUNT = 4 + METRIC_COLUMN_COUNT;

    private static final Binder binder = GWT.create(Binder.class);
    private static final Resources vieResources = GWT.create(Resources.class);

    /**
     * Marked provided, so the constructor must assign it before createAndBindUi; the binder then
     * uses this instance rather than making its own.
     */
    @UiField(provided = true)
    AlternateStyledColumnsDataGrid<DashboardRow> dashboardTable;
    @UiField SimplePanel southPanel;
    /**
     * Also provided: the constructor supplies a subclass whose onResize keeps the agents toggle in
     * step with the south panel's height.
     */
    @UiField(provided = true)
    SplitLayoutPanel dockLayoutPanel;
    @UiField
    AgentsPanel agentPanel;
    @UiField HTMLPanel environmentLockedBanner;
    @UiField InlineLabel environmentLockedUserLabel;
    @UiField InlineLabel environmentLockedEndLabel;
    @UiField HeaderPanel headerPanel;
    @UiField HTMLPanel expectedDurationTextContainer;
    @UiField Image moreInfoButton;
    @UiField Image unlockBannerButton;
    @UiField HTMLPanel environmentLockedUserContainer;

    private final IMainWindow mainWindow;

    /**
     * Created in start() and null before that, which is why onResize checks it before use.
     */
    private ToggleButton showAgentsButton;

    /**
     * The stop-all button and its command are both created in start(); environmentChanged pushes
     * each new environment into the command and refreshes the button.
     */
    private CommandImageButton<Void> stopAllStubsButton;
    private StopAllStubsCommand stopAllStubsCommand;
    private Presenter presenter;
    /**
     * Non-null only while a progress dialog is showing; showProgressDialog and hideProgressDialog
     * use it to keep at most one open.
     */
    private ProgressDialog progressDialog;
    private Image lockEnvironmentButton;
    private final DateFormatter dateFormatter;
    /**
     * domain and environment hold the last values passed to environmentChanged and stay null until
     * the first call; the lock button, menus and dialogs read them.
     */
    private DomainDetails domain;
    private EnvironmentDetails environment;
    /**
     * Set only while an unlock-request status dialog is open; replies from the presenter are
     * dropped while it is null.
     */
    private RequestingEnvironmentUnlockStatusDialog unlockStatusDialog;
    private Image scenariosButton;
    /**
     * Created on first use and then reused, getting new scenario details on each later showing.
     */
    private ManageScenariosDialog manageScenariosDialog;
    /**
     * Last list given to setRunningScenarios; each new ScenariosMenu reads it when built, so it is
     * null if the menu opens before the first call.
     */
    private List<ScenarioReference> runningScenarios;
    private DashboardDataProvider dataProvider;

    interface Binder extends UiBinder<Widget, VieView> {}

    /**
     * Order matters here: the provided grid and split panel must exist before createAndBindUi, and
     * the columns and south panel sizing can only be set after binding has filled the template
     * fields.
     */
    public VieView(IMainWindow mainWindow, DateFormatter dateFormatter) {
        this.mainWindow = mainWindow;
        this.dateFormatter = dateFormatter;
        // The grid is handed this view, which implements both Function<Integer, String> (apply)
        // and ClickableCellListener<DashboardRow> (onClick and isClickable).
        dashboardTable = new AlternateStyledColumnsDataGrid<>(this);
        dockLayoutPanel = new SplitLayoutPanel() {
            @Override
            public void onResize() {
                super.onResize();
                // onResize can run before start() creates the toggle or before binding fills
                // southPanel, hence the null checks; any splitter drag that leaves the south panel
                // with height marks the toggle down, and collapsing it to 0 pixels releases it.
                if (showAgentsButton != null && southPanel != null) {
                    showAgentsButton.setDown(southPanel.getOffsetHeight() > 0);
                }
            }
        };

        initWidget(binder.createAndBindUi(this));

        NameColumn nameColumn = new NameColumn(this);
        SatisfiedByColumn satisfiedByColumn = new SatisfiedByColumn(this);
        ActionColumn actionColumn = new ActionColumn(this);
        CommandColumn<DashboardRow> startStubColumn = new StartStubColumn(this);
        MetricColumn handledColumn = new MetricColumn(KnownMetricTypes.HANDLED_COUNT);
        MetricColumn handledSinceResetColumn = new MetricColumn(KnownMetricTypes.HANDLED_SINCE_RESET);
        MetricColumn statusColumn = new MetricColumn(KnownMetricTypes.STATUS);

        Header<String> satisfiedBy = new TextHeader("Satisfied by");

        dashboardTable.addColumn(nameColumn, "Name");
        // The satisfied-by, action and start-stub columns are all given this one header object.
        dashboardTable.addColumn(satisfiedByColumn, satisfiedBy);
        dashboardTable.addColumn(actionColumn, satisfiedBy);
        dashboardTable.addColumn(startStubColumn, satisfiedBy);
        dashboardTable.addColumn(handledColumn, "Handled");
        dashboardTable.addColumn(handledSinceResetColumn, "Since reset");
        dashboardTable.addColumn(statusColumn, "Status");

        // Only the name, action, start-stub and metric columns get widths; the satisfied-by column
        // has none set here.
        dashboardTable.setColumnWidth(nameColumn, "20%");
        dashboardTable.setColumnWidth(actionColumn, "19px");
        dashboardTable.setColumnWidth(startStubColumn, "25px");

        dashboardTable.setColumnWidth(handledColumn, "10%");
        dashboardTable.setColumnWidth(handledSinceResetColumn, "10%");
        dashboardTable.setColumnWidth(statusColumn, "10%");
        // The agents panel starts collapsed at 0 pixels; the 200-pixel minimum applies to splitter
        // drags, and setAgentsVisible switches between 200 and 0.
        dockLayoutPanel.setWidgetMinSize(southPanel, 200);
        dockLayoutPanel.setWidgetSize(southPanel, 0);
    }

    @Override
    public void setPresenter(VieView.Presenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Registers this view for environment changes and the grid as a display, so the provider
     * drives both the rows and environmentChanged.
     */
    @Override
    public void setDataProvider(DashboardDataProvider dataProvider) {
        this.dataProvider = dataProvider;
        dataProvider.addEnvironmentChangeListener(this);
        dataProvider.addDataDisplay(dashboardTable);
    }

    /**
     * Needs setPresenter first, because the button handlers call the presenter. stop() removes
     * every button from the main window's bar, so each start() builds them again.
     */
    @Override
    public void start() {
        lockEnvironmentButton = mainWindow.getButtonBar().addImageButton(vieResources.lockIcon(), new ClickHandler() {
            public void onClick(ClickEvent event) {
                // Clicks before any environment has arrived are ignored.
                if (VieView.this.environment == null) {
                    return;
                }
                // A locked environment goes through unlockEnvironment, which chooses between
                // direct unlock, confirmation and an unlock request; an unlocked one opens the
                // lock dialog.
                if (VieView.this.environment.lock != null) {
                    unlockEnvironment();
                } else {
                    final LockEnvironmentDialog dialog = new LockEnvironmentDialog(domain, environment);
                    dialog.addCloseHandler(new CloseHandler<PopupPanel>() {
                        @Override
                        public void onClose(CloseEvent<PopupPanel> event) {
                            // Only a dialog closed without cancelling sends the new lock details
                            // to the presenter.
                            if (!dialog.isCancelled()) {
                                presenter.lockEnvironment(dialog.getNewLockDetails());
                            }
                        }
                    });
                    dialog.center();
                }
            }
        });
        scenariosButton = mainWindow.getButtonBar().addImageButton(Client.getResources().scenarioDropDown(),
                new ScenariosMenuClickHandler());
        // Built with the current environment, which is null if none has arrived yet;
        // environmentChanged updates it later. Its callback ignores the target and calls the
        // no-argument presenter.stopAllStubs.
        stopAllStubsCommand = new StopAllStubsCommand(environment, new StopAllStubsCommand.StopAllStubsCallback() {
            @Override
            public void stopAllStubs(Stubbable target) {
                presenter.stopAllStubs();
            }
        });

        stopAllStubsButton = mainWindow.getButtonBar().addButton(stopAllStubsCommand, null);
        showAgentsButton = mainWindow.getButtonBar().addToggleButton("Show Agents", new ClickHandler() {
            public void onClick(ClickEvent event) {
                // Reports the toggle's new state to the presenter; the south panel itself is
                // resized only through setAgentsVisible.
                presenter.showAgentsClicked(showAgentsButton.isDown());
            }
        });
        // The buttons did not exist when earlier environment updates arrived, so
        // environmentChanged is replayed to give the new lock button its icon, title and
        // visibility and to pass the environment to the stop-all command.
        if (domain != null && environment != null) {
            environmentChanged(domain, environment);
        }
    }

    @Override
    public void stop() {
        // Fields such as lockEnvironmentButton and stopAllStubsButton still refer to the removed
        // buttons until the next start() replaces them.
        mainWindow.getButtonBar().removeAllButtons();
    }

    /**
     * Maps a column index to CSS class names. From index 3 on, columns get the alternate-cell
     * style, except the last one, which falls back to the standard style. Metric columns also get
     * the numeric class. A null index gives an empty string.
     */
    @Override
    public String apply(Integer input) {
        if (input == null) {
            return "";
        }
        boolean isMetricCol = input >= FIRST_METRIC_COLUMN_INDEX;
        boolean isLastStarndardCol = input == ACTION_COLUMN_INDEX;
        boolean isLastCol = input == COLUMN_COUNT - 1;

        String className;
        // Traces: 4 gives alternate plus numeric; 3 gives alternate only, before the action class
        // is added below; 6 is the last column and gets only the standard style, without the
        // numeric class, although it is a metric column; 0 gives standard.
        if ((isLastStarndardCol || isMetricCol) && !isLastCol) {
            className = Client.getResources().customDataGridResources().dataGridStyle().dataGridAlternateCell();

            if (isMetricCol) {
                className += " " + VieClient.getResources().style().numericMetricColumn();
            }
        } else {
            className = Client.getResources().customDataGridResources().dataGridStyle().dataGridStandardCell();
        }

        // This check is separate from the branch above, so index 3 ends with both the
        // alternate-cell and the action-column classes.
        if (input == ACTION_COLUMN_INDEX) {
            className += " " + VieClient.getResources().style().actionColumn();
        }
        return className;
    }

    /**
     * Needs start() to have run, since showAgentsButton is created there; 200 pixels matches the
     * minimum size set in the constructor.
     */
    @Override
    public void setAgentsVisible(boolean visible) {
        showAgentsButton.setDown(visible);
        if (visible) {
            dockLayoutPanel.setWidgetSize(southPanel, 200);
        } else {
            dockLayoutPanel.setWidgetSize(southPanel, 0);
        }
    }

    @Override
    public void showAgents(List<AgentInstanceModel> viewModels) {
        // Nothing is shown until a presenter is set, because the stop callback, the domain and the
        // environment all come from it.
        if (presenter != null) {
            // The panel is emptied before the new list goes in, and each agent's stop action
            // routes to presenter.stopStub.
            agentPanel.clear();
            agentPanel.setAgents(viewModels, new StopStubCommand.StopStubCallback() {
                @Override
                public void stopStub(StubInstance stub) {
                    presenter.stopStub(stub);
                }
            }, presenter.getDomain(), presenter.getEnvironment());
        }
    }

    @Override
    public void startStubClicked(Stubbable stubbable) {
        presenter.startStubClicked(stubbable);
    }

    @Override
    public boolean canRunDatabaseStub(DatabaseComponent component) {
        return presenter.canRunDatabaseStub(component);
    }

    /**
     * The dialog calls back into startStubs on this view, which hands every chosen setting to the
     * presenter unchanged.
     */
    @Override
    public void showStartStubsDialog(Stubbable row, Set<StubDefinition> stubs, List<AgentInstanceModel> agents,
            Map<String, AgentInstanceModel> agentSuggestions, Map<String, List<WireEvent>> events) {
        new StartStubDialog(row, stubs, agents, agentSuggestions, this, events).center();
    }

    @Override
    public void startStubs(StubDefinition stub, Set<AgentInstanceModel> agents, Set<String> agentTags,
            Map<InputTagDefinition, String> inputTags,
            List<Triple<String, BehaviourParameter, String>> behaviourParameterValues, ResponseTime responseTime,
            String group, ConfigRow<ConfigParameter> logLevel, List<WireEvent> events) {
        presenter.startStubs(stub, agents, agentTags, inputTags, behaviourParameterValues, responseTime, group,
                logLevel, events);
    }

    /**
     * Dispatches by row type to the matching popup menu at the pointer; database and
     * databases-virtual rows do nothing, in line with isClickable returning false for them.
     */
    @Override
    public void onClick(final DashboardRow value, final NativeEvent event) {
        value.accept(new DashboardRowVisitorAdapter<Void>() {

            @Override
            public Void visit(StandardComponent component) {
                componentMenuDropDownClicked(component, event);
                return null;
            }

            @Override
            public Void visit(StandardOperation operation) {
                operationMenuDropDownClicked(operation, event);
                return null;
            }

            @Override
            public Void visit(StandardOperationStubInstance stub) {
                stubMenuDropDownClicked(stub, event);
                return null;
            }

            @Override
            public Void visit(DatabasesVirtualComponent component) {
                return null;
            }

            @Override
            public Void visit(DatabaseComponent component) {
                return null;
            }

            @Override
            public Void visit(DatabaseStubInstance stub) {
                stubMenuDropDownClicked(stub, event);
                return null;
            }

            @Override
            public Void visit(Scenario scenario) {
                scenarioMenuDropDownClicked(scenario, event);

                return null;
            }

            @Override
            public Void visit(ScenariosVirtualComponent component) {
                scenarioMenuDropDownClicked(component, event);

                return null;
            }

        });
    }

    /**
     * Null rows are never clickable. This uses the full visitor interface instead of the adapter,
     * so every row type gives an explicit answer; only the two database component types answer
     * false.
     */
    @Override
    public boolean isClickable(final DashboardRow value) {
        if (value == null) {
            return false;
        }
        return value.accept(new DashboardRowVisitor<Boolean>() {
            @Override
            public Boolean visit(StandardComponent component) {
                return Boolean.TRUE;
            }

            @Override
            public Boolean visit(StandardOperation operation) {
                return Boolean.TRUE;
            }

            @Override
            public Boolean visit(StandardOperationStubInstance stub) {
                return Boolean.TRUE;
            }

            @Override
            public Boolean visit(DatabasesVirtualComponent component) {
                return Boolean.FALSE;
            }

            @Override
            public Boolean visit(DatabaseComponent component) {
                return Boolean.FALSE;
            }

            @Override
            public Boolean visit(DatabaseStubInstance stub) {
                return Boolean.TRUE;
            }

            @Override
            public Boolean visit(Scenario scenario) {
                return Boolean.TRUE;
            }

            @Override
            public Boolean visit(ScenariosVirtualComponent component) {
                return Boolean.TRUE;
            }
        });
    }

    /**
     * Each click builds a new menu, so it reflects the row as it is at that moment; the menu calls
     * back through this view's callback interfaces.
     */
    @Override
    public void componentMenuDropDownClicked(StandardComponent component, NativeEvent event) {
        ComponentMenu menu = new ComponentMenu(this, component);
        positionMenu(event, menu);
    }

    @Override
    public void operationMenuDropDownClicked(StandardOperation operation, NativeEvent event) {
        OperationMenu menu = new OperationMenu(this, operation);
        positionMenu(event, menu);
    }

    @Override
    public void stubMenuDropDownClicked(StubInstance stub, NativeEvent event) {
        StubMenu stubMenu = new StubMenu(this, stub);
        positionMenu(event, stubMenu);
    }

    /**
     * The presenter is passed for two separate callback parameters, along with the data provider
     * and the current environment.
     */
    @Override
    public void scenarioMenuDropDownClicked(Scenario value, NativeEvent event) {
        ScenarioMenu menu = new ScenarioMenu(presenter, presenter, value.getScenarioReference(), dataProvider,
                environment);
        positionMenu(event, menu);
    }

    /**
     * Uses the same scenarios menu as the toolbar button, but placed at the pointer instead of
     * under the button.
     */
    @Override
    public void scenarioMenuDropDownClicked(ScenariosVirtualComponent value, NativeEvent event) {
        ScenariosMenu menu = new ScenariosMenu();
        positionMenu(event, menu);
    }

    /**
     * Places the popup 5 pixels right of and below the pointer's client coordinates and ignores
     * its measured size; a click at (300, 120) puts the menu's top-left corner at (305, 125).
     */
    private void positionMenu(NativeEvent event, final PopupPanel menu) {
        final int left = event.getClientX() + 5;
        final int top = event.getClientY() + 5;
        menu.setPopupPositionAndShow(new PopupPanel.PositionCallback() {
            public void setPosition(int offsetWidth, int offsetHeight) {
                menu.setPopupPosition(left, top);
            }
        });
    }

    @Override
    public void stopStub(StubInstance target) {
        presenter.stopStub(target);
    }

    /**
     * Opens the dialog; its result comes back through the two-argument changeResponseTime below,
     * which forwards to the presenter.
     */
    @Override
    public void changeResponseTime(StubInstance target) {
        new ChangeResponseTimeDialog(target, this).center();
    }

    @Override
    public void resetMetrics(StubInstance target) {
        presenter.resetMetrics(target);
    }

    @Override
    public void changeResponseTime(StubInstance stub, ResponseTime responseTime) {
        presenter.changeResponseTime(stub, responseTime);
    }

    @Override
    public void viewLog(StandardComponent component) {
        presenter.viewLog(component);
    }

    /**
     * Only component and operation rows reach the presenter, each through its own typed overload;
     * other Stubbable types fall to the adapter's defaults.
     */
    @Override
    public void stopAllStubs(Stubbable target) {
        DashboardRowVisitor<Void> visitor = new DashboardRowVisitorAdapter<Void>() {
            @Override
            public Void visit(StandardComponent component) {
                presenter.stopAllStubs(component);
                return null;
            }

            @Override
            public Void visit(StandardOperation operation) {
                presenter.stopAllStubs(operation);
                return null;
            }
        };
        target.accept(visitor);
    }

    /**
     * A second call while a dialog is showing is ignored, message included; hideProgressDialog
     * clears the field so the next call creates a fresh dialog.
     */
    @Override
    public void showProgressDialog(String message) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(message);
            progressDialog.center();
        }
    }

    @Override
    public void hideProgressDialog() {
        if (progressDialog != null) {
            progressDialog.hide();
            progressDialog = null;
        }
    }

    /**
     * Ignored when no unlock-request status dialog is open, for example after the user has closed
     * it.
     */
    @Override
    public void unlockRequestHasBeenSubmitted() {
        if (unlockStatusDialog != null) {
            unlockStatusDialog.unlockRequestHasBeenSubmitted();
        }
    }

    @Override
    public void unlockRequestAlreadyExists(EnvironmentUnlockRequest existingRequest) {
        if (unlockStatusDialog != null) {
            unlockStatusDialog.unlockRequestAlreadyExists(existingRequest);
        }
    }

    /**
     * A rejection is reported only when the status dialog is open, the details carry no pending
     * request and the environment is still locked; an actual unlock instead arrives through
     * environmentChanged.
     */
    @Override
    public void updateUnlockRequest(EnvironmentLockDetails lockDetails) {
        if (unlockStatusDialog != null && lockDetails.request == null && lockDetails.environment.lock != null) {
            unlockStatusDialog.unlockRequestRejected();
        }
    }

    /**
     * An empty list shows an explanatory alert in place of an empty chooser.
     */
    @Override
    public void showStartScenarioDialog(List<ScenarioReference> scenarioDetails) {
        if (scenarioDetails.size() == 0) {
            AlertDialog alertDialog
                    = new AlertDialog("No scenarios",
                                      "No scenarios currently exist in this environment.\nTo create a scenario, "
                                              + "start the stubs that you wish the scenario to contain, "
                                              + "and then select \"Save new scenario\" from the scenarios menu.");
            alertDialog.setWidth("700px");
            alertDialog.center();
        } else {
            final StartScenarioDialog dialog = new StartScenarioDialog(scenarioDetails);

            dialog.addCloseHandler(new CloseHandler<PopupPanel>() {
                @Override
                public void onClose(CloseEvent<PopupPanel> event) {
                    // Starts only when the dialog was confirmed and a scenario chosen, passing
                    // that scenario's logical identifier and the clear-down choice.
                    if (!dialog.isCancelled() && dialog.getSelectedScenario() != null) {
                        presenter.startScenario(dialog.getSelectedScenario().getLogicalIdentifier(),
                                                dialog.getClearDownDashboardSetting());
                    }
                }
            });
            dialog.center();
        }
    }

    @Override
    public void scenarioSaved(ScenarioReference newScenarioDetails) {
        new AlertDialog("Scenario saved", "Your scenario " + newScenarioDetails.name + " was successfully saved")
                .center();
    }

    /**
     * One dialog instance serves every call, so its state persists between showings and only its
     * scenario details are replaced.
     */
    @Override
    public void showManageScenariosDialog(List<ScenarioReference> scenarioDetails) {
        if (manageScenariosDialog == null) {
            manageScenariosDialog = new ManageScenariosDialog(scenarioDetails, presenter);
        } else {
            manageScenariosDialog.updateScenarioDetails(scenarioDetails);
        }

        manageScenariosDialog.center();
    }

    /**
     * Expects a non-null environment, since its lock is read at once. The banner text is set
     * first, then the lock button state, then the unlock-status and stop-all updates.
     */
    @Override
    public void environmentChanged(DomainDetails domain, EnvironmentDetails environment) {
        this.domain = domain;
        this.environment = environment;
        EnvironmentLock lock = environment.lock;
        boolean isLocked = lock != null;
        if (isLocked) {
            // Text for who holds the lock: no name shows "an unknown user"; the current user's own
            // name shows "you", except when that name is the default user's, where the user line
            // is hidden; any other name is shown as it is.
            if (lock.lockedBy == null) {
                environmentLockedUserLabel.setText("an unknown user");
                environmentLockedUserContainer.setVisible(true);
            } else if (lock.lockedBy.equals(Client.getUser().getName())) {
                if (lock.lockedBy.equals(User.DEFAULT_USER.getName())) {
                    environmentLockedUserContainer.setVisible(false);
                } else {
                    environmentLockedUserLabel.setText("you");
                    environmentLockedUserContainer.setVisible(true);
                }
            } else {
                environmentLockedUserLabel.setText(lock.lockedBy);
                environmentLockedUserContainer.setVisible(true);
            }
            // The end time needs both the lock time and the duration; lockedAt 1,000,000 with
            // duration 3,600,000 gives 4,600,000 as the timestamp sent to the formatter. If either
            // is missing, the label reads "unknown" and its container is hidden.
            if (lock.expectedLockDuration == null || lock.lockedAt == null) {
                environmentLockedEndLabel.setText("unknown");
                expectedDurationTextContainer.setVisible(false);

            } else {
                long endTimestamp = lock.lockedAt + lock.expectedLockDuration;
                String endTime = dateFormatter.formatTimestamp(endTimestamp);
                environmentLockedEndLabel.setText(endTime);
                expectedDurationTextContainer.setVisible(true);
            }
            // The banner is installed as the header only while the environment is locked;
            // unlocking removes it.
            headerPanel.setHeaderWidget(environmentLockedBanner);
        } else {
            headerPanel.setHeaderWidget(null);
        }
        environmentLockedBanner.setVisible(isLocked);

        // Skipped before start() because the lock button does not exist yet; start() replays this
        // method for that reason.
        if (lockEnvironmentButton != null) {
            if (isLocked) {
                // Holders and admins see "Unlock environment", other users "Request unlock", both
                // with the unlock icon; if no check holds, both the toolbar and banner unlock
                // buttons are hidden.
                if (isLockedByCurrentUser() || isCurrentUserAdmin()) {
                    lockEnvironmentButton.setResource(vieResources.unlockIcon());
                    lockEnvironmentButton.setTitle("Unlock environment");
                    lockEnvironmentButton.setVisible(true);
                    unlockBannerButton.setVisible(true);
                } else if (isLockedByOtherUser()) {
                    lockEnvironmentButton.setResource(vieResources.unlockIcon());
                    lockEnvironmentButton.setTitle("Request unlock");
                    lockEnvironmentButton.setVisible(true);
                    unlockBannerButton.setVisible(true);
                } else {
                    lockEnvironmentButton.setVisible(false);
                    unlockBannerButton.setVisible(false);
                }
            } else {
                // When unlocked, only the toolbar button switches to the lock icon; the banner's
                // unlock button is left unchanged, while the banner itself is hidden above.
                lockEnvironmentButton.setResource(vieResources.lockIcon());
                lockEnvironmentButton.setTitle("Lock environment");
                lockEnvironmentButton.setVisible(true);
            }
        }

        // An open unlock-request status dialog learns of the unlock here.
        if (unlockStatusDialog != null && environment.lock == null) {
            unlockStatusDialog.environmentHasBeenUnlocked();
        }

        // The button bar only exists once start() has run
        if (stopAllStubsCommand != null) {
            stopAllStubsCommand.setEnvironment(environment);
            stopAllStubsButton.refresh();
        }
    }

    @Override
    public void confirmOverwrite(ScenarioReference newScenarioDetails, ConfirmDialog.ResponseCallback callback) {
        new ConfirmDialog("There is already a scenario named "
                + newScenarioDetails.name
                + " in this environment. Would you like to overwrite it?", callback).center();
    }

    @Override
    public void setRunningScenarios(List<ScenarioReference> runningScenarios) {
        this.runningScenarios = runningScenarios;
    }

    /**
     * These three helpers delegate to the client's current user; admin means holding the role
     * "admin".
     */
    private boolean isLockedByCurrentUser() {
        return Client.getUser().isEnvironmentLockedByCurrentUser(environment);
    }

    private boolean isLockedByOtherUser() {
        return Client.getUser().isEnvironmentLockedByOtherUser(environment);
    }

    private boolean isCurrentUserAdmin() {
        return Client.getUser().hasRole("admin");
    }

    /**
     * Branch order sets the flow: the lock's holder unlocks at once, with no dialog, unless
     * security is disabled; admins, and any user when security is disabled, get a confirmation
     * dialog; other users can ask the holder to unlock. If no branch matches, nothing happens. A
     * lock held under the default user's name takes the second branch even for its holder.
     */
    private void unlockEnvironment() {

        boolean lockedAndSecurityDisabled = isLockedAndSecurityDisabled();

        if (isLockedByCurrentUser() && !lockedAndSecurityDisabled) {
            presenter.unlockEnvironment();
        } else if (isCurrentUserAdmin() || lockedAndSecurityDisabled) {
            final EnvironmentLockInfoDialog dialog = EnvironmentLockInfoDialog.showUnlockConfirmDialog(domain,
                                                                                                       environment);
            dialog.addCloseHandler(new CloseHandler<PopupPanel>() {
                @Override
                public void onClose(CloseEvent<PopupPanel> event) {
                    if (!dialog.isCancelled()) {
                        presenter.unlockEnvironment();
                    }
                }
            });
        } else if (isLockedByOtherUser()) {
            final EnvironmentLockInfoDialog dialog = EnvironmentLockInfoDialog.showRequestUnlockDialog(domain,
                                                                                                         environment);
            dialog.addCloseHandler(new CloseHandler<PopupPanel>() {
                @Override
                public void onClose(CloseEvent<PopupPanel> event) {
                    if (!dialog.isCancelled()) {
                        // The status dialog is set before the request is sent, so replies that
                        // arrive through unlockRequestHasBeenSubmitted or
                        // unlockRequestAlreadyExists find it open.
                        unlockStatusDialog = new RequestingEnvironmentUnlockStatusDialog();
                        unlockStatusDialog.center();
                        unlockStatusDialog.addCloseHandler(new CloseHandler<PopupPanel>() {
                            @Override
                            public void onClose(CloseEvent<PopupPanel> event) {
                                // Clearing the field on close turns later replies into no-ops.
                                unlockStatusDialog = null;
                            }
                        });
                        presenter.requestEnvironmentUnlock(dialog.getUnlockReason());
                    }
                }
            });
        }
    }

    /**
     * Treats a lock with no holder name, or one held under the default user's name, as taken with
     * security disabled; no environment or no lock gives false.
     */
    private boolean isLockedAndSecurityDisabled() {
        if (environment != null && environment.lock != null) {
            return (environment.lock.lockedBy == null || environment.lock.lockedBy.equals(User.DEFAULT_USER.getName()));
        } else {
            return false;
        }
    }

    /**
     * The banner's unlock button follows the same path as the toolbar unlock button.
     */
    @SuppressWarnings("unused")
    @UiHandler("unlockBannerButton")
    public void onUnlockBannerButtonClick(ClickEvent e) {
        unlockEnvironment();
    }

    /**
     * Shows the lock details for the current domain and environment.
     */
    @SuppressWarnings("unused")
    @UiHandler("moreInfoButton")
    public void onLockMoreInfoClick(ClickEvent e) {
        EnvironmentLockInfoDialog.showLockInfoDialog(domain, environment);
    }

    /**
     * Popup with start, stop, save-new and manage scenario commands. It is built fresh on each
     * opening, captures runningScenarios, domain and environment as they are at that moment, and
     * passes itself to each command.
     */
    private final class ScenariosMenu extends AbstractDashboardRowMenu {
        private final MenuBar menu = new MenuBar(true);

        public ScenariosMenu() {
            super();
            setWidget(menu);
            StartScenarioCommand startScenarioCommand = new StartScenarioCommand(runningScenarios,
                                                                                                   domain,
                                                                                                   environment,
                                                                                                   presenter,
                                                                                                   this);
            StopScenariosCommand stopScenariosCommand = new StopScenariosCommand(runningScenarios,
                                                                             environment,
                                                                             presenter,
                                                                             this);
            SaveNewScenarioCommand saveNewScenarioCommand = new SaveNewScenarioCommand(dataProvider, environment,
                    presenter, this);
            ManageScenariosCommand manageScenariosCommand = new ManageScenariosCommand(environment,
                    presenter, this);
            setCommands(Arrays.<AbstractDashboardRowCommand>asList(startScenarioCommand,
                                      stopScenariosCommand,
                                      saveNewScenarioCommand,
                                      manageScenariosCommand));
        }

        @Override
        public MenuBar getMenu() {
            return menu;
        }
    }

    /**
     * Lines up the menu's right edge 5 pixels inside the scenarios button's right edge and its top
     * 2 pixels below the button; a button at left 900, width 24, top 10, height 24 with a
     * 150-pixel-wide menu gives left 769 and top 36.
     */
    private class ScenariosMenuClickHandler implements ClickHandler {

        @Override
        public void onClick(ClickEvent event) {
            final ScenariosMenu scenarioMenu = new ScenariosMenu();
            scenarioMenu.setPopupPositionAndShow(new PopupPanel.PositionCallback() {
                @Override
                public void setPosition(int offsetWidth, int offsetHeight) {
                    // With no scenarios button, no position is set and the menu shows wherever the
                    // popup defaults.
                    if (scenariosButton != null) {
                        scenarioMenu.setPopupPosition(
                                scenariosButton.getAbsoluteLeft() + scenariosButton.getOffsetWidth()
                                        - offsetWidth - 5,
                                scenariosButton.getAbsoluteTop() + scenariosButton.getOffsetHeight() + 2);
                    }
                }
            });
        }
    }
}
