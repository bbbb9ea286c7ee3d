/*
 * Lets the user pick a configuration group from a list and shows that group's settings in a scroll
 * panel. Row 0 of the list holds the input tags group, rows 1 to n hold the behaviour groups, and
 * showLogConfig appends a logging group at the current end. Selecting a group fires
 * onSelectionChange, which uses a visitor. For a default group, it copies the parameter rows into
 * the data provider behind the configuration table. For a custom-widget group, it puts that
 * group's own widget into the scroll panel instead. showLogConfig should follow setBehaviours,
 * because setBehaviours resets the row count to groups.size() + 1 and would drop a logging row
 * added earlier.
 */
package com.zaldarex.server.vie.client.widget;

import com.google.gwt.cell.client.AbstractCell;
import com.google.gwt.core.client.GWT;
import com.google.gwt.safehtml.client.SafeHtmlTemplates;
import com.google.gwt.safehtml.shared.SafeHtml;
import com.google.gwt.safehtml.shared.SafeHtmlBuilder;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.cellview.client.CellList;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.ScrollPanel;
import com.google.gwt.user.client.ui.Widget;
import com.google.gwt.view.client.ListDataProvider;
import com.google.gwt.view.client.SelectionChangeEvent;
import com.google.gwt.view.client.SingleSelectionModel;
import com.zaldarex.server.container.client.widget.celllist.CustomCellListResources;
import com.zaldarex.server.vie.client.datamodel.BehaviourParameter;
import com.zaldarex.server.vie.client.datamodel.ConfigGroup;
import com.zaldarex.server.vie.client.datamodel.ConfigGroupVisitor;
import com.zaldarex.server.vie.client.datamodel.ConfigParameter;
import com.zaldarex.server.vie.client.datamodel.CustomWidgetConfigGroup;
import com.zaldarex.server.vie.client.datamodel.DefaultConfigGroup;
import com.zaldarex.server.vie.client.datamodel.InputTagDefinition;
import com.zaldarex.server.vie.client.nls.GHMessages;
import com.zaldarex.server.vie.client.widget.configtable.ConfigRow;
import com.zaldarex.server.vie.client.widget.configtable.ConfigurationTable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BehaviourConfigWidget extends Composite implements SelectionChangeEvent.Handler {

    private static final GHMessages ghMessages = GWT.create(GHMessages.class);

    private static final Binder binder = GWT.create(Binder.class);
    interface Binder extends UiBinder<Widget, BehaviourConfigWidget> {
    }

    /**
     * Created in the initializer so it exists before binding; its cell renders each group's name,
     * followed by its type when it has one.
     */
    @UiField(provided=true)
    CellList<ConfigGroup<? extends ConfigParameter>> behavioursList = new CellList<ConfigGroup<? extends ConfigParameter>>(new ConfigGroupCell(), 
            GWT.<CustomCellListResources>create(CustomCellListResources.class));

    @UiField(provided=true)
    ConfigurationTable configTable;

    @UiField
    ScrollPanel configWidgetHolder;

    private final SingleSelectionModel<ConfigGroup<? extends ConfigParameter>> behavioursSelectionModel;

    private final ListDataProvider<ConfigRow<? extends ConfigParameter>> configDataProvider;

    public BehaviourConfigWidget() {
        behavioursList.setEmptyListWidget(new Label(ghMessages.behaviourConfigWidget_selectStub()));
        // A row count of 0 makes the empty-list label show until groups are added.
        behavioursList.setRowCount(0);

        // Provided to the template, so it has to be built before createAndBindUi.
        this.configTable = new ConfigurationTable();

        initWidget(binder.createAndBindUi(this));

        behavioursSelectionModel = new SingleSelectionModel<ConfigGroup<? extends ConfigParameter>>();
        behavioursSelectionModel.addSelectionChangeHandler(this);


        configDataProvider = new ListDataProvider<ConfigRow<? extends ConfigParameter>>();
        // The table gets its rows only from this provider, so onSelectionChange changes what is
        // shown just by replacing the provider's list.
        configDataProvider.addDataDisplay(configTable);

        behavioursList.setSelectionModel(behavioursSelectionModel);

        configTable.setEmptyTableWidget(new Label(ghMessages.behaviourConfigWidget_noPropertiesDefined()));
    }

    @Override
    public void onSelectionChange(SelectionChangeEvent event) {
        ConfigGroup<? extends ConfigParameter> selectedObject = behavioursSelectionModel.getSelectedObject();

        // Reached when nothing is selected, including through selectGroup; the table is cleared.
        if (selectedObject == null) {
            configDataProvider.setList(Collections.<ConfigRow<? extends ConfigParameter>>emptyList());
        } else {
            selectedObject.accept(new ConfigGroupVisitor<ConfigParameter, Void>() {

                @Override
                public Void visit(
                        DefaultConfigGroup<? extends ConfigParameter> defaultConfigGroup) {

                    // Copying into a new list keeps later edits made through the provider from
                    // changing the group's own list of rows.
                    List<ConfigRow<? extends ConfigParameter>> parameterRows = 
                            new ArrayList<ConfigRow<? extends ConfigParameter>>(((ConfigGroup<ConfigParameter>)selectedObject).getParameterRows());

                    configDataProvider.setList(parameterRows);

                    // The table is put back only when a custom widget is currently showing, so it
                    // is not re-attached on every selection.
                    if (configWidgetHolder.getWidget() != configTable) {
                        configWidgetHolder.setWidget(configTable);
                    }

                    return null;
                }

                @Override
                public Void visit(
                        CustomWidgetConfigGroup<? extends ConfigParameter> customWidgetConfigGroup) {
                    Widget customWidget = customWidgetConfigGroup.asWidget();
                    // The provider keeps its previous rows here; the table is just replaced in the
                    // scroll panel.
                    configWidgetHolder.setWidget(customWidget);
                    return null;
                }

            });
        }

        // Pushes the provider's rows to the table again; this also runs after a custom-widget
        // selection, where the list was not replaced.
        configDataProvider.refresh();
    }

    public void setInputTags(ConfigGroup<InputTagDefinition> inputTagsGroup) {
        // Always writes index 0, so a second call replaces the input tags group.
        behavioursList.setRowData(0, Collections.<ConfigGroup<? extends ConfigParameter>>singletonList(inputTagsGroup));

        // Raises the count to 1 only while it is 0, so that the tag row is displayed; a larger
        // count already set by setBehaviours is kept.
        if (behavioursList.getRowCount() == 0) {
            behavioursList.setRowCount(1);
        }
    }

    public void setBehaviours(List<ConfigGroup<BehaviourParameter>> groups) {
        // row 0 is reserved for the input tags group
        behavioursList.setRowCount(groups.size() + 1);
        // With three behaviour groups, the count becomes 4 and the groups fill rows 1 to 3.
        behavioursList.setRowData(1, groups);
    }

    public void showLogConfig(ConfigRow<ConfigParameter> logLevelRow) {
        List<ConfigRow<ConfigParameter>> logLevelRows = Collections.singletonList(logLevelRow);
        // The null type makes the cell render only the name; the LogConfigWidget writes the chosen
        // level into the same logLevelRow.
        ConfigGroup<ConfigParameter> logConfig = new CustomWidgetConfigGroup<ConfigParameter>(ghMessages.behaviourConfigWidget_logging(), null, logLevelRows, new LogConfigWidget(logLevelRow));
        List<ConfigGroup<ConfigParameter>> logConfigList = Collections.singletonList(logConfig);
        // Appends at the current count: with input tags and 3 behaviours the count is 4, so
        // logging lands in row 4 and the count becomes 5.
        int index = behavioursList.getRowCount();
        behavioursList.setRowCount(index + 1);
        behavioursList.setRowData(index, logConfigList);
    }

    public void selectGroup(ConfigGroup<? extends ConfigParameter> group) {
        // Selecting a different group fires onSelectionChange through the model. Otherwise
        // onSelectionChange(null) rebuilds the view from the model's current selection, since the
        // handler ignores its event argument; a null group therefore leaves an existing selection
        // in place.
        if (group != null && !group.equals(behavioursSelectionModel.getSelectedObject())) {
            behavioursSelectionModel.setSelected(group, true);
        } else {
            onSelectionChange(null);
        }
    }

    private final class ConfigGroupCell extends
    AbstractCell<ConfigGroup<? extends ConfigParameter>> {
        private final ConfigGroupCellTemplates templates = GWT.create(ConfigGroupCellTemplates.class);
        private ConfigGroupCell() {
            super();
        }

        @Override
        public void render(Context context,
                ConfigGroup<? extends ConfigParameter> value, SafeHtmlBuilder sb) {
            // A group named Retry with type HTTP renders as "Retry (HTTP)"; without a type it
            // renders as just "Retry".
            if (value.getType() == null) {
                sb.append(templates.groupName(value.getName()));
            } else {
                sb.append(templates.groupNameAndType(value.getName(), value.getType()));
            }
        }
    }

    /**
     * SafeHtmlTemplates escape the arguments, so a name containing markup is shown as text.
     */
    public static interface ConfigGroupCellTemplates extends SafeHtmlTemplates {
        @Template("{0}")
        SafeHtml groupName(String name);
        @Template("{0} ({1})")
        SafeHtml groupNameAndType(String name, String type);
    }

}
