/*
 * Builds and runs the dashboard screen. It shows a grid of dashboard rows (components, operations,
 * stub instances, database entries and scenarios) with metric columns, a resizable agents panel
 * below the grid, and header and footer banners for environment locks and hidden unstubbed
 * branches. Clicks in row menus, dialogs and button-bar buttons are passed to the presenter, and
 * the presenter calls back into this view to open dialogs and to report results. The domain, the
 * environment and several open dialogs are kept in fields so that later callbacks can reach them.
 * The constructor builds the grid, start adds the button-bar buttons, and stop removes them;
 * setDataProvider reads the unstubbed-branches toggle that start creates.
 */
package com.zaldarex.server.vie.client.view.dashboard;

import com.google.gwt.aria.client.Roles;
import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.Element;
import com.google.gwt.dom.client.NativeEvent;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.logical.shared.CloseEvent;
import com.google.gwt.event.logical.shared.CloseHandler;
import com.google.gwt.safehtml.shared.SafeHtmlBuilder;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.uibinder.client.UiHandler;
import com.google.gwt.user.cellview.client.Header;
import com.google.gwt.user.cellview.client.TextHeader;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.DeckLayoutPanel;
import com.google.gwt.user.client.ui.HTMLPanel;
import com.google.gwt.user.client.ui.HeaderPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.MenuBar;
import com.google.gwt.user.client.ui.Panel;
import com.google.gwt.user.client.ui.PopupPanel;
import com.google.gwt.user.client.ui.ResizeComposite;
import com.google.gwt.user.client.ui.ScrollPanel;
import com.google.gwt.user.client.ui.SimplePanel;
import com.google.gwt.user.client.ui.SplitLayoutPanel;
import com.google.gwt.user.client.ui.ToggleButton;
import com.google.gwt.user.client.ui.Widget;
import com.zaldarex.server.container.client.Client;
import com.zaldarex.server.container.client.DateFormatter;
import com.zaldarex.server.container.client.commands.CommandColumn;
import com.zaldarex.server.container.client.view.IMainWindow;
import com.zaldarex.server.container.client.view.dialog.AbstractDialog;
import com.zaldarex.server.container.client.view.dialog.AlertDialog;
import com.zaldarex.server.container.client.view.dialog.ConfirmDialog;
import com.zaldarex.server.container.client.view.dialog.ProgressDialog;
import com.zaldarex.server.container.client.widget.CommandImageButton;
import com.zaldarex.server.container.client.widget.ImageButton;
import com.zaldarex.server.container.client.widget.celltable.ClickableCellListener;
import com.zaldarex.server.container.client.widget.celltable.RtcpDataGrid;
import com.zaldarex.server.container.shared.datamodel.DomainDetails;
import com.zaldarex.server.container.shared.datamodel.EnvironmentDetails;
import com.zaldarex.server.container.shared.datamodel.EnvironmentLock;
import com.zaldarex.server.container.shared.datamodel.EnvironmentLockDetails;
import com.zaldarex.server.container.shared.datamodel.EnvironmentUnlockRequest;
import com.zaldarex.server.container.shared.datamodel.Permission;
import com.zaldarex.server.container.shared.datamodel.User;
import com.zaldarex.server.container.shared.utils.Function;
import com.zaldarex.server.vie.client.VieClient;
import com.zaldarex.server.vie.client.datamodel.AgentInstanceModel;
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
import com.zaldarex.server.vie.client.nls.GHMessages;
import com.zaldarex.server.vie.client.presenter.DashboardDataProvider;
import com.zaldarex.server.vie.client.presenter.HideUnstubbedBranchesListener;
import com.zaldarex.server.vie.client.view.dialog.AgentSelectionProblemsDialog;
import com.zaldarex.server.vie.client.view.dialog.AgentSelectionProblemsDialogCallback;
import com.zaldarex.server.vie.client.view.dialog.CloneStubInstanceDialog;
import com.zaldarex.server.vie.client.view.dialog.EnvironmentLockInfoDialog;
import com.zaldarex.server.vie.client.view.dialog.LockEnvironmentDialog;
import com.zaldarex.server.vie.client.view.dialog.ManageScenariosDialog;
import com.zaldarex.server.vie.client.view.dialog.RequestingEnvironmentUnlockStatusDialog;
import com.zaldarex.server.vie.client.view.dialog.StartScenarioDialog;
import com.zaldarex.server.vie.client.view.dialog.StartStubDialog;
import com.zaldarex.server.vie.client.view.dialog.StartStubDialogCallback;
import com.zaldarex.server.vie.client.view.dialog.StubDefinitionStartupDetails;
import com.zaldarex.server.vie.client.view.dialog.responsetime.ChangeResponseTimeDialog;
import com.zaldarex.server.vie.client.view.dialog.responsetime.ChangeResponseTimeDialogCallback;
import com.zaldarex.server.vie.client.widget.AbstractDashboardRowMenu;
import com.zaldarex.server.vie.client.widget.AgentWidget;
import com.zaldarex.server.vie.client.widget.AgentsPanel;
import com.zaldarex.server.vie.client.widget.ComponentMenu;
import com.zaldarex.server.vie.client.widget.ComponentMenuCallback;
import com.zaldarex.server.vie.client.widget.OperationMenu;
import com.zaldarex.server.vie.client.widget.OperationMenuCallback;
import com.zaldarex.server.vie.client.widget.ScenarioMenu;
import com.zaldarex.server.vie.client.widget.StubMenu;
import com.zaldarex.server.vie.client.widget.StubMenuCallback;
import com.zaldarex.server.vie.shared.datamodel.AgentGroupCriteria;
import com.zaldarex.server.vie.shared.datamodel.AgentSelectionSummary;
import com.zaldarex.server.vie.shared.datamodel.KnownMetricTypes;
import com.zaldarex.server.vie.shared.datamodel.ScenarioReference;
import com.zaldarex.server.vie.shared.datamodel.StubDeploymentDescriptorGroup;
import com.zaldarex.server.vie.shared.datamodel.WireEvent;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Default view implementation
 */
public class VieView extends ResizeComposite implements IVieView, Function<Integer, String>,
    StartStubDialogCallback,
    ActionColumnListener<Stubbable>,
    StubMenuCallback,
    ChangeResponseTimeDialogCallback,
    ComponentMenuCallback,
    StartStubCommand.StartStubCommandCallback,
    OperationMenuCallback, ClickableCellListener<DashboardRow>,
    DashboardDataProvider.EnvironmentChangeListener,
    CloneStubInstanceDialog.CloneStubInstanceDialogCallback,
    HideUnstubbedBranchesListener {

  /**
   * Localized message lookup, created once through deferred binding and shared by every instance.
   */
  private static final GHMessages ghMessages = GWT.create(GHMessages.class);

  /**
   * Grid indexes at or above this value are treated as metric columns by apply, so indexes 4, 5
   * and 6 qualify.
   */
  private static final int FIRST_METRIC_COLUMN_INDEX = 4;

  /**
   * apply adds the action-column style to the cell at this grid index.
   */
  private static final int ACTION_COLUMN_INDEX = 3; // index of the action column field

  private static final int METRIC_COLUMN_COUNT = 3; // number of metric columns

  // number of columns
  private static final int COLUMN_COUNT = 7;

  /**
   * View's UI binder interface
   */
  interface Binder extends UiBinder<Widget, VieView> {
  }

  private static final Binder binder = GWT.create(Binder.class);

  /**
   * View's data grid
   */
  @UiField(provided = true)
  RtcpDataGrid<DashboardRow> dashboardTable;

  /**
   * Holds the agents panel. Its height in dockLayoutPanel decides whether agents are visible: 0
   * when hidden, 200 pixels when shown.
   */
  @UiField
  SimplePanel southPanel;

  /**
   * Provided by the constructor rather than by UiBinder, so the subclass that overrides onResize
   * is used in the template.
   */
  @UiField(provided = true)
  SplitLayoutPanel dockLayoutPanel;

  // Given a tab index so that the agents panel can be scrolled with the keyboard.
  @UiField
  ScrollPanel agentsPanelScrollPanel;

  /**
   * Filled by showAgents with one widget per agent model. It sits inside agentsPanelScrollPanel,
   * which the deck shows only when the list is not empty.
   */
  @UiField
  AgentsPanel agentPanel;

  @UiField
  Label noAgentsLabel;

  /**
   * Switches between noAgentsLabel and agentsPanelScrollPanel depending on whether any agents were
   * reported.
   */
  @UiField
  DeckLayoutPanel agentPanelDeck;

  /**
   * Installed as the header widget of headerPanel only while the current environment is locked.
   */
  @UiField
  HTMLPanel environmentLockedBanner;

  /**
   * Footer banner that isHiddenRowsMessageVisible shows or removes.
   */
  @UiField
  Panel unstubbedBranchesHiddenMessage;

  @UiField
  ImageButton unstubbedBranchesHiddenMessageButton;

  @UiField
  ImageButton unstubbedBranchesHiddenMessageCloseButton;

  @UiField
  HeaderPanel headerPanel;

  @UiField
  ImageButton moreInfoButton;

  @UiField
  ImageButton unlockBannerButton;

  @UiField
  HTMLPanel environmentLockedMsg;

  /**
   * Its inner HTML is set once in the constructor from a localized message.
   */
  @UiField
  HTMLPanel noStrubsPublishedMsg;

  private final IMainWindow mainWindow;

  /**
   * Created in start. It stays null until then, which is why onResize checks it.
   */
  private ToggleButton showAgentsButton;

  /**
   * Created in start. Down means all branches are shown, and up means unstubbed branches are
   * hidden.
   */
  private ToggleButton showUnstubbedBranchesButton;

  private CommandImageButton<Void> stopAllStubsButton;

  /**
   * Built in start with the environment known at that time. environmentChanged later passes each
   * new environment to it and refreshes its button.
   */
  private StopAllStubsCommand stopAllStubsCommand;

  private IVieView.Presenter presenter;

  /**
   * Non-null only while a progress dialog is on screen, so at most one is shown at a time.
   */
  private ProgressDialog progressDialog;

  /**
   * Created in start. Until then environmentChanged skips all button updates.
   */
  private LockUnlockEnvironmentButton lockEnvironmentButton;

  private final DateFormatter dateFormatter;

  /**
   * Latest domain and environment passed to environmentChanged. Menus, dialogs and lock checks
   * read them when they run.
   */
  private DomainDetails domain;

  private EnvironmentDetails environment;

  /**
   * Set only while the unlock-request status dialog is open. Its close handler resets it to null,
   * so presenter callbacks that arrive later are ignored.
   */
  private RequestingEnvironmentUnlockStatusDialog unlockStatusDialog;

  private ImageButton scenariosButton;

  /**
   * Created on first use and then reused; later calls only update its scenario list.
   */
  private ManageScenariosDialog manageScenariosDialog;

  /**
   * Supplied by the presenter. Each ScenariosMenu reads it when the menu is built, so a menu
   * reflects the running scenarios at the moment it opens.
   */
  private List<ScenarioReference> runningScenarios;

  private DashboardDataProvider dataProvider;

  /**
   * The most recently opened start-stub dialog panel. showAgents sends agent updates to it and
   * onStubStartResult sends results to it.
   */
  private StartStubDialog startStubDialogPanel;

  private CloneStubInstanceDialog cloneStubInstanceDialog;

  public VieView(final IMainWindow mainWindow, final DateFormatter dateFormatter) {
    this.mainWindow = mainWindow;
    this.dateFormatter = dateFormatter;

    // Fields marked provided=true must be assigned before createAndBindUi runs, so the grid and
    // the split panel are built first.
    dashboardTable = new RtcpDataGrid<DashboardRow>(this);
    dashboardTable.setMinimumTableWidth(750, Style.Unit.PX);

    // Keep the agents toggle button in step with the height of the south
    // panel whenever the layout is resized.
    dockLayoutPanel = new SplitLayoutPanel() {
      // Runs on each layout pass, including after the user drags the splitter. This keeps the
      // toggle in step even when the panel is resized by hand.
      @Override
      public void onResize() {
        super.onResize();

        // Both fields are null during early layout: southPanel until binding, and the button until
        // start.
        if (showAgentsButton != null && southPanel != null) {
          // The button is down only while the agents panel is visible.
          showAgentsButton.setDown(
              southPanel.getOffsetHeight() > 0);
        }
      }
    };

    // Binds the template. From here on every @UiField is set, so the steps below can use them.
    initWidget(binder.createAndBindUi(this));

    // Make the agents scroll panel keyboard focusable so it can be scrolled
    // with keys.
    agentsPanelScrollPanel.getElement().setTabIndex(0);


    // Uses setInnerHTML, so the localized text is read as markup, not as plain text.
    noStrubsPublishedMsg.getElement().setInnerHTML(ghMessages.vieView_noStrubsPublishedMsg());

    // Each column receives this view as its listener, so clicks and start-stub actions in cells
    // come back through this class.
    final NameColumn nameColumn = new NameColumn(this);
    final SatisfiedByColumn satisfiedByColumn = new SatisfiedByColumn(this);
    final ActionColumn actionColumn =
        new ActionColumn(this);
    final CommandColumn<DashboardRow> startStubColumn = new StartStubColumn(this);

    final MetricColumn handledColumn = new MetricColumn(
        KnownMetricTypes.HANDLED_COUNT);

    final MetricColumn handledSinceResetColumn = new MetricColumn(
        KnownMetricTypes.HANDLED_SINCE_RESET);

    final MetricColumn statusColumn = new MetricColumn(
        KnownMetricTypes.STATUS);

    // One header object is shared by the satisfied-by column and the two narrow columns after it.
    final Header<String> satisfiedBy = new TextHeader(ghMessages.vieView_satisfiedBy());
    // Columns are added in a fixed order (indexes 0 to 6). apply styles cells by these indexes, so
    // reordering them changes which cells get the action and metric styles.
    dashboardTable.addColumn(nameColumn, ghMessages.vieView_name());
    dashboardTable.addColumn(satisfiedByColumn, satisfiedBy);
    dashboardTable.addColumn(actionColumn, satisfiedBy);
    dashboardTable.addColumn(startStubColumn, satisfiedBy);
    dashboardTable.addColumn(handledColumn, ghMessages.vieView_handled());
    // appendEscapedLines escapes the message and turns its line breaks into break tags, so the
    // header can span two lines.
    dashboardTable.addColumn(handledSinceResetColumn, new SafeHtmlBuilder()
        .appendEscapedLines(ghMessages.vieView_subceReset()).toSafeHtml());
    dashboardTable.addColumn(statusColumn, ghMessages.vieView_status());

    dashboardTable.setColumnWidth(nameColumn, "20%");
    dashboardTable.setColumnWidth(actionColumn, "19px");
    dashboardTable.setColumnWidth(startStubColumn, "25px");
    dashboardTable.setColumnWidth(handledColumn, "10%");
    dashboardTable.setColumnWidth(handledSinceResetColumn, "10%");
    dashboardTable.setColumnWidth(statusColumn, "10%");

    // The south panel opens at no less than 200 pixels, but its size is set to 0 here, so agents
    // start hidden until setAgentsVisible(true) runs.
    dockLayoutPanel.setWidgetMinSize(southPanel, 200);
    dockLayoutPanel.setWidgetSize(southPanel, 0);
  }

  @Override
  public void setPresenter(final Presenter presenter) {
    this.presenter = presenter;
  }

  @Override
  public void setDataProvider(final DashboardDataProvider dataProvider) {
    // The view registers for environment and hide-branch events and becomes a display of the
    // provider, so rows reach dashboardTable without further calls.
    this.dataProvider = dataProvider;

    dataProvider.addEnvironmentChangeListener(this);
    dataProvider.setHideUnstubbedBranchesListener(this);

    dataProvider.addDataDisplay(dashboardTable);

    // Sets the toggle to the provider's current state at once. This reads
    // showUnstubbedBranchesButton, which start creates, so start must already have run.
    onHideUnstubbedBranchesChanged(dataProvider.getHideUnstubbedBranches());
  }

  @Override
  public void start() {
    // The same button is used to lock, unlock or request unlock. environmentChanged switches its
    // mode, and this handler chooses the action from the current lock.
    lockEnvironmentButton =
        new LockUnlockEnvironmentButton(new ClickHandler() {
          @Override
          public void onClick(final ClickEvent event) {
            // Ignores clicks until environmentChanged has supplied an environment.
            if (environment == null) {
              return;
            }
            if (environment.lock != null) {
              unlockEnvironment();
            } else {
              // lock it!
              final LockEnvironmentDialog dialog =
                  new LockEnvironmentDialog(domain, environment);
              // The lock is requested only when the dialog closes without being cancelled, using
              // the details the user entered.
              dialog.addCloseHandler(new CloseHandler<PopupPanel>() {
                @Override
                public void onClose(final CloseEvent<PopupPanel> event) {
                  if (!dialog.isCancelled()) {
                    presenter.lockEnvironment(dialog.getNewLockDetails());
                  }
                }
              });
              dialog.center();
            }
          }
        });

    mainWindow.getButtonBar().addImageButton(lockEnvironmentButton);

    scenariosButton =
        mainWindow
            .getButtonBar()
            .addImageButton(Client.getResources().scenarioDropDown(), new ScenariosMenuClickHandler(),
                ghMessages.vieView_scenariosButtonAltText());
    scenariosButton.setTitle(ghMessages.vieView_scenariosButtonAltText());

    // environment may still be null if no environmentChanged has arrived yet. environmentChanged
    // passes later values on through setEnvironment.
    stopAllStubsCommand =
        new StopAllStubsCommand(environment, new StopAllStubsCommand.StopAllStubsCallback() {
          @Override
          public void stopAllStubs(final Stubbable target) {
            presenter.stopAllStubs();
          }
        });

    stopAllStubsButton =
        mainWindow.getButtonBar().addButton(stopAllStubsCommand, null);

    showUnstubbedBranchesButton = mainWindow.getButtonBar().addToggleButton(
        VieClient.getResources().showUnstubbedBranches(),
        new ClickHandler() {
          @Override
          public void onClick(final ClickEvent event) {
            // if the button is down then it means unfiltered and all showing
            final boolean showUnstubbedBranches = showUnstubbedBranchesButton.isDown();
            presenter.hideUnstubbedBranches(!showUnstubbedBranches);
          }
        });

    showUnstubbedBranchesButton.setTitle(ghMessages.vieView_showUnstubbedBranchesTooltip());

    showAgentsButton = mainWindow.getButtonBar().addToggleButton(
        ghMessages.vieView_showAgents(), new ClickHandler() {

          @Override
          public void onClick(final ClickEvent event) {
            // Passes the new toggle state to the presenter, which then calls setAgentsVisible to
            // resize the panel.
            presenter.showAgentsClicked(showAgentsButton.isDown());
          }
        });

    // Replays the last environment change so that the newly created lock and stop-all buttons get
    // the correct mode and visibility.
    if (domain != null && environment != null) {
      environmentChanged(domain, environment);
    }
  }

  @Override
  public void stop() {
    // Removes every button-bar button that start added. Calling start again rebuilds them.
    mainWindow.getButtonBar().removeAllButtons();
  }

  @Override
  public void showProgressDialog(final String message) {
    // A second call while a dialog is open is ignored, together with its message.
    if (this.progressDialog == null) {
      this.progressDialog = new ProgressDialog(message);
      this.progressDialog.center();
    }
  }

  @Override
  public void hideProgressDialog() {
    if (this.progressDialog != null) {
      this.progressDialog.hide();
      // Resetting the field lets the next showProgressDialog open a new dialog.
      this.progressDialog = null;
    }
  }

  @Override
  public String apply(final Integer input) {
    if (input == null) {
      return ""; //$NON-NLS-1$
    }

    final boolean isMetricCol = input >= FIRST_METRIC_COLUMN_INDEX;
    final boolean isLastStarndardCol = input == ACTION_COLUMN_INDEX;
    final boolean isLastCol = input == COLUMN_COUNT - 1;

    String className;

    // Because && binds tighter than ||, this reads as (not action and not metric) or last. Indexes
    // 0, 1, 2 and 6 get the standard style; indexes 3, 4 and 5 get the alternate style.
    if (!isLastStarndardCol && !isMetricCol || isLastCol) {
      className = Client.getResources().customDataGridResources()
          .dataGridStyle()
          .dataGridStandardCell();
    } else {
      className = Client.getResources().customDataGridResources()
          .dataGridStyle().dataGridAlternateCell();
      // Only indexes 4 and 5 reach this line. Index 6 took the first branch, so it gets no
      // numeric-metric class.
      if (isMetricCol) {
        className +=
            " " + VieClient.getResources().style().numericMetricColumn(); //$NON-NLS-1$
      }
    }

    // Example: input 3 gives the alternate cell class followed by the action-column class. Input 5
    // gives the alternate class plus the numeric-metric class.
    if (input == ACTION_COLUMN_INDEX) {
      className += " " + VieClient.getResources().style().actionColumn(); //$NON-NLS-1$
    }

    return className;
  }

  @Override
  public void setAgentsVisible(final boolean visible) {
    // Sets the toggle directly so it matches states chosen by the presenter, not only states
    // chosen by a click.
    showAgentsButton.setDown(visible);

    if (visible) {
      // 200 matches the minimum size set in the constructor, and 0 collapses the panel.
      dockLayoutPanel.setWidgetSize(southPanel, 200);
    } else {
      dockLayoutPanel.setWidgetSize(southPanel, 0);
    }
  }

  @Override
  public void showAgents(final List<AgentInstanceModel> viewModels) {

    // Nothing is drawn before setPresenter, because the callbacks and the domain and environment
    // values all come from the presenter.
    if (presenter != null) {
      agentPanel.clear();

      // The stop-stub and clear-agent callbacks given to the agent widgets forward to the
      // presenter.
      agentPanel.setAgents(viewModels, new StopStubCommand.StopStubCallback() {
        @Override
        public void stopStub(final StubInstance stub) {
          presenter.stopStub(stub);
        }
      }, presenter.getDomain(), presenter.getEnvironment(), new AgentWidget.ClearAgentCallback() {
        @Override
        public void clearAgent(final AgentInstanceModel agentInstance) {
          presenter.clearAgent(agentInstance);
        }

        @Override
        public boolean isClearing(final AgentInstanceModel agentInstance) {
          // Always reports false, so agent widgets never show a clearing-in-progress state from
          // this view.
          return false;
        }
      });

      if (viewModels.isEmpty()) {
        agentPanelDeck.setWidget(noAgentsLabel);
      } else {
        agentPanelDeck.setWidget(agentsPanelScrollPanel);
      }

      // Keeps an open start-stub dialog in step with the latest agent list.
      if (null != startStubDialogPanel) {
        startStubDialogPanel.updateAgentsAndView(viewModels);
      }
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
  public void showStartStubsDialog(final Stubbable row, final Set<StubDefinition> stubs, final List<AgentInstanceModel> agents,
      final Map<String, List<WireEvent>> events) {
    // Nothing opens until an environment is known, because the startup details need the
    // environment's logical identifier for the domain.
    if (environment != null) {
      // An anonymous subclass is used to get a plain dialog shell, and the start-stub panel
      // becomes its content.
      final AbstractDialog dialog = new AbstractDialog(ghMessages.startStubDialog_startStub(), true) {};
      startStubDialogPanel =
          new StartStubDialog(this, dialog, new StubDefinitionStartupDetails(environment.getLogicalIdentifier(domain), row, stubs, agents,
              events, dialog));
      dialog.setWidget(startStubDialogPanel);
      dialog.center();
    }
  }

  @Override
  public void startStubs(final StubDeploymentDescriptorGroup deploymentGroup) {
    presenter.startStubs(deploymentGroup);
  }

  @Override
  public void onStubStartResult(final AgentSelectionSummary agentSelectionSummary, final AgentSelectionProblemsDialogCallback callback) {
    // Sends the result to the most recently opened start-stub dialog, which decides how to show
    // it.
    startStubDialogPanel.onStartStubResult(agentSelectionSummary, callback);
  }

  @Override
  public void onStubScenarioResult(final AgentSelectionSummary agentSelectionSummary, final AgentSelectionProblemsDialogCallback callback) {
    // A successful scenario start shows nothing; only a failure opens the problems dialog.
    if (!agentSelectionSummary.isSuccess()) {
      AgentSelectionProblemsDialog.forScenario(agentSelectionSummary, callback).center();
    }
  }

  @Override
  public void showCloneStubInstanceDialog(final StubInstance stubInstance, final List<AgentInstanceModel> agents) {
    // Kept in a field so that onCloneStubResult can send the presenter's answer back to this
    // dialog.
    cloneStubInstanceDialog = new CloneStubInstanceDialog(this, stubInstance, agents);
    cloneStubInstanceDialog.center();
  }

  @Override
  public void onCloneStubResult(final AgentSelectionSummary agentSelectionSummary, final AgentSelectionProblemsDialogCallback callback) {
    // A clone result is ignored if no clone dialog has been opened yet.
    if (cloneStubInstanceDialog != null) {
      cloneStubInstanceDialog.onCloneStubResult(agentSelectionSummary, callback);
    }
  }

  @Override
  public void cloneStubInstance(final StubInstance stubInstance, final AgentGroupCriteria agentCriteria) {
    presenter.cloneStubInstance(stubInstance, agentCriteria);
  }

  @Override
  public void onClick(final DashboardRow value, final NativeEvent event) {
    value.accept(new DashboardRowVisitorAdapter<Void>() {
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

      @Override
      public Void visit(final Scenario scenario) {
        scenarioMenuDropDownClicked(scenario, event);
        return null;
      }

      @Override
      public Void visit(final ScenariosVirtualComponent component) {
        scenarioMenuDropDownClicked(component, event);
        return null;
      }
    });
  }


  @Override
  public boolean isClickable(final DashboardRow value) {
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

      @Override
      public Boolean visit(final Scenario scenario) {
        return true;
      }

      @Override
      public Boolean visit(final ScenariosVirtualComponent component) {
        return true;
      }
    });
  }

  @Override
  public void componentMenuDropDownClicked(final StandardComponent component, final NativeEvent event) {
    final Element menuButton = Element.as(event.getEventTarget());

    final ComponentMenu menu = new ComponentMenu(this, component, menuButton);

    positionMenu(event, menu);

    menu.getMenu().getElement().focus();
  }

  @Override
  public void operationMenuDropDownClicked(final StandardOperation operation, final NativeEvent event) {
    final Element menuButton = Element.as(event.getEventTarget());

    final OperationMenu menu =
        new OperationMenu(this, operation, menuButton);

    positionMenu(event, menu);

    menu.getMenu().getElement().focus();
  }

  @Override
  public void stubMenuDropDownClicked(final StubInstance stub, final NativeEvent event) {
    final Element menuButton = Element.as(event.getEventTarget());

    final StubMenu stubMenu =
        new StubMenu(this, stub, menuButton);

    positionMenu(event, stubMenu);

    stubMenu.getMenu().getElement().focus();
  }

  @Override
  public void scenarioMenuDropDownClicked(final Scenario value, final NativeEvent event) {
    final Element menuButton = Element.as(event.getEventTarget());

    // The presenter is passed for two separate constructor parameters. The data provider and the
    // current environment are passed too.
    final ScenarioMenu menu =
        new ScenarioMenu(presenter, presenter, value.getScenarioReference(), dataProvider, environment, menuButton);

    positionMenu(event, menu);

    menu.getMenu().getElement().focus();
  }

  @Override
  public void scenarioMenuDropDownClicked(final ScenariosVirtualComponent value, final NativeEvent event) {
    final Element menuButton = Element.as(event.getEventTarget());

    // Uses the inner ScenariosMenu, the same menu the button-bar scenarios button opens.
    final ScenariosMenu menu = new ScenariosMenu(menuButton);

    positionMenu(event, menu);

    menu.getMenu().getElement().focus();
  }

  /**
   * setPopupPositionAndShow measures the popup before it is shown, so the callback knows the menu
   * height when it computes the top edge.
   */
  private void positionMenu(final NativeEvent event, final PopupPanel menu) {
    menu.setPopupPositionAndShow(new PopupPanel.PositionCallback() {
      @Override
      public void setPosition(final int offsetWidth, final int offsetHeight) {
        // The menu opens 5 pixels to the right of the pointer. MenuPositioner chooses the top from
        // the window height, the pointer's y position and the menu height.
        final int left = event.getClientX() + 5;
        final int top = MenuPositioner
            .getTop(Window.getClientHeight(), event.getClientY(), offsetHeight);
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
    // The dialog reports back through changeResponseTime(stub, responseTime), which this view
    // implements and sends to the presenter.
    new ChangeResponseTimeDialog(target, this).center();
  }

  @Override
  public void resetMetrics(final StubInstance target) {
    presenter.resetMetrics(target);
  }

  @Override
  public void changeResponseTime(final StubInstance stub, final ResponseTime responseTime) {
    presenter.changeResponseTime(stub, responseTime);
  }

  @Override
  public void cloneStubInstanceClicked(final StubInstance target) {
    presenter.cloneStubInstanceClicked(target);
  }

  @Override
  public void viewLog(final StandardComponent component) {
    presenter.viewLog(component);
  }

  @Override
  public void stopAllStubs(final Stubbable target) {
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
  public void unlockRequestHasBeenSubmitted() {
    // Status updates arrive only while the unlock-request status dialog is open. Afterwards the
    // field is null and updates are dropped.
    if (this.unlockStatusDialog != null) {
      this.unlockStatusDialog.unlockRequestHasBeenSubmitted();
    }
  }

  @Override
  public void unlockRequestAlreadyExists(final EnvironmentUnlockRequest existingRequest) {
    if (this.unlockStatusDialog != null) {
      this.unlockStatusDialog.unlockRequestAlreadyExists(existingRequest);
    }
  }

  @Override
  public void updateUnlockRequest(final EnvironmentLockDetails lockDetails) {
    if (this.unlockStatusDialog != null
        && lockDetails.request == null
        && lockDetails.environment.lock != null) {
      this.unlockStatusDialog.unlockRequestRejected();
    }
  }

  @Override
  public void showStartScenarioDialog(final List<ScenarioReference> scenarioDetails) {
    // With no scenarios, a 700-pixel-wide alert explains this in place of the selection dialog.
    if (scenarioDetails.size() == 0) {
      final AlertDialog alertDialog =
          new AlertDialog(ghMessages.vieView_noScenarios(),
              ghMessages.vieView_noScenariosDialogContent());
      alertDialog.setWidth("700px");
      alertDialog.center();
    } else {
      final StartScenarioDialog dialog = new StartScenarioDialog(scenarioDetails);
      dialog.addCloseHandler(new CloseHandler<PopupPanel>() {
        @Override
        public void onClose(final CloseEvent<PopupPanel> event) {
          // A scenario starts only when the dialog closes without cancel and a scenario is
          // selected. The clear-down setting chosen in the dialog is passed along.
          if (!dialog.isCancelled() && dialog.getSelectedScenario() != null) {
            presenter.startScenario(dialog.getSelectedScenario().getLogicalIdentifier(), dialog
                .getClearDownDashboardSetting());
          }
        }
      });
      dialog.center();
    }
  }

  @Override
  public void scenarioSaved(final ScenarioReference newScenarioDetails) {
    new AlertDialog(ghMessages.vieView_scenarioSaved(), ghMessages.vieView_scenarioSavedSuccessfully(newScenarioDetails.name));
  }

  @Override
  public void showManageScenariosDialog(final List<ScenarioReference> scenarioDetails) {
    // The first call creates the dialog with the presenter. Later calls reuse it and replace its
    // scenario list before showing it again.
    if (manageScenariosDialog ==
        null) {
      manageScenariosDialog = new ManageScenariosDialog(scenarioDetails, presenter);
    } else {
      manageScenariosDialog.updateScenarioDetails(scenarioDetails);
    }

    manageScenariosDialog.center();
  }

  @Override
  public void environmentChanged(final DomainDetails domain, final EnvironmentDetails environment) {
    this.domain = domain;
    this.environment = environment;

    final EnvironmentLock lock = environment.lock;
    final boolean isLocked = lock != null;

    if (isLocked) {

      String lockedBy;
      boolean displayUser;
      // A lock with no owner is shown as held by an unknown user. A lock owned by the current user
      // shows "you", unless the name is the default user's name; then no user is shown at all.
      if (lock.lockedBy == null) {
        lockedBy = ghMessages.vieView_anUnknownUser();
        displayUser = true;
      } else if(lock.lockedBy.equals(Client.getUser().getName())) {
        if(lock.lockedBy.equals(User.DEFAULT_USER.getName())) {
          displayUser = false;
          lockedBy = null;
        } else {
          lockedBy = ghMessages.vieView_you();
          displayUser = true;
        }
      }
      else {
        lockedBy = lock.lockedBy;
        displayUser = true;
      }


      String expectedEndTime;
      boolean displayEndTime;
        // The expected end is the lock start plus its duration. For example, lockedAt 1000 with
        // duration 500 formats timestamp 1500. If either value is missing, no end time is shown.
        if(lock.expectedLockDuration != null && lock.lockedAt != null) {
          long endTimestamp = lock.lockedAt + lock.expectedLockDuration;
          String endTime = dateFormatter.formatTimestamp(endTimestamp);
          expectedEndTime = endTime;
          displayEndTime = true;
        } else {
          expectedEndTime = ghMessages.vieView_unknown();
          displayEndTime = false;
        }

      // Chooses one of four messages depending on whether a user and an end time are shown.
      // setInnerText keeps the values from being read as markup.
      if(displayUser && displayEndTime) {
        environmentLockedMsg.getElement().setInnerText(ghMessages.vieView_environmentLockedUserContainerTextContainer(lockedBy, expectedEndTime));
      }
      else if(displayUser && !displayEndTime) {
        environmentLockedMsg.getElement().setInnerText(ghMessages.vieView_environmentLockedUserContainer(lockedBy));
      }
      else if(!displayUser  && displayEndTime) {
        environmentLockedMsg.getElement().setInnerText(ghMessages.vieView_environmentLockedTextContainer(expectedEndTime));
      }

      else {
        environmentLockedMsg.getElement().setInnerText(ghMessages.vieView_environmentLocked());
      }
      // The banner is in the header only while the environment is locked; otherwise the header
      // slot is cleared.
      headerPanel.setHeaderWidget(environmentLockedBanner);
    }
    else {
      headerPanel.setHeaderWidget(null);
    }
    environmentLockedBanner.setVisible(isLocked);

    // Before start creates the button this block is skipped. start replays the change later.
    if (lockEnvironmentButton != null) {
      if (isLocked) {
        // The owner or a user with the unlock-others permission gets an unlock button. Other users
        // get a request-unlock button. If neither check passes, both buttons are hidden.
        if (isLockedByCurrentUser() || hasAdminUnlockPermission()) {
          lockEnvironmentButton.setAsUnlockAction();
          lockEnvironmentButton.setVisible(true);
          unlockBannerButton.setVisible(true);
        } else if (isLockedByOtherUser()) {
          lockEnvironmentButton.setAsRequestUnlockAction();
          lockEnvironmentButton.setVisible(true);
          unlockBannerButton.setVisible(true);
        }
        else {
          lockEnvironmentButton.setVisible(false);
          unlockBannerButton.setVisible(false);
        }
      } else {
        // unlockBannerButton is not changed here; it sits inside the banner, which is hidden while
        // the environment is unlocked.
        lockEnvironmentButton.setAsLockAction();
        lockEnvironmentButton.setVisible(true);
      }
    }

    // An open unlock-request status dialog learns of the unlock when a change arrives with no
    // lock.
    if (this.unlockStatusDialog != null) {
      if (environment.lock == null) {
        this.unlockStatusDialog.environmentHasBeenUnlocked();
      }
    }
    // stopAllStubsCommand and stopAllStubsButton are both set in start, so checking one of them
    // covers both.
    if (stopAllStubsCommand != null) {
      stopAllStubsCommand.setEnvironment(environment);
      stopAllStubsButton.refresh();
    }
  }

  @Override
  public void confirmOverwrite(final ScenarioReference newScenarioDetails, final ConfirmDialog.ResponseCallback callback) {
    new ConfirmDialog(ghMessages.vieView_scenarioOverwriteDialog(newScenarioDetails.name), callback).center();
  }

  @Override
  public void setRunningScenarios(final List<ScenarioReference> runningScenarios) {
    this.runningScenarios = runningScenarios;
  }

  @Override
  public void onHideUnstubbedBranchesChanged(final boolean hideUnstubbedBranches) {
    // "Show Unstubbed Branches" is the opposite of "Hide Unstubbed Branches"
    showUnstubbedBranchesButton.setDown(!hideUnstubbedBranches);
  }

  @Override
  public void isHiddenRowsMessageVisible(final boolean showMessage) {
    this.unstubbedBranchesHiddenMessage.setVisible(showMessage);
    // The footer slot holds the message only while it is visible; otherwise it is cleared so it
    // takes no space.
    if (showMessage) {
      headerPanel.setFooterWidget(unstubbedBranchesHiddenMessage);
    } else {
      headerPanel.setFooterWidget(null);
    }
  }

  private boolean isLockedByCurrentUser() {
    // Both lock checks use the current user's own comparison against the current environment.
    return Client.getUser().isEnvironmentLockedByCurrentUser(environment);
  }

  private boolean isLockedByOtherUser() {
    return Client.getUser().isEnvironmentLockedByOtherUser(environment);
  }

  private boolean hasAdminUnlockPermission() {
    // Permission to remove locks held by other users.
    return Client.hasPermission(Permission.ENVIRONMENT_UNLOCK_OTHERS);
  }

  /**
   * Chooses how an unlock proceeds. The owner unlocks at once. An admin, or anyone when the lock
   * has no real owner, confirms in a dialog first. Any other user may send an unlock request with
   * a reason.
   */
  private void unlockEnvironment() {
    final boolean lockedAndSecurityDisabled = isLockedAndSecurityDisabled();

    // When the lock has no owner or uses the default user name, this first branch is skipped even
    // for that user, so the confirm dialog is shown instead.
    if (isLockedByCurrentUser() && !lockedAndSecurityDisabled) {
      // unlock the environment
      presenter.unlockEnvironment();
    } else if (hasAdminUnlockPermission() || lockedAndSecurityDisabled) {
      final EnvironmentLockInfoDialog dialog = EnvironmentLockInfoDialog.showUnlockConfirmDialog(domain,
          environment);
      dialog.addCloseHandler(new CloseHandler<PopupPanel>() {
        @Override
        public void onClose(final CloseEvent<PopupPanel> event) {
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
        public void onClose(final CloseEvent<PopupPanel> event) {
          if (!dialog.isCancelled()) {
            // The status dialog is kept in a field so that presenter callbacks about the request
            // reach it. Its close handler resets the field.
            unlockStatusDialog = new RequestingEnvironmentUnlockStatusDialog();
            unlockStatusDialog.center();
            unlockStatusDialog.addCloseHandler(new CloseHandler<PopupPanel>() {
              @Override
              public void onClose(final CloseEvent<PopupPanel> event) {
                unlockStatusDialog = null;
              }
            });
            // The request is sent after the status dialog opens, so an immediate reply finds the
            // dialog in place.
            presenter.requestEnvironmentUnlock(dialog.getUnlockReason());
          }
        }
      });
    }
  }

  //true iff security has been disabled and the environment is still locked.
  private boolean isLockedAndSecurityDisabled() {
    // Returns true only when there is a lock and it has no owner or is held under the default user
    // name.
    if(environment != null && environment.lock != null) {
      return (environment.lock.lockedBy == null) || environment.lock.lockedBy.equals(User.DEFAULT_USER.getName());
    }
    else {
      return false;
    }
  }

  @UiHandler("unlockBannerButton")
  public void onUnlockBannerButtonClick(final ClickEvent e) {
    unlockEnvironment();
  }

  @UiHandler("moreInfoButton")
  public void onLockMoreInfoClick(final ClickEvent e) {
    EnvironmentLockInfoDialog.showLockInfoDialog(domain, environment);
  }

  @UiHandler("unstubbedBranchesHiddenMessageButton")
  public void onUnstubbedBranchesHiddenMessageButtonClick(final ClickEvent e) {
    // Passing false shows all branches again, the same as pressing the show-unstubbed toggle down.
    presenter.hideUnstubbedBranches(false);
  }

  @UiHandler("unstubbedBranchesHiddenMessageCloseButton")
  public void onUnstubbedBranchesHiddenMessageCloseButtonClick(final ClickEvent e) {
    // The presenter decides what closing the message means. It can later call
    // isHiddenRowsMessageVisible(false).
    presenter.onHasHiddenRowsMessageClosed();
  }

  /**
   * Popup menu for all scenario actions: start, stop, save new and manage. A new instance is built
   * for each opening, so its commands capture the current running scenarios, domain, environment
   * and data provider.
   */
  private final class ScenariosMenu extends AbstractDashboardRowMenu {
    private final MenuBar menu;

    public ScenariosMenu(final Element menuButton) {
      super(menuButton);
      // true makes a vertical MenuBar, so the commands are listed one below another.
      menu = new MenuBar(true);
      setWidget(menu);

      final StartScenarioCommand startScenarioCommand = new StartScenarioCommand(runningScenarios, domain, environment, presenter, this);
      final StopScenariosCommand stopScenariosCommand = new StopScenariosCommand(runningScenarios, environment, presenter, this);
      final SaveNewScenarioCommand saveNewScenarioCommand = new SaveNewScenarioCommand(dataProvider, environment, presenter, this);
      final ManageScenariosCommand manageScenariosCommand = new ManageScenariosCommand(environment, presenter, this);

      // The order of this list sets the order of the menu entries.
      setCommands(Arrays.<AbstractDashboardRowCommand> asList(
          startScenarioCommand,
          stopScenariosCommand,
          saveNewScenarioCommand,
          manageScenariosCommand
          ));

      // Gives the menu element the ARIA menu role for assistive technology.
      Roles.getMenuRole().set(menu.getElement());
    }

    @Override
    public MenuBar getMenu() {
      return menu;
    }
  }

  private class ScenariosMenuClickHandler implements ClickHandler {
    @Override
    public void onClick(final ClickEvent event) {
      // The button's keyboard-focusable element serves as the menu's anchor.
      final ScenariosMenu scenarioMenu = new ScenariosMenu(scenariosButton.getKeyboardFocusableElement());
      scenarioMenu.setPopupPositionAndShow(new PopupPanel.PositionCallback() {
        @Override
        public void setPosition(final int offsetWidth, final int offsetHeight) {
          if (scenariosButton != null) {
            // Right-aligns the menu with the button, 5 pixels in from its right edge and 2 pixels
            // below it. For example, a button at left 800 and width 30 with a 150-pixel menu gives
            // left 675; top 10 plus height 24 gives 36.
            scenarioMenu.setPopupPosition(scenariosButton.getAbsoluteLeft()
                + scenariosButton.getOffsetWidth() - offsetWidth - 5, scenariosButton.getAbsoluteTop()
                + scenariosButton.getOffsetHeight() + 2);
          }
        }
      });
      // Moves focus into the menu so it can be used with the keyboard at once.
      scenarioMenu.getMenu().getElement().focus();
    }
  }
}
