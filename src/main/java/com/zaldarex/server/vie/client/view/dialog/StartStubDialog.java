/*
 * Builds the body of a GWT dialog where the user picks a published stub version, the agents to run
 * it on, input-tag and behaviour values, a log level, a response time, environment tasks and
 * pass-through events, then packs them into a StubDeploymentDescriptorGroup for the callback. The
 * constructors build the UiBinder widget tree. setStartUpDetails must run next, either called
 * directly or through the three-argument constructor. It fills the stub browser, removes the stack
 * sections that do not apply, and creates the agent selector. Selecting a stub version loads its
 * tags, behaviours, tasks and events into the widgets. The inner data provider reports row edits
 * back so the stub label can be regenerated. OK validates the stub, then the agents, then the
 * response time, and onStartStubResult either hides the host dialog or shows the agent problems.
 */
package com.zaldarex.server.vie.client.view.dialog;

import com.allen_sauer.gwt.log.client.Log;
import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.KeyUpEvent;
import com.google.gwt.event.logical.shared.SelectionEvent;
import com.google.gwt.event.logical.shared.SelectionHandler;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.uibinder.client.UiHandler;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.DeckLayoutPanel;
import com.google.gwt.user.client.ui.DockLayoutPanel;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.InlineLabel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.ResizeComposite;
import com.google.gwt.user.client.ui.ScrollPanel;
import com.google.gwt.user.client.ui.SimpleLayoutPanel;
import com.google.gwt.user.client.ui.StackLayoutPanel;
import com.google.gwt.user.client.ui.TextBox;
import com.google.gwt.user.client.ui.Widget;
import com.google.gwt.view.client.AbstractDataProvider;
import com.google.gwt.view.client.ListDataProvider;
import com.google.gwt.view.client.SelectionChangeEvent;
import com.google.gwt.view.client.SingleSelectionModel;
import com.zaldarex.server.container.client.view.dialog.AbstractDialog;
import com.zaldarex.server.container.client.view.dialog.AlertDialog;
import com.zaldarex.server.container.client.widget.StackLayoutPanelWithTwisties;
import com.zaldarex.server.container.shared.datamodel.EnvironmentId;
import com.zaldarex.server.container.shared.tuple.Triple;
import com.zaldarex.server.container.shared.utils.CollectionUtils;
import com.zaldarex.server.container.shared.utils.Function;
import com.zaldarex.server.vie.client.datamodel.AgentInstanceModel;
import com.zaldarex.server.vie.client.datamodel.Behaviour;
import com.zaldarex.server.vie.client.datamodel.BehaviourParameter;
import com.zaldarex.server.vie.client.datamodel.ConfigGroup;
import com.zaldarex.server.vie.client.datamodel.ConfigParameter;
import com.zaldarex.server.vie.client.datamodel.DefaultConfigGroup;
import com.zaldarex.server.vie.client.datamodel.EnvironmentTask;
import com.zaldarex.server.vie.client.datamodel.InputTagDefinition;
import com.zaldarex.server.vie.client.datamodel.ResponseDistributionName;
import com.zaldarex.server.vie.client.datamodel.ResponseTime;
import com.zaldarex.server.vie.client.datamodel.StubDefinition;
import com.zaldarex.server.vie.client.datamodel.dashboardrows.DashboardRowVisitorAdapter;
import com.zaldarex.server.vie.client.datamodel.dashboardrows.DatabaseComponent;
import com.zaldarex.server.vie.client.datamodel.dashboardrows.StandardComponent;
import com.zaldarex.server.vie.client.datamodel.dashboardrows.StandardOperation;
import com.zaldarex.server.vie.client.nls.GHMessages;
import com.zaldarex.server.vie.client.presenter.StubDefinitionFactory;
import com.zaldarex.server.vie.client.widget.BehaviourConfigDataProvider;
import com.zaldarex.server.vie.client.widget.BehaviourConfigWidget;
import com.zaldarex.server.vie.client.widget.EnvironmentTasksWidget;
import com.zaldarex.server.vie.client.widget.ResponseTimeWidget;
import com.zaldarex.server.vie.client.widget.SelectAgentsWidget;
import com.zaldarex.server.vie.client.widget.StubBrowser;
import com.zaldarex.server.vie.client.widget.configtable.ConfigRow;
import com.zaldarex.server.vie.client.widget.passthrough.PassThroughWidget;
import com.zaldarex.server.vie.shared.datamodel.AgentGroupCriteria;
import com.zaldarex.server.vie.shared.datamodel.AgentSelectionSummary;
import com.zaldarex.server.vie.shared.datamodel.BehaviourParameterDetails;
import com.zaldarex.server.vie.shared.datamodel.LogLevel;
import com.zaldarex.server.vie.shared.datamodel.ResponseTimeDetails;
import com.zaldarex.server.vie.shared.datamodel.StubConfigurationDetails;
import com.zaldarex.server.vie.shared.datamodel.StubDefinitionId;
import com.zaldarex.server.vie.shared.datamodel.StubDeploymentDescriptorGroup;
import com.zaldarex.server.vie.shared.datamodel.StubInputTagDetails;
import com.zaldarex.server.vie.shared.datamodel.WireEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This dialog is used to select stub deployment details prior to the stub being started. It packages these
 * up as a {@link StubDeploymentDescriptorGroup} for the callback.
 * 
 */
public class StartStubDialog extends ResizeComposite implements SelectionChangeEvent.Handler, ChangeHandler {

	/**
	 * Created once for the class and shared by every instance; all user-visible text comes from
	 * it.
	 */
	private static final GHMessages ghMessages = GWT.create(GHMessages.class);
	/**
	 * Group name under which the input-tag rows appear in the behaviours table.
	 */
	private static final String INPUT_TAGS_CONFIG_NAME = ghMessages.startStubDialog_inputTags();

	interface Binder extends UiBinder<Widget, StartStubDialog> {
		// empty
	}

	private static final Binder binder = GWT.create(Binder.class);

	/**
	 * Opens the panel of the dialog that a failed validation points at.
	 */
	public interface StartStubPanelNavigator {
		void showEngineSelectionPanel();
	}

	/**
	 * The outcome of validating one part of the configuration: resolve shows the problem, if any,
	 * and returns whether the stub may be started.
	 */
	public interface StubStartValidationAction {
		/**
		 * Shared result for a part that passed validation: it never uses the navigator and allows
		 * the start.
		 */
		StubStartValidationAction SUCCESS_ACTION = new StubStartValidationAction() {
			@Override
			public boolean resolve(StartStubPanelNavigator panelNavigator) {
				return true;
			}
		};

		boolean resolve(StartStubPanelNavigator panelNavigator);
	}

	/**
	 * Provided field, built in the private constructor so that it exists before binding.
	 */
	@UiField(provided = true)
	StubBrowser stubsBrowser;
	
	@UiField
	ResponseTimeWidget responseTimeWidget;
	
	@UiField
	EnvironmentTasksWidget environmentTasksWidget;
	
	@UiField
	InlineLabel stubNameLabel;
	
	@UiField
	Button okButton;
	
	@UiField
	Label noStubsMessage;
	
	@UiField
	Label noAgentsMessage;
	
	@UiField
	DeckLayoutPanel deck;

	@UiField
	DockLayoutPanel mainContent;

	@UiField
	TextBox stubLabel;

	/**
	 * Provided field, so the binder lays out the StackLayoutPanelWithTwisties created in the
	 * constructor.
	 */
	@UiField(provided = true)
	StackLayoutPanel stackPanel;

	@UiField
	ScrollPanel responseTimeScrollPanel;

	@UiField
	ScrollPanel environmentTasksScrollPanel;

	/**
	 * Starts empty; setStartUpDetails fills it because the agent widget's mode depends on whether
	 * the stub is a database stub.
	 */
	@UiField
	SimpleLayoutPanel selectAgentsWidgetContainer; 

	@UiField
	BehaviourConfigWidget behavioursTable;

	@UiField
	PassThroughWidget passThroughWidget;

	@UiField
	FlowPanel stubLabelStartStub;

	/**
	 * May be null. In that case OK still validates and shows alerts, but nothing is started.
	 */
	private final StartStubDialogCallback callback;

	/**
	 * Host dialog, or null with the one-argument constructor. When null, caption, button placement
	 * and hiding are all skipped.
	 */
	private final AbstractDialog dialog;

	/**
	 * True for database stubs. It sets the agent widget to single selection and chooses the
	 * singular validation message.
	 */
	private boolean singleSelectMode;
	private SingleSelectionModel<StubDefinitionNameNode> stubNameSelectionModel;
	private SingleSelectionModel<StubDefinition> stubVersionSelectionModel;

	private SelectAgentsWidget selectAgentsWidget;
	/**
	 * Stays null for database stubs, so every use is guarded and empty tags and parameters are
	 * sent instead.
	 */
	private BehaviourConfigDataProviderImplementation behaviourConfigDataProvider;

	/**
	 * Set once the user types a non-blank label. While true, configurationChanged leaves stubLabel
	 * alone.
	 */
	private boolean customStubLabel;

	private EnvironmentId environmentId;

	/**
	 * Pass-through events keyed by stub UUID; a stub with no entry gets null from the map.
	 */
	private Map<String, List<WireEvent>> events;
	
	
	public StartStubDialog(StartStubDialogCallback callback) {
		// No host dialog; the caller must still call setStartUpDetails before showing the dialog.
		this(callback, null);
	}

	public StartStubDialog(final StartStubDialogCallback callback, AbstractDialog dialog, final StubDefinitionStartupDetails parameterObject) {
		this(callback, dialog);
		setStartUpDetails(parameterObject);
	}


	private StartStubDialog(final StartStubDialogCallback callback, AbstractDialog theDialog) {
		Log.debug("Enter: SSD.<init>");
		this.callback = callback;
		this.dialog = theDialog;

		// Both provided widgets are assigned here because initWidget on the next lines binds them.
		stackPanel = new StackLayoutPanelWithTwisties(Style.Unit.EM);
		stubsBrowser = new StubBrowser();

		initWidget(binder.createAndBindUi(this));
		// The OK button is moved into the host dialog's button bar, and the dialog's close button
		// acts as Cancel.
		if (theDialog != null) {
			theDialog.setWidth("500px");
			theDialog.setHeightToMax();
			theDialog.addButton(okButton);
			theDialog.showCloseButton(ghMessages.startStubDialog_cancel());
		}

		// Re-lays out the stack whenever another section is opened so that the newly shown panel
		// is sized.
		stackPanel.addSelectionHandler(new SelectionHandler<Integer>() {
			public void onSelection(SelectionEvent<Integer> event) {
				stackPanel.onResize();
			}
		});
		Log.debug("Exit: SSD.<init>");
	}

	public void setStartUpDetails(final StubDefinitionStartupDetails details) {
		this.environmentId = details.environmentId;
		this.events = details.events;
		// Runs before the empty check so that selection handlers are registered even when there
		// are no stubs.
		initialiseStubsBrowser(details.stubs);

		if (details.stubs.size() == 0) {
			// Names the kind of dashboard row for the message. Row types not handled here get the
			// adapter's default, and a null result keeps the label's existing text.
			String name = details.stubbable.accept(new DashboardRowVisitorAdapter<String>() {
				@Override
				public String visit(StandardComponent component) {
					return ghMessages.startStubDialog_component();
				}

				@Override
				public String visit(StandardOperation operation) {
					return ghMessages.startStubDialog_operation();
				}

				@Override
				public String visit(DatabaseComponent component) {
					return ghMessages.startStubDialog_database();
				}
			});
			if (name != null) {
				noStubsMessage.setText(ghMessages.startStubDialog_noStubsPublishedFor(name));
			}
			deck.setWidget(noStubsMessage);
		} else {
			deck.setWidget(mainContent);
			if (dialog != null) {
				// Empty caption because no stub is selected yet.
				dialog.getCaption().setText(""); // initially no stub selected
			}
			okButton.setEnabled(true);
		}
		
		// Database stubs take a single agent. The header is renamed and the behaviours and
		// response-time sections are dropped, so behaviourConfigDataProvider stays null.
		if (details.isDatabase) {
			stackPanel.setHeaderText(stackPanel.getWidgetIndex(selectAgentsWidgetContainer), ghMessages.startStubDialog_agent());
			singleSelectMode = true;
			selectAgentsWidget = new SelectAgentsWidget(singleSelectMode);
			stackPanel.remove(behavioursTable);
			stackPanel.remove(responseTimeScrollPanel);
		} else {
			singleSelectMode = false;
			selectAgentsWidget = new SelectAgentsWidget();
			behaviourConfigDataProvider = new BehaviourConfigDataProviderImplementation();
			behaviourConfigDataProvider.addDisplay(behavioursTable);
			// Edits in the behaviour rows reach configurationChanged through this listener, which
			// keeps the generated label current.
			behaviourConfigDataProvider.setConfigurationChangeListener(this);
		}
		
		// With no agents nothing can be started. Every configuration section and the label area
		// are removed, OK is disabled, and the browser is shrunk to leave room for the no-agents
		// message.
		if (details.agents.size() == 0) {
			stackPanel.remove(selectAgentsWidgetContainer);
			stackPanel.remove(behavioursTable);
			stackPanel.remove(responseTimeScrollPanel);
			stackPanel.remove(environmentTasksScrollPanel);
			stackPanel.remove(passThroughWidget);
			mainContent.remove(stubLabelStartStub);
			okButton.setEnabled(false);
			stubsBrowser.setHeight("50%");
		} else {
			noAgentsMessage.removeFromParent();
		}
		// The agent widget is installed even when the agent list is empty.
		selectAgentsWidgetContainer.setWidget(selectAgentsWidget);
		selectAgentsWidget.setAgents(details.agents);
		// Lets onChange track whether the label text is the user's own.
		stubLabel.addChangeHandler(this);
	}

	/**
	 * Shows the latest agents while the dialog is open, until the user chooses agents: a new list
	 * selects its first agent only.
	 */
	public void updateAgentsAndView(List<AgentInstanceModel> agents) {
		// Once the user has picked agents, refreshed lists are ignored so that the choice is not
		// overwritten.
		if (selectAgentsWidget != null && !selectAgentsWidget.isUserAgentSelectionMade()) {
			selectAgentsWidget.setAgents(agents);
		}
	}

	public Button getOkButton() {
		return okButton;
	}

	public void forceLayout() {
		deck.forceLayout();
		stackPanel.forceLayout();
		// A duration of 0 applies the stack layout at once, without animating.
		stackPanel.animate(0);
	}

	private void initialiseStubsBrowser(Set<StubDefinition> stubs) {
		final StubsDataProvider stubsDataProvider = new StubsDataProvider(stubs);
		stubNameSelectionModel = stubsBrowser.getStubNamesSelectionModel();
		stubVersionSelectionModel = stubsBrowser.getStubVersionsSelectionModel();
		// Both models report to onSelectionChange, so picking either a name or a version updates
		// the view.
		stubNameSelectionModel.addSelectionChangeHandler(this);
		stubVersionSelectionModel.addSelectionChangeHandler(this);

		stubsBrowser.setStubNamesData(stubsDataProvider);
		// When exactly one stub name exists it is pre-selected.
		selectFirstIfOnly(stubsDataProvider, stubNameSelectionModel);

		// Called with a name node to supply its versions. If there is only one version it is
		// selected, so a single stub with a single version arrives ready to start.
		stubsBrowser.setStubVersionsData(new StubBrowser.DataProviderProvider<StubDefinitionNameNode, StubDefinition>() {

			@Override
			public AbstractDataProvider<StubDefinition> getDataProvider(StubDefinitionNameNode parentNode) {
				ListDataProvider<StubDefinition> versionsDataProvider = stubsDataProvider.getVersionsDataProvider(parentNode);
				selectFirstIfOnly(versionsDataProvider, stubVersionSelectionModel);
				return versionsDataProvider;
			}
		});
	}

	/**
	 * Selects the only element when the list holds exactly one. An empty list or a list of two or
	 * more leaves the selection as it was.
	 */
	private <T> void selectFirstIfOnly(ListDataProvider<T> dataProvider, SingleSelectionModel<T> selectionModel) {
		List<T> data = dataProvider.getList();
		if (data.size() == 1) {
			selectionModel.setSelected(data.get(0), true);
		}
	}

	public void onSelectionChange(SelectionChangeEvent event) {
		// this method is triggered when either the stub names or versions trees are updated
		final StubDefinition selectedStub = stubVersionSelectionModel.getSelectedObject();
		String stubLabelPrefix;
		// A selected version supplies the label and loads all of its settings. Otherwise the label
		// shows the selected name, or the "none selected" text when nothing is selected.
		if (selectedStub != null) {
			stubLabelPrefix = selectedStub.toString();
			if (behaviourConfigDataProvider != null) {
				// Rebuilds the behaviour rows for the new stub, which also regenerates the stub
				// label.
				behaviourConfigDataProvider.setData(selectedStub.getTags(), selectedStub.getBehaviours());
			}
			
			// Every version selection resets the response time to AS_PUBLISHED with zero values,
			// discarding earlier edits.
			ResponseTime defaultResponseTime = new ResponseTime(ResponseDistributionName.AS_PUBLISHED, 0L, 0L);
			if (responseTimeWidget != null) {
				responseTimeWidget.setResponseTime(defaultResponseTime);
			}
			List<EnvironmentTask> environmentTasks = selectedStub.getEnvironmentTasks();
			environmentTasksWidget.setEnvironmentTasks(environmentTasks);
			// Stubs without an entry in the map pass null to the widget.
			passThroughWidget.setEvents(events.get(selectedStub.getUuid()));
		} else {
			StubDefinitionNameNode selectedStubNameNode = stubNameSelectionModel.getSelectedObject();
			if (selectedStubNameNode == null) {
				stubLabelPrefix = ghMessages.startStubDialog_noneSelected();
			} else {
				stubLabelPrefix = selectedStubNameNode.getName();
			}
		}
		stubNameLabel.setText(stubLabelPrefix);
	}

	@UiHandler("stubLabel")
	void returnPressed(KeyUpEvent event) {
		// Key code 13 is Enter, so pressing Enter in the label box acts like clicking OK.
		if (event.getNativeKeyCode() == 13) {
			okButtonClicked();
		}
	}

	@UiHandler("okButton")
	void okButtonClicked(ClickEvent event) {
		okButtonClicked();
	}

	/**
	 * Checks run in a fixed order: stub, then agents, then response time. The first failure opens
	 * its section and raises an alert, and the later checks are not reached.
	 */
	public void okButtonClicked() {
		// validate then callback
		StubDefinition stub = stubVersionSelectionModel.getSelectedObject();
		if (stub == null) {
			// Opens the section that needs attention before the alert appears.
			stackPanel.showWidget(stubsBrowser);
			new AlertDialog(ghMessages.startStubDialog_invalidConfiguration(), ghMessages.startStubDialog_selectStubToStart());
		} else if (!selectAgentsWidget.isValidSelection()) {
			stackPanel.showWidget(selectAgentsWidgetContainer);
			String message;
			if (singleSelectMode ) {
				message = ghMessages.startStubDialog_selectAnAgent();
			} else {
				message = ghMessages.startStubDialog_selectOneOrMoreAgents();
			}
			new AlertDialog(ghMessages.startStubDialog_invalidConfiguration(), message);
		} else {
			ResponseTime responseTime = responseTimeWidget.getResponseTime();
			if (!responseTime.isValid()) {
				stackPanel.showWidget(responseTimeScrollPanel);
				new AlertDialog(ghMessages.startStubDialog_invalidConfiguration(), ghMessages.startStubDialog_timeLimitation());
			} else if (callback != null) {
				StubDefinitionId stubId = new StubDefinitionId(environmentId, stub.getUniqueProjectId(), stub.getUuid());

				Set<StubInputTagDetails> inputTagValues;
				List<Triple<String, BehaviourParameterDetails, String>> behaviourParameterValues;
				LogLevel logLevel = null;
				// In database mode there is no provider, so the tag set and parameter list are
				// empty and the log level stays null.
				if (behaviourConfigDataProvider != null) {
					inputTagValues = behaviourConfigDataProvider.getInputTagValues();
					behaviourParameterValues = behaviourConfigDataProvider.getBehaviourParameterValues();
					logLevel = behaviourConfigDataProvider.getLogLevel();
				} else {
					inputTagValues = Collections.emptySet();
					behaviourParameterValues = new ArrayList<Triple<String,BehaviourParameterDetails,String>>(0);
				}
				// Stubs without recorded events send an empty list rather than null.
				List<WireEvent> stubEvents = events.get(stub.getUuid());
				if (stubEvents == null) {
					stubEvents = Collections.emptyList();
				}

				ResponseTimeDetails wireResponseTime = null;
				// AS_PUBLISHED is sent as a null response time. Only the other distribution types
				// are converted into wire details.
				if (responseTime.getType() != ResponseDistributionName.AS_PUBLISHED) {
					wireResponseTime = StubDefinitionFactory.convertResponseTime(responseTime);
				}
				// The label text becomes the group, and it may be empty.
				String group = stubLabel.getText();
				AgentGroupCriteria agentCriteria = selectAgentsWidget.getAgentCriteria();

				StubConfigurationDetails stubConfiguration = new StubConfigurationDetails(stubId, inputTagValues, behaviourParameterValues, logLevel, null, null, wireResponseTime, stubEvents, group);
				StubDeploymentDescriptorGroup deploymentGroup = new StubDeploymentDescriptorGroup(agentCriteria, stubConfiguration);
				callback.startStubs(deploymentGroup);
			}
		}
	}

	/**
	 * The dialog stays open on failure. The agent section is brought forward and a centred
	 * problems dialog reports which agents could not be used.
	 */
	public void onStartStubResult(AgentSelectionSummary agentSelectionSummary, AgentSelectionProblemsDialogCallback callback) {
		if (agentSelectionSummary.isSuccess()) {
			hideIfInDialog();
		} else {
			stackPanel.showWidget(selectAgentsWidgetContainer);
			AgentSelectionProblemsDialog.forStub(agentSelectionSummary, callback).center();
		}
	}

	/**
	 * Called in response to changes in the data provider
	 */
	public void configurationChanged() {
		// Does nothing for database stubs or when the user owns the label. For example, after the
		// user types "mine", later row edits leave that text unchanged.
		if (behaviourConfigDataProvider != null && !customStubLabel) {
			stubLabel.setText(behaviourConfigDataProvider.getLabel());
		}
	}

	/**
	 * The first change event that leaves text marks the label as the user's own. A later change
	 * that leaves it blank or all spaces hands control back and regenerates the label at once.
	 */
	public void onChange(ChangeEvent event) {
		if (!customStubLabel) {
			customStubLabel = !stubLabel.getText().trim().equals("");
		} else {
			if (stubLabel.getText().trim().equals("")) {
				customStubLabel = false;
				configurationChanged();
			}
		}
	}

	@Override
	public void onResize() {
		Log.trace("Entering: StartStubDialog.onResize()");
		super.onResize();
		/**
		 * Retrieve the "top" attribute of the stubsBrowser.  If the start stub dialog is
		 * resized and this attribute is not up to date, it will start with a '0', and thus
		 * will be cut off.
		 */
		String top = stubsBrowser.getElement().getStyle().getTop();
		Log.debug("StubsBrowser.top: " + top);
		// A top value beginning with "0", such as "0px", means the browser is misplaced and forces
		// a full layout. An unset top is an empty string and forces nothing.
		if(top.startsWith("0")) {
			Log.debug("Forcing layout of StartStubDialog as StubsBrowser is at incorrect position");
			forceLayout();
		}
		Log.trace("Exiting: StartStubDialog.onResize()");
	}

	private void hideIfInDialog() {
		if (dialog != null) {
			dialog.hide();
		}
	}

	/**
	 * Holds the configuration rows for the currently selected stub. It acts as the row
	 * value-change listener, turns the rows into wire values when OK is clicked, and builds the
	 * automatic stub label.
	 */
	private static final class BehaviourConfigDataProviderImplementation implements BehaviourConfigDataProvider,
			ConfigRow.ConfigRowValueChangeListener {

		private BehaviourConfigWidget behavioursTable;
		private List<ConfigRow<InputTagDefinition>> inputTagRows;
		/**
		 * Final list that is reused: clear empties it for each new stub, while inputTagRows is
		 * replaced outright.
		 */
		private final List<ConfigGroup<BehaviourParameter>> behaviourGroups = new LinkedList<ConfigGroup<BehaviourParameter>>();
		private ConfigGroup<InputTagDefinition> inputTagsGroup;
		private StartStubDialog configurationChangeListener;
		/**
		 * Created once per provider and never reset by setData, so the chosen log level carries
		 * over when the user switches stubs.
		 */
		final ConfigRow<ConfigParameter> logLevelRow = new ConfigRow<ConfigParameter>(new com.zaldarex.server.vie.client.datamodel.LogLevel());

		
		public void addDisplay(BehaviourConfigWidget behavioursTable) {
			this.behavioursTable = behavioursTable;
		}

		public void setConfigurationChangeListener(StartStubDialog configurationChangeListener) {
			this.configurationChangeListener = configurationChangeListener;
		}

		/**
		 * One entry per input-tag row, holding its name and current value. Before any stub has
		 * been selected the result is an empty set.
		 */
		public Set<StubInputTagDetails> getInputTagValues() {
			if (inputTagRows != null) {
				Set<StubInputTagDetails> out = new HashSet<StubInputTagDetails>();
				for (ConfigRow<InputTagDefinition> row : inputTagRows) {
					out.add(new StubInputTagDetails(row.getName(), row.getValue(), null));
				}
				return out;
			}
			return Collections.emptySet();
		}

		/**
		 * Flattens the groups in order into (behaviour name, parameter key, value) triples. For
		 * example, group Delay with row ms set to 50 gives ("Delay", details keyed ms, "50").
		 */
		public List<Triple<String, BehaviourParameterDetails, String>> getBehaviourParameterValues() {
			List<Triple<String,BehaviourParameterDetails,String>> list = new LinkedList<Triple<String,BehaviourParameterDetails,String>>();
			for (ConfigGroup<BehaviourParameter> behaviourGroup : behaviourGroups) {
				for (ConfigRow<BehaviourParameter> row : behaviourGroup.getParameterRows()) {
					BehaviourParameter behaviourParameter = row.getParameterDefinition();
					BehaviourParameterDetails behaviourParameterDetails = new BehaviourParameterDetails(behaviourParameter.getKey(), null, null);
					Triple<String, BehaviourParameterDetails, String> triple = new Triple<String, BehaviourParameterDetails, String>(behaviourGroup.getName(), behaviourParameterDetails, row.getValue());
					list.add(triple);
				}
			}
			return list;
		}

		/**
		 * Only the exact values "DEBUG", "NORMAL" and "NONE" map to a level; any other value,
		 * including null, gives null.
		 */
		public LogLevel getLogLevel() {
			if (logLevelRow != null) {
				String logLevelValue = logLevelRow.getValue();
				if ("DEBUG".equals(logLevelValue)) {
					return LogLevel.DEBUG;
				} else if ("NORMAL".equals(logLevelValue)) {
					return LogLevel.NORMAL;
				} else if ("NONE".equals(logLevelValue)) {
					return LogLevel.NONE;
				}
			}
			return null;
		}

		/**
		 * The order matters: old groups are dropped, the new rows are built and pushed to the
		 * table, and then the dialog is told so that it can regenerate the label.
		 */
		public void setData(final List<InputTagDefinition> inputTags, List<Behaviour> behaviours) {
			clear();
			addInputTags(inputTags);
			addBehaviours(behaviours);
			refresh();
			valueChanged();
		}

		private void clear() {
			behaviourGroups.clear();
		}

		public void refresh() {
			// After each reload the input-tags group is the selected group in the table.
			behavioursTable.setInputTags(inputTagsGroup);
			behavioursTable.setBehaviours(behaviourGroups);
			this.behavioursTable.showLogConfig(logLevelRow);
			this.behavioursTable.selectGroup(inputTagsGroup);
		}

		public void addInputTags(List<InputTagDefinition> inputTags) {
			// Replaces the previous rows. Each new row reports its edits to this provider.
			inputTagRows = new ArrayList<ConfigRow<InputTagDefinition>>(inputTags.size());
			for (InputTagDefinition tagDefinition : inputTags) {
				ConfigRow<InputTagDefinition> configRow = new ConfigRow<InputTagDefinition>(tagDefinition);
				configRow.setValueChangeListener(this);
				inputTagRows.add(configRow);
			}
			inputTagsGroup = new DefaultConfigGroup<InputTagDefinition>(INPUT_TAGS_CONFIG_NAME, null, inputTagRows);
		}

		/**
		 * Appends to behaviourGroups, so earlier groups must already have been removed by clear.
		 */
		public void addBehaviours(List<Behaviour> behaviours) {
			for (Behaviour behaviour : behaviours) {
				List<ConfigRow<BehaviourParameter>> parameters = CollectionUtils.transform(
						behaviour.getParameters(), 
						new Function<BehaviourParameter, ConfigRow<BehaviourParameter>>() {
					public ConfigRow<BehaviourParameter> apply(BehaviourParameter parameter) {
						ConfigRow<BehaviourParameter> configRow = new ConfigRow<BehaviourParameter>(parameter);
						configRow.setValueChangeListener(BehaviourConfigDataProviderImplementation.this);
						return configRow;
					}
				});
				ConfigGroup<BehaviourParameter> behaviourGroup = new DefaultConfigGroup<BehaviourParameter>(behaviour.getName(), behaviour.getType(), parameters);
				behaviourGroups.add(behaviourGroup);
			}
		}

		/**
		 * Row edits and setData both end here and forward to the dialog when a listener is set.
		 */
		public void valueChanged() {
			if (configurationChangeListener != null) {
				configurationChangeListener.configurationChanged();
			}
		}

		/**
		 * Lists only the rows the user has changed, tags first and then behaviour parameters. For
		 * example, tag env set to test and parameter ms of behaviour Delay set to 50 give
		 * "env(test) Delay/ms(50)". Before any stub has been selected there are no rows, and the
		 * result is empty.
		 */
		public String getLabel() {
			StringBuilder builder = new StringBuilder();
			List<ConfigRow<InputTagDefinition>> tagRows = inputTagRows != null ? inputTagRows : Collections.<ConfigRow<InputTagDefinition>>emptyList();
			for (ConfigRow<InputTagDefinition> inputTagRow : tagRows) {
				if (inputTagRow.hasChanged()) {
					builder.append(inputTagRow.getName());
					builder.append('(');
					builder.append(inputTagRow.getValue());
					builder.append(") ");
				}
			}
			for (ConfigGroup<BehaviourParameter> group : behaviourGroups) {
				String behaviourName = group.getName();
				for (ConfigRow<BehaviourParameter> parameterRow : group.getParameterRows()) {
					if (parameterRow.hasChanged()) {
						builder.append(behaviourName);
						builder.append('/');
						builder.append(parameterRow.getName());
						builder.append('(');
						builder.append(parameterRow.getValue());
						builder.append(") ");
					}
				}
			}
			// trim removes the trailing space left after the last entry. When no row has changed,
			// the result is an empty string.
			return builder.toString().trim();
		}
	}

}
