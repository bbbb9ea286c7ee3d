/*
 * Builds the dialog where the user picks a stub by name and version and chooses the agents to run
 * it on. For rows other than database rows, the user also edits input tags, behaviour parameters,
 * log level and response time. The stub browser's two selection models both call
 * onSelectionChange, which fills the agent suggestion, the behaviour table and the response time
 * from the chosen version. A nested provider turns tags and behaviours into config rows, and each
 * row edit calls configurationChanged, which rewrites the stub label unless the user typed one.
 * The OK button, or Enter in the label box, checks the stub and agents, passes the collected
 * values to the callback and hides the dialog.
 */
package com.zaldarex.server.vie.client.view.dialog;

import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.KeyCodes;
import com.google.gwt.event.dom.client.KeyUpEvent;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.uibinder.client.UiHandler;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.DeckLayoutPanel;
import com.google.gwt.user.client.ui.DockLayoutPanel;
import com.google.gwt.user.client.ui.InlineLabel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.ScrollPanel;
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
import com.zaldarex.server.container.shared.tuple.Triple;
import com.zaldarex.server.container.shared.utils.CollectionUtils;
import com.zaldarex.server.container.shared.utils.Function;
import com.zaldarex.server.vie.client.datamodel.AgentInstanceModel;
import com.zaldarex.server.vie.client.datamodel.Behaviour;
import com.zaldarex.server.vie.client.datamodel.BehaviourParameter;
import com.zaldarex.server.vie.client.datamodel.ConfigGroup;
import com.zaldarex.server.vie.client.datamodel.ConfigParameter;
import com.zaldarex.server.vie.client.datamodel.DefaultConfigGroup;
import com.zaldarex.server.vie.client.datamodel.InputTagDefinition;
import com.zaldarex.server.vie.client.datamodel.LogLevel;
import com.zaldarex.server.vie.client.datamodel.ResponseTime;
import com.zaldarex.server.vie.client.datamodel.StubDefinition;
import com.zaldarex.server.vie.client.datamodel.dashboardrows.DashboardRowVisitorAdapter;
import com.zaldarex.server.vie.client.datamodel.dashboardrows.DatabaseComponent;
import com.zaldarex.server.vie.client.datamodel.dashboardrows.StandardComponent;
import com.zaldarex.server.vie.client.datamodel.dashboardrows.StandardOperation;
import com.zaldarex.server.vie.client.datamodel.dashboardrows.Stubbable;
import com.zaldarex.server.vie.client.widget.BehaviourConfigDataProvider;
import com.zaldarex.server.vie.client.widget.BehaviourConfigWidget;
import com.zaldarex.server.vie.client.widget.ResponseTimeWidget;
import com.zaldarex.server.vie.client.widget.SelectAgentsWidget;
import com.zaldarex.server.vie.client.widget.StubBrowser;
import com.zaldarex.server.vie.client.widget.configtable.ConfigRow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class StartStubDialog extends AbstractDialog implements SelectionChangeEvent.Handler, ChangeHandler {

	/**
	 * Group name given to the input tag rows built in addInputTags.
	 */
	private static final String INPUT_TAGS_CONFIG_NAME = "Input tags";

	private static final Binder binder = GWT.create(Binder.class);
	/**
	 * Fields marked provided must be assigned before createAndBindUi runs, which is why the
	 * constructor creates stubsBrowser, selectAgentsWidget and stackPanel before calling
	 * setWidget.
	 */
	@UiField(provided = true)
	StubBrowser stubsBrowser;
	@UiField(provided = true)
	SelectAgentsWidget selectAgentsWidget;
	@UiField
	ResponseTimeWidget responseTimeWidget;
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
	@UiField(provided = true)
	StackLayoutPanel stackPanel;
	@UiField
	ScrollPanel responseTimeScrollPanel;
	@UiField
	ScrollPanel selectAgentsScrollPanel;
	@UiField
	BehaviourConfigWidget behavioursTable;

	/**
	 * Built from the constructor's stub set; it feeds the list of names and hands out a versions
	 * provider for each name node.
	 */
	private final StubsDataProvider stubsDataProvider;

	/**
	 * Only used for the label text when no version is selected; the version model below is what
	 * okButtonClicked starts.
	 */
	private SingleSelectionModel<StubDefinitionNameNode> stubNameSelectionModel;
	private SingleSelectionModel<StubDefinition> stubVersionSelectionModel;
	private final StartStubDialogCallback callback;

	/**
	 * Stays null for database rows, so each use is null-checked; that null also makes
	 * okButtonClicked send empty tag and parameter collections.
	 */
	private BehaviourConfigDataProviderImplementation behaviourConfigDataProvider;
	/**
	 * True once the user has entered a non-blank label; while true, configurationChanged leaves
	 * the label text alone.
	 */
	private boolean customStubLabel;

	/**
	 * Keyed by a stub's unique project ID; gives the agent to preselect while the user has not
	 * picked agents.
	 */
	private final Map<String, AgentInstanceModel> agentSuggestions;

	public StartStubDialog(final Stubbable stubbable, Set<StubDefinition> stubs, List<AgentInstanceModel> agents,
			Map<String, AgentInstanceModel> agentSuggestions, StartStubDialogCallback callback) {
		super("Start stub", true);
		this.callback = callback;
		this.agentSuggestions = agentSuggestions;
		stackPanel = new StackLayoutPanelWithTwisties(Style.Unit.EM);
		stubsDataProvider = new StubsDataProvider(stubs);
		stubsBrowser = new StubBrowser();
		// stubsDataProvider must already exist here because initialiseStubsBrowser reads it.
		initialiseStubsBrowser();
		selectAgentsWidget = new SelectAgentsWidget();

		// Binding fills the plain UiFields; everything below relies on the deck, labels and panels
		// being present.
		setWidget(binder.createAndBindUi(this));
		setWidth("500px");
		super.setHeightToMax();


		// Chooses the deck page: a no-stubs message, a no-agents message, or the main form; only
		// the last branch enables the OK button here.
		if (stubs.size() == 0) {
			// Names the row kind for the message; if it yields null, the message text from the
			// template is kept.
			String name = stubbable.accept(new DashboardRowVisitorAdapter<String>() {
				@Override
				public String visit(StandardComponent component) {
					return "Component";
				}

				@Override
				public String visit(StandardOperation operation) {
					return "Operation";
				}

				@Override
				public String visit(DatabaseComponent component) {
					return "Database";
				}
			});
			if (name != null) {
				noStubsMessage.setText("There are no stubs published for this " + name);
			}
			deck.setWidget(noStubsMessage);
		}
		else if (agents.size() == 0) {
			deck.setWidget(noAgentsMessage);
		}
		else {
			deck.setWidget(mainContent);
			getCaption().setText("");
			okButton.setEnabled(true);
		}

		// The literal true autoboxes to the cached Boolean.TRUE, which is why the identity check
		// below matches database rows.
		Boolean isDatabase = stubbable.accept(new DashboardRowVisitorAdapter<Boolean>() {
			@Override
			public Boolean visit(DatabaseComponent component) {
				return true;
			}
        });
		if (isDatabase == Boolean.TRUE) {
			// TODO this code should be less opaque - should rename the collapsible tabs in the UI builder
			stackPanel.setHeaderText(stackPanel.getWidgetIndex(selectAgentsScrollPanel), "Agent");
			selectAgentsWidget.setSingleSelectMode(true);
			// behaviourConfigDataProvider stays null on this path; responseTimeWidget is still
			// bound, so onSelectionChange and okButtonClicked still use it.
			stackPanel.remove(behavioursTable);
			stackPanel.remove(responseTimeScrollPanel);
		}
		else {
			// The provider pushes rows into the table and calls configurationChanged on this
			// dialog after row edits and after each setData.
			behaviourConfigDataProvider = new BehaviourConfigDataProviderImplementation();
			behaviourConfigDataProvider.addDisplay(behavioursTable);
			behaviourConfigDataProvider.setConfigurationChangeListener(this);
		}
		    
		initialiseSelectAgentsWidget(agents);
		// onChange tracks whether the label text is the user's own or generated.
		stubLabel.addChangeHandler(this);
		addButton(okButton);
		showCloseButton("Cancel");
	}

	private void initialiseStubsBrowser() {
		stubNameSelectionModel = stubsBrowser.getStubNamesSelectionModel();
		stubVersionSelectionModel = stubsBrowser.getStubVersionsSelectionModel();
		stubNameSelectionModel.addSelectionChangeHandler(this);
		stubVersionSelectionModel.addSelectionChangeHandler(this);
		stubsBrowser.setStubNamesData(stubsDataProvider);
		// A lone stub name is selected at once; versions get the same treatment when the browser
		// asks for a name's versions below.
		selectFirstIfOnly(stubsDataProvider, stubNameSelectionModel);
		stubsBrowser.setStubVersionsData(new StubBrowser.DataProviderProvider<StubDefinitionNameNode, StubDefinition>() {
			@Override
			public AbstractDataProvider<StubDefinition> getDataProvider(StubDefinitionNameNode parentNode) {

				// A versions provider is fetched each time the browser asks for a name node's
				// versions.
				ListDataProvider<StubDefinition> versionsDataProvider = stubsDataProvider.getVersionsDataProvider(parentNode);
				selectFirstIfOnly(versionsDataProvider, stubVersionSelectionModel);
				return versionsDataProvider; }});
	}

	/**
	 * Removes duplicate agents by ID, and a later agent with the same ID replaces an earlier one.
	 * For example, A(id 1), B(id 1) and C(id 2) give two agents, B and C. The list follows HashMap
	 * order, not input order.
	 */
	private void initialiseSelectAgentsWidget(List<AgentInstanceModel> agents) {
		Map<String, AgentInstanceModel> agentMap = new HashMap<String, AgentInstanceModel>();
		for (AgentInstanceModel agentInstanceModel : agents) {
			agentMap.put(agentInstanceModel.getId(), agentInstanceModel);
		}
		List<AgentInstanceModel> reducedList = new ArrayList<AgentInstanceModel>(agentMap.values());
		selectAgentsWidget.setAgents(reducedList);
	}

	/**
	 * Selects only when there is exactly one item; with zero or several items, nothing is selected
	 * and the user must choose.
	 */
	private <T> void selectFirstIfOnly(ListDataProvider<T> dataProvider, SingleSelectionModel<T> selectionModel) {
		List<T> data = dataProvider.getList();
		if (data.size() == 1) {
			selectionModel.setSelected(data.get(0), true);
		}
	}

	/**
	 * Both selection models call this, so it reads both models' current state rather than the
	 * event source. With a version chosen, the label shows that stub and its data fills the form;
	 * otherwise the label shows the chosen name or a placeholder.
	 */
	@Override
	public void onSelectionChange(SelectionChangeEvent event) {
		String stubLabelPrefix;
		StubDefinition selectedStub = stubVersionSelectionModel.getSelectedObject();
		if (selectedStub != null) {
			stubLabelPrefix = selectedStub.toString();
			// The suggestion applies only until the user picks agents, so switching versions never
			// overrides the user's choice.
			if (!selectAgentsWidget.isUserAgentSelectionMade()) {
				String projectId = selectedStub.getUniqueProjectId();
				AgentInstanceModel agentInstanceModel = agentSuggestions.get(projectId);
				if (agentInstanceModel != null) {
					selectAgentsWidget.setSelectedAgents(agentInstanceModel);
				}
			}
			if (behaviourConfigDataProvider != null) {
				// setData rebuilds the rows and then regenerates the label through valueChanged,
				// unless the label is custom.
				behaviourConfigDataProvider.setData(selectedStub.getTags(), selectedStub.getBehaviours());
			}
			ResponseTime defaultResponseTime = selectedStub.getDefaultResponseTime();
			if (responseTimeWidget != null) {
				responseTimeWidget.setResponseTime(defaultResponseTime);
			}
		}
		else {
			StubDefinitionNameNode selectedStubNameNode = stubNameSelectionModel.getSelectedObject();
			if (selectedStubNameNode == null) {
				stubLabelPrefix = "<<None selected>>";
			}
			else {
				stubLabelPrefix = selectedStubNameNode.getName();
			}
		}
		stubNameLabel.setText(stubLabelPrefix);
	}

	@UiHandler("stubLabel")
	void returnPressed(KeyUpEvent event) {
		if(event.getNativeKeyCode() == KeyCodes.KEY_ENTER) {
			okButtonClicked(null);
		}
	}

	@UiHandler("okButton")
	public void okButtonClicked(ClickEvent event) {
		StubDefinition stub = stubVersionSelectionModel.getSelectedObject();
		if (stub == null) {
			new AlertDialog("Invalid configuration", "Please select a stub and version to start"); 
		}
		else {
			Set<AgentInstanceModel> agents = selectAgentsWidget.getSelectedAgents();
			if (agents == null || agents.isEmpty()) {
				new AlertDialog("Invalid configuration", "Please select one or more agents to run the stub on");
			}
			else {
				ResponseTime responseTime = responseTimeWidget.getResponseTime();
				// Without a callback nothing is sent and the dialog stays open.
				if (callback != null) {
					Map<InputTagDefinition, String> inputTagValues;
					List<Triple<String, BehaviourParameter, String>> behaviourParameterValues;
					// Stays null for database rows, where no provider exists.
					ConfigRow<ConfigParameter> logLevel = null;
					if (behaviourConfigDataProvider != null) {
						inputTagValues = behaviourConfigDataProvider.getInputTagValues();
						behaviourParameterValues = behaviourConfigDataProvider.getBehaviourParameterValues();
						logLevel = behaviourConfigDataProvider.getLogLevel();
					}
					else {
						inputTagValues = new HashMap<InputTagDefinition, String>(0);
						behaviourParameterValues = new ArrayList<Triple<String, BehaviourParameter, String>>(0);
					}
					// The label is passed as typed, without trimming.
					callback.startStubs(stub, agents, inputTagValues, behaviourParameterValues, responseTime, stubLabel.getText(), logLevel);
					hide();
				}
			}
		}
	}

	/**
	 * Runs after any config row value changes and after each setData.
	 */
	public void configurationChanged() {
		if (behaviourConfigDataProvider != null && !customStubLabel) {
			stubLabel.setText(behaviourConfigDataProvider.getLabel());
		}
	}

	@Override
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

	/**
	 * Static nested class, so it reaches the dialog only through the listener field set by
	 * setConfigurationChangeListener.
	 */
	private static final class BehaviourConfigDataProviderImplementation implements BehaviourConfigDataProvider, ConfigRow.ConfigRowValueChangeListener {
		private BehaviourConfigWidget behavioursTable;
		private List<ConfigRow<InputTagDefinition>> inputTagRows;
		/**
		 * Emptied and refilled by each setData call.
		 */
		private final List<ConfigGroup<BehaviourParameter>> behaviourGroups = new LinkedList<ConfigGroup<BehaviourParameter>>();
		private ConfigGroup<InputTagDefinition> inputTagsGroup;
		private StartStubDialog configurationChangeListener;
		/**
		 * A single log-level row is kept across stub changes, unlike the tag and behaviour rows,
		 * which setData recreates.
		 */
		final ConfigRow<ConfigParameter> logLevelRow = new ConfigRow<ConfigParameter>(new LogLevel());

		@Override
		public void addDisplay(BehaviourConfigWidget behavioursTable) {
			this.behavioursTable = behavioursTable;
		}

		public void setConfigurationChangeListener(StartStubDialog configurationChangeListener) {
			this.configurationChangeListener = configurationChangeListener;
		}

		/**
		 * Returns an empty map before any setData; rows with equal tag definitions collapse to the
		 * last row's value.
		 */
		public Map<InputTagDefinition, String> getInputTagValues() {
			Map<InputTagDefinition, String> map = new HashMap<InputTagDefinition, String>();
			if (inputTagRows != null) {
				for (ConfigRow<InputTagDefinition> row : inputTagRows) {
					map.put(row.getParameterDefinition(), row.getValue());
				}
			}
			return map;
		}

		/**
		 * Flattens the groups into (behaviour name, parameter, value) triples in group order, then
		 * row order.
		 */
		public List<Triple<String, BehaviourParameter, String>> getBehaviourParameterValues() {
			List<Triple<String, BehaviourParameter, String>> list = new LinkedList<Triple<String, BehaviourParameter, String>>();
			for (ConfigGroup<BehaviourParameter> behaviourGroup : behaviourGroups) {
				for (ConfigRow<BehaviourParameter> row : behaviourGroup.getParameterRows()) {
					Triple<String, BehaviourParameter, String> triple = new Triple<String, BehaviourParameter, String>(behaviourGroup.getName(), row.getParameterDefinition(), row.getValue());
					list.add(triple);
				}
			}
			return list;
		}

		public ConfigRow<ConfigParameter> getLogLevel() {
			return logLevelRow;
		}

		/**
		 * Rows must be built before refresh pushes them to the table; valueChanged runs last so
		 * the label reflects the new rows.
		 */
		public void setData(List<InputTagDefinition> inputTags, List<Behaviour> behaviours) {
			clear();
			addInputTags(inputTags);
			addBehaviours(behaviours);
			refresh();
			valueChanged();
		}

		/**
		 * Only the behaviour groups need clearing, because addInputTags replaces the tag rows and
		 * group wholesale.
		 */
		private void clear() {
			behaviourGroups.clear();
		}

		/**
		 * Requires addDisplay and addInputTags to have run first, because it uses behavioursTable
		 * and inputTagsGroup.
		 */
		public void refresh() {
			behavioursTable.setInputTags(inputTagsGroup);
			behavioursTable.setBehaviours(behaviourGroups);
			behavioursTable.showLogConfig(logLevelRow);
			behavioursTable.selectGroup(inputTagsGroup);
		}

		public void addInputTags(List<InputTagDefinition> inputTags) {
			inputTagRows = new ArrayList<ConfigRow<InputTagDefinition>>(inputTags.size());
			for (InputTagDefinition tagDefinition : inputTags) {
				ConfigRow<InputTagDefinition> configRow = new ConfigRow<InputTagDefinition>(tagDefinition);
				configRow.setValueChangeListener(this);
				inputTagRows.add(configRow);
			}
			inputTagsGroup = new DefaultConfigGroup<InputTagDefinition>(INPUT_TAGS_CONFIG_NAME, null, inputTagRows);
		}

		public void addBehaviours(List<Behaviour> behaviours) {
			for (Behaviour behaviour : behaviours) {

				// Each parameter row reports edits to this provider, which passes them on through
				// valueChanged.
				List<ConfigRow<BehaviourParameter>> parameters = CollectionUtils.transform(behaviour.getParameters(),
						new Function<BehaviourParameter, ConfigRow<BehaviourParameter>>() {

							@Override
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

		@Override
		public void valueChanged() {
			if (configurationChangeListener != null) {
				configurationChangeListener.configurationChanged();
			}
		}

		/**
		 * Lists changed tag rows as name(value) and changed parameter rows as
		 * behaviour/name(value), separated by spaces and trimmed. For example, tag region set to
		 * eu and Delay's ms set to 50 give "region(eu) Delay/ms(50)".
		 */
		public String getLabel() {
			StringBuilder builder = new StringBuilder();
			if (inputTagRows != null) {
				for (ConfigRow<InputTagDefinition> inputTagRow : inputTagRows) {
					if (inputTagRow.hasChanged()) {
						builder.append(inputTagRow.getName()).append('(').append(inputTagRow.getValue()).append(") ");
					}
				}
			}
			for (ConfigGroup<BehaviourParameter> group : behaviourGroups) {
				String behaviourName = group.getName();
				for (ConfigRow<BehaviourParameter> parameterRow : group.getParameterRows()) {
					if (parameterRow.hasChanged()) {
						builder.append(behaviourName).append('/').append(parameterRow.getName()).append('(').append(parameterRow.getValue()).append(") ");
					}
				}
			}
			return builder.toString().trim();
		}
	}

	/**
	 * GWT.create generates this binder; createAndBindUi then builds the widget tree and fills this
	 * dialog's UiFields.
	 */
	interface Binder extends UiBinder<Widget, StartStubDialog> {}
}
