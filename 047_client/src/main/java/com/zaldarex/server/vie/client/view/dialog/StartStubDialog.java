/*
 * Builds and runs the modal dialog that starts a stub: the user picks a stub name and version, one
 * or more agents, behaviour and input tag values, a response time and a label, and OK passes the
 * result to a StartStubDialogCallback. The constructor creates the provided widgets, binds the UI,
 * then picks which deck page to show from the stub and agent counts. Selection changes in the stub
 * browser drive onSelectionChange, which fills every other panel from the chosen version.
 * Behaviour rows report edits through the nested provider back to configurationChanged, which
 * rewrites the label unless the user has typed their own. For database rows the behaviour and
 * response time panels are removed and the provider stays null, so every use of it checks for null
 * first.
 */
package com.zaldarex.server.vie.client.view.dialog;

import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.KeyCodes;
import com.google.gwt.event.dom.client.KeyUpEvent;
import com.google.gwt.event.logical.shared.CloseEvent;
import com.google.gwt.event.logical.shared.CloseHandler;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.uibinder.client.UiHandler;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.DeckLayoutPanel;
import com.google.gwt.user.client.ui.DockLayoutPanel;
import com.google.gwt.user.client.ui.InlineLabel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.PopupPanel;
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
import com.zaldarex.server.vie.client.datamodel.EnvironmentTask;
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
import com.zaldarex.server.vie.client.widget.EnvironmentTasksWidget;
import com.zaldarex.server.vie.client.widget.ResponseTimeWidget;
import com.zaldarex.server.vie.client.widget.SelectAgentsWidget;
import com.zaldarex.server.vie.client.widget.StubBrowser;
import com.zaldarex.server.vie.client.widget.configtable.ConfigRow;
import com.zaldarex.server.vie.client.widget.passthrough.PassThroughWidget;
import com.zaldarex.server.vie.shared.datamodel.WireEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class StartStubDialog extends AbstractDialog implements SelectionChangeEvent.Handler,
        ChangeHandler {
    /**
     * Name of the group that holds the input tag rows in the behaviour table.
     */
    private static final String INPUT_TAGS_CONFIG_NAME = "Input tags";

    interface Binder extends UiBinder<Widget, StartStubDialog> {
    }

    private static final Binder binder = GWT.create(Binder.class);

    /**
     * Fields marked provided = true are created in the constructor, and must be assigned before
     * createAndBindUi runs or the binder would find them null.
     */
    @UiField(provided = true)
    StubBrowser stubsBrowser;

    @UiField(provided = true)
    SelectAgentsWidget selectAgentsWidget;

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

    @UiField(provided = true)
    StackLayoutPanel stackPanel;

    @UiField
    ScrollPanel responseTimeScrollPanel;

    @UiField
    ScrollPanel selectAgentsScrollPanel;

    @UiField
    BehaviourConfigWidget behavioursTable;

    @UiField
    Button filterAgents;
    
    @UiField
    PassThroughWidget passThroughWidget;

    /**
     * Holds every published stub, grouped by name. The stub browser pages read it for names and
     * for versions per name.
     */
    private final StubsDataProvider stubsDataProvider;
    private SingleSelectionModel<StubDefinitionNameNode> stubNameSelectionModel;
    private SingleSelectionModel<StubDefinition> stubVersionSelectionModel;

    private final StartStubDialogCallback callback;

    private BehaviourConfigDataProviderImplementation behaviourConfigDataProvider;

    /**
     * True once the user has typed a non-blank label. While true, configurationChanged leaves the
     * label box alone.
     */
    private boolean customStubLabel;

    /**
     * Tags chosen in the filter dialog. It stays empty until a filter is confirmed, so the
     * callback then gets an empty set.
     */
    private Set<String> selectedTags = Collections.emptySet();

    /**
     * Suggested agent per unique project id. onSelectionChange uses it to preselect an agent for
     * the chosen stub.
     */
    private final Map<String, AgentInstanceModel> agentSuggestions;
    /**
     * Agents after removing duplicate ids. The tag filter always starts from this list, never from
     * an earlier filtered result.
     */
    private List<AgentInstanceModel> agentsMasterList;
    /**
     * Number of agents carrying each tag, handed to the tag selection dialog.
     */
    private Map<String, Integer> agentTags;
    /**
     * Wire events keyed by stub uuid. A stub with no entry yields null for both the pass-through
     * widget and the callback.
     */
    private Map<String, List<WireEvent>> events;

    public StartStubDialog(Stubbable stubbable, Set<StubDefinition> stubs,
            List<AgentInstanceModel> agents, Map<String, AgentInstanceModel> agentSuggestions,
            StartStubDialogCallback callback, Map<String, List<WireEvent>> events) {
        super("Start stub", true);
        this.callback = callback;
        this.agentSuggestions = agentSuggestions;
        this.events = events;

        // The stack panel is provided, so it has to exist before binding. Its unit is EM.
        stackPanel = new StackLayoutPanelWithTwisties(Style.Unit.EM);

        stubsDataProvider = new StubsDataProvider(stubs);
        stubsBrowser = new StubBrowser();
        // Runs before binding because stubsBrowser is a provided field and its selection models
        // must be wired first.
        initialiseStubsBrowser();
        selectAgentsWidget = new SelectAgentsWidget();

        setWidget(binder.createAndBindUi(this));
        setWidth("500px");
        super.setHeightToMax();

        // Deck page order: no stubs wins over no agents. OK is enabled only when both lists are
        // non-empty and the main content is shown.
        if (stubs.size() == 0) {
            // The visitor gives a word for the message for the three row kinds it overrides. Any
            // other kind leaves name null and the message unchanged.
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
        } else if (agents.size() == 0) {
            deck.setWidget(noAgentsMessage);
        } else {
            deck.setWidget(mainContent);
            getCaption().setText("");
            okButton.setEnabled(true);
        }

        // Only a DatabaseComponent returns true. Boolean.TRUE.equals treats any other result,
        // including null, as not a database.
        Boolean isDatabase = stubbable.accept(new DashboardRowVisitorAdapter<Boolean>() {
            @Override
            public Boolean visit(DatabaseComponent component) {
                return true;
            }
        });

        if (Boolean.TRUE.equals(isDatabase)) {
            // A database stub runs on a single agent, so the header is singular and the widget
            // allows only one selection.
            stackPanel.setHeaderText(stackPanel.getWidgetIndex(selectAgentsScrollPanel), "Agent");
            selectAgentsWidget.setSingleSelectMode(true);

            stackPanel.remove(behavioursTable);
            stackPanel.remove(responseTimeScrollPanel);
        } else {
            // Only non-database dialogs get a behaviour provider. It fills behavioursTable and
            // calls back into configurationChanged when values change.
            behaviourConfigDataProvider = new BehaviourConfigDataProviderImplementation();
            behaviourConfigDataProvider.addDisplay(behavioursTable);
            behaviourConfigDataProvider.setConfigurationChangeListener(this);
        }

        // remove duplicate agent model objects by id
        Map<String, AgentInstanceModel> agentMap = new HashMap<String, AgentInstanceModel>();
        for (AgentInstanceModel agentInstanceModel : agents) {
            // When two models share an id, the later one in the list replaces the earlier. HashMap
            // iteration also means the agent order can differ from the input order.
            agentMap.put(agentInstanceModel.getId(), agentInstanceModel);
        }
        this.agentsMasterList = new ArrayList<AgentInstanceModel>(agentMap.values());
        this.selectAgentsWidget.setAgents(agentsMasterList);

        // Must run after agentsMasterList is set, because it counts tags from that list.
        buildAgentTagMap();

        // Edits in the label box reach onChange, which decides whether the label is now custom.
        stubLabel.addChangeHandler(this);

        addButton(okButton);
        showCloseButton("Cancel");
    }

    private void buildAgentTagMap() {
        // Counts agents per tag. For example, agents A{x,y} and B{x} give x=2 and y=1, because
        // each agent adds one to each of its tags.
        agentTags = new HashMap<String, Integer>();
        for (AgentInstanceModel agent : this.agentsMasterList) {
            Set<String> tags = agent.getAgentTags();
            for (String tag : tags) {
                Integer count = agentTags.get(tag);
                if (count == null) {
                    count = 0;
                }
                count++;
                agentTags.put(tag, count);
            }
        }
    }

    private void initialiseStubsBrowser() {
        stubNameSelectionModel = stubsBrowser.getStubNamesSelectionModel();
        stubVersionSelectionModel = stubsBrowser.getStubVersionsSelectionModel();

        // The same handler serves both selection models, so either a name or a version change
        // refreshes the dialog.
        stubNameSelectionModel.addSelectionChangeHandler(this);
        stubVersionSelectionModel.addSelectionChangeHandler(this);

        stubsBrowser.setStubNamesData(stubsDataProvider);
        // A lone stub name is selected automatically, so the user does not have to click the only
        // choice.
        selectFirstIfOnly(stubsDataProvider, stubNameSelectionModel);

        stubsBrowser.setStubVersionsData(new StubBrowser.DataProviderProvider<StubDefinitionNameNode, StubDefinition>() {

            @Override
            public AbstractDataProvider<StubDefinition> getDataProvider(
                    StubDefinitionNameNode parentNode) {
                // Version lists are built per name node when the browser asks for them. A name
                // with a single version gets that version selected as its list is handed over.
                ListDataProvider<StubDefinition> versionsDataProvider = stubsDataProvider
                        .getVersionsDataProvider(parentNode);
                selectFirstIfOnly(versionsDataProvider, stubVersionSelectionModel);
                return versionsDataProvider;
            }

        });
    }

    private <T> void selectFirstIfOnly(ListDataProvider<T> dataProvider,
            SingleSelectionModel<T> selectionModel) {
        List<T> data = dataProvider.getList();
        // Empty lists and lists of two or more items are left unselected.
        if (data.size() == 1) {
            selectionModel.setSelected(data.get(0), true);
        }
    }

    public void onSelectionChange(SelectionChangeEvent event) {
        String stubLabel;
        // The version selection decides everything else. With no version chosen, only the name
        // label is updated.
        StubDefinition selectedStub = stubVersionSelectionModel.getSelectedObject();
        if (selectedStub != null) {
            // version has been selected
            stubLabel = selectedStub.toString();

            // get suggested agent
            if (!selectAgentsWidget.isUserAgentSelectionMade()) {
                // Agent suggestion happens only until the user has chosen agents themselves, so
                // changing the version never overrides a manual choice.
                String projectId = selectedStub.getUniqueProjectId();
                AgentInstanceModel agentInstanceModel = agentSuggestions.get(projectId);
                if (agentInstanceModel != null) {
                    selectAgentsWidget.setSelectedAgents(agentInstanceModel);
                }
            }

            // get stub Behaviour parameter configuration
            if (behaviourConfigDataProvider != null) {
                // The provider is null for databases. setData rebuilds the table and regenerates
                // the label through valueChanged.
                behaviourConfigDataProvider.setData(selectedStub.getTags(),
                        selectedStub.getBehaviours());
            }

            // get stub default response time configuration
            ResponseTime defaultResponseTime = selectedStub.getDefaultResponseTime();
            // The default response time is loaded into the response time widget when a version is
            // selected.
            if (responseTimeWidget != null) {
                responseTimeWidget.setResponseTime(defaultResponseTime);
            }

            // get stub environment changes
            List<EnvironmentTask> environmentTasks = selectedStub.getEnvironmentTasks();
            environmentTasksWidget.setEnvironmentTasks(environmentTasks);

	    // The key lookup returns null when no events were supplied for this stub's uuid.
	    passThroughWidget.setEvents(events.get(selectedStub.getUuid()));
        } else {
            // no version has been selected - use name indication if a name is
            // selected
            StubDefinitionNameNode selectedStubNameNode = stubNameSelectionModel
                    .getSelectedObject();
            // The caption falls back to the placeholder when nothing is selected, or to the bare
            // name when only a name is selected.
            if (selectedStubNameNode == null) {
                stubLabel = "<<None selected>>";
            } else {
                stubLabel = selectedStubNameNode.getName();
            }
        }
        stubNameLabel.setText(stubLabel);
    }

    @UiHandler("stubLabel")
    void returnPressed(KeyUpEvent event) {
        // Enter in the label box runs the same validation and start path as clicking OK, with a
        // null click event.
        if (event.getNativeKeyCode() == KeyCodes.KEY_ENTER) {
            okButtonClicked(null);
        }
    }

    @UiHandler("okButton")
    public void okButtonClicked(ClickEvent event) {
        // Checks run in a fixed order: stub version, then agents, then response time. The first
        // failure opens that section of the stack and shows an alert, leaving the dialog open.
        StubDefinition stub = stubVersionSelectionModel.getSelectedObject();
        if (stub == null) {
            stackPanel.showWidget(stubsBrowser);
            new AlertDialog("Invalid configuration", "Please select a stub and version to start");
        } else {
            Set<AgentInstanceModel> agents = selectAgentsWidget.getSelectedAgents();
            if (agents == null || agents.isEmpty()) {
                stackPanel.showWidget(selectAgentsScrollPanel);
                new AlertDialog("Invalid configuration",
                        "Please select one or more agents to run the stub on");
            } else {
                ResponseTime responseTime = responseTimeWidget.getResponseTime();
                // Rejects a response time whose maximum is not above its minimum, as the alert
                // text states.
                if (!responseTime.isValid()) {
                    stackPanel.showWidget(responseTimeScrollPanel);
                    new AlertDialog("Invalid configuration",
                            "The maximum response time must be greater than the minimum response time");
                } else {
                    // Without a callback nothing starts and the dialog stays open.
                    if (callback != null) {
                        ConfigRow<ConfigParameter> logLevel = null;
                        Map<InputTagDefinition, String> inputTagValues;
                        List<Triple<String, BehaviourParameter, String>> behaviourParameterValues; 

                        if(behaviourConfigDataProvider != null) {
                            inputTagValues = behaviourConfigDataProvider.getInputTagValues();
                            behaviourParameterValues = behaviourConfigDataProvider.getBehaviourParameterValues();
                            // The log level row is the provider's single shared row, so it keeps
                            // whatever level was last set, even across version changes.
                            logLevel = behaviourConfigDataProvider.getLogLevel();    
                        } else { // for database, which has no behaviour parameters
                            // Databases pass empty collections and a null log level, since their
                            // behaviour panel was removed.
                            inputTagValues = new HashMap<InputTagDefinition, String>(0);
                            behaviourParameterValues = new ArrayList<Triple<String,BehaviourParameter,String>>(0);
                        }

                        // The label text is sent exactly as typed or generated, and the events
                        // come from the same uuid lookup used for the pass-through widget.
                        callback.startStubs(stub, agents, selectedTags, inputTagValues,
                                behaviourParameterValues, responseTime, this.stubLabel.getText(),
                                logLevel, events.get(stub.getUuid()));
                        this.hide();
                    }
                }
            }
        }
    }

    public void configurationChanged() {
        // Regenerates the label only for non-database dialogs whose label has not been customised.
        // onChange also calls this when a custom label is cleared.
        if (behaviourConfigDataProvider != null && !customStubLabel) {
            stubLabel.setText(behaviourConfigDataProvider.getLabel());
        }
    }

    /**
     * A change while the label is still generated marks it custom, unless the new text is blank.
     * Once custom, clearing the box to blank hands the label back to the generated text.
     */
    public void onChange(ChangeEvent event) {
        if (!customStubLabel) {
            customStubLabel = !stubLabel.getText().trim().equals("");
        } else if (stubLabel.getText().trim().equals("")) {
            customStubLabel = false;
            configurationChanged();
        }
    }

    @UiHandler("filterAgents")
    void onFilterAgentsClick(ClickEvent event) {
        // The dialog shows tag counts from agentTags. Its result is applied only when it closes
        // without being cancelled.
        final AgentTagSelectionDialog dialog = new AgentTagSelectionDialog(agentTags);
        dialog.center();
        dialog.addCloseHandler(new CloseHandler<PopupPanel>() {
            public void onClose(CloseEvent<PopupPanel> event) {
                if (!dialog.isCancelled()) {
                    selectedTags = dialog.getSelectedTags();

                    // filter the list
                    List<AgentInstanceModel> filteredList = new LinkedList<AgentInstanceModel>();

                    for (AgentInstanceModel agent : agentsMasterList) {
                        // An agent is kept only if it has every selected tag. An empty selection
                        // keeps all agents, because containsAll of an empty set is true.
                        if (agent.getAgentTags().containsAll(selectedTags)) {
                            filteredList.add(agent);
                        }
                    }

                    // Replaces the agents shown in the widget. The chosen tags are also kept in
                    // selectedTags for the callback.
                    selectAgentsWidget.setAgents(filteredList);
                }
            }
        });
    }
    
    
    /**
     * Holds the rows behind the behaviour table for the current stub version and acts as the
     * listener for every row, so any value change reaches the dialog through valueChanged.
     */
    private static final class BehaviourConfigDataProviderImplementation implements BehaviourConfigDataProvider, ConfigRow.ConfigRowValueChangeListener {
        private BehaviourConfigWidget behavioursTable;
        /**
         * Stays null until setData first runs, which is why getInputTagValues and getLabel check
         * for it.
         */
        private List<ConfigRow<InputTagDefinition>> inputTagRows;
        private final List<ConfigGroup<BehaviourParameter>> behaviourGroups = new LinkedList<ConfigGroup<BehaviourParameter>>();
        private ConfigGroup<InputTagDefinition> inputTagsGroup;
        private StartStubDialog configurationChangeListener;
        /**
         * Created once per provider and reused for every version, unlike the input tag and
         * behaviour rows, which are rebuilt.
         */
        final ConfigRow<ConfigParameter> logLevelRow = new ConfigRow<ConfigParameter>(new LogLevel());
        
        public BehaviourConfigDataProviderImplementation(){}
        
        @Override
        public void addDisplay(BehaviourConfigWidget behavioursTable){
            this.behavioursTable = behavioursTable;
        }
        
        public void setConfigurationChangeListener(StartStubDialog configurationChangeListener){
            this.configurationChangeListener = configurationChangeListener; 
        }
        
        /**
         * gets input tag values in a map of input tag definition to each input
         * tag chosen value
         */
        public Map<InputTagDefinition, String> getInputTagValues() {
            // Keyed by definition, so rows with equal definitions collapse into one entry and the
            // last row's value wins.
            Map<InputTagDefinition, String> map = new HashMap<InputTagDefinition, String>();
            if (inputTagRows != null) {
                for (ConfigRow<InputTagDefinition> row : inputTagRows) {
                    map.put(row.getParameterDefinition(), row.getValue());
                }
            }
            return map;
        }

        /**
         * gets behaviour parameter values in a list of triples. The
         * triples consist of behaviour name, behaviour param, and behaviour param
         * value chosen by user
         */
        public List<Triple<String, BehaviourParameter, String>> getBehaviourParameterValues() {
            List<Triple<String, BehaviourParameter, String>> list = new LinkedList<Triple<String, BehaviourParameter, String>>();
            // Groups and rows are walked in the order they were added, so the triples follow the
            // behaviour order of the stub.
            for (ConfigGroup<BehaviourParameter> behaviourGroup : behaviourGroups) {
                for (ConfigRow<BehaviourParameter> row : behaviourGroup.getParameterRows()) {
                        Triple<String, BehaviourParameter, String> triple = new Triple<String, BehaviourParameter, String>(
                                behaviourGroup.getName(), row.getParameterDefinition(),
                                row.getValue());
                        list.add(triple);
                }
            }
            return list;
        }

        public ConfigRow<ConfigParameter> getLogLevel(){
            return logLevelRow;
        }

        

        public void setData(List<InputTagDefinition> inputTags, List<Behaviour> behaviours) {
            // Order matters: old groups are cleared, new rows built, the table refreshed, and then
            // valueChanged regenerates the label from the fresh rows, where no row has changed
            // yet.
            clear();
            addInputTags(inputTags);
            addBehaviours(behaviours);
            refresh();
            valueChanged();
        }

        private void clear(){
            // Only the behaviour groups need clearing here. addInputTags replaces inputTagRows and
            // inputTagsGroup outright.
            behaviourGroups.clear();
        }

        public void refresh(){
            behavioursTable.setInputTags(inputTagsGroup);
            behavioursTable.setBehaviours(behaviourGroups);
            behavioursTable.showLogConfig(logLevelRow);
            // After each refresh the input tags group is the one shown first.
            behavioursTable.selectGroup(inputTagsGroup);            
        }

        public void addInputTags(List<InputTagDefinition> inputTags) {
            // New rows start from the definitions, so values entered for a previous version are
            // dropped.
            inputTagRows = new ArrayList<ConfigRow<InputTagDefinition>>(inputTags.size());
            for (InputTagDefinition tagDefinition : inputTags) {
                ConfigRow<InputTagDefinition> configRow = new ConfigRow<InputTagDefinition>(tagDefinition);
                configRow.setValueChangeListener(this);
                inputTagRows.add(configRow);
            }
            // The group is named by INPUT_TAGS_CONFIG_NAME and passes null where behaviour groups
            // pass the behaviour type.
            inputTagsGroup = new DefaultConfigGroup<InputTagDefinition>(StartStubDialog.INPUT_TAGS_CONFIG_NAME, null, inputTagRows);
        }

        public void addBehaviours(List<Behaviour> behaviours) {
            for (Behaviour behaviour : behaviours) {
                // Each parameter becomes a row that reports value changes to this provider, the
                // same as the input tag rows.
                List<ConfigRow<BehaviourParameter>> parameters = CollectionUtils.transform(behaviour.getParameters(),
                        new Function<BehaviourParameter, ConfigRow<BehaviourParameter>>() {
                            @Override
                            public ConfigRow<BehaviourParameter> apply(BehaviourParameter parameter) {
                                ConfigRow<BehaviourParameter> configRow = new ConfigRow<BehaviourParameter>(parameter);
                                configRow.setValueChangeListener(BehaviourConfigDataProviderImplementation.this);
                                return configRow;
                            }
                        });
                // A behaviour with no parameters still adds a group, with an empty row list.
                ConfigGroup<BehaviourParameter> behaviourGroup = new DefaultConfigGroup<BehaviourParameter>(behaviour.getName(), behaviour.getType(), parameters);
                behaviourGroups.add(behaviourGroup);
            }
        }
        
        @Override
        public void valueChanged() {
            // The listener is null until setConfigurationChangeListener runs, and changes before
            // that are ignored.
            if(configurationChangeListener != null){
                configurationChangeListener.configurationChanged();
            }
        }

        /**
         * Only rows whose value has changed contribute. For example, input tag env set to test and
         * Timer's delay set to 5 gives "env(test) Timer/delay(5)". Nothing changed gives an empty
         * string. Before setData has run there are no input tag rows, so none contribute.
         */
        public String getLabel() {
            StringBuilder builder = new StringBuilder();
            if (inputTagRows != null) {
                for(ConfigRow<InputTagDefinition> inputTagRow : inputTagRows){
                    if(inputTagRow.hasChanged()){
                        builder.append(inputTagRow.getName());
                        builder.append('(');
                        builder.append(inputTagRow.getValue());
                        builder.append(") ");
                    }
                }
            }
            // Each behaviour part is prefixed with the group name and a slash, so equal parameter
            // names in two behaviours stay distinct.
            for (ConfigGroup<BehaviourParameter> group : behaviourGroups) {
                String behaviourName = group.getName();
                for(ConfigRow<BehaviourParameter> parameterRow : group.getParameterRows()){
                    if(parameterRow.hasChanged()){
                        builder.append(behaviourName);
                        builder.append('/');
                        builder.append(parameterRow.getName());
                        builder.append('(');
                        builder.append(parameterRow.getValue());
                        builder.append(") ");
                    }
                }
            }
            // Each part ends in a space, and trim removes the last one. For example, "env(test) "
            // becomes "env(test)".
            return builder.toString().trim();
        }
    }
}
