/*
 * Shows a table of agents, one row each with a selector, host, status icon, version and system
 * statistics, and tracks which rows are selected. setAgents rebuilds the rows below the fixed
 * heading row and records each agent's row number. Selector clicks, setSelectedAgents and
 * setRowSelected all update the row-to-flag map and keep the selector widgets in step with it.
 * getSelectedAgents and getAgentCriteria turn the selected row numbers back into agents through
 * the agent-to-row map. In single-select mode the selectors are radio buttons, and selecting a row
 * clears the other rows.
 */
package com.zaldarex.server.vie.client.widget;

import com.zaldarex.server.vie.shared.datamodel.AgentGroupCriteria;
import com.zaldarex.server.vie.shared.datamodel.AgentIdAndHost;
import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.resources.client.ImageResource;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.ui.CheckBox;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.RadioButton;
import com.google.gwt.user.client.ui.Widget;
import com.zaldarex.server.container.client.Client;
import com.zaldarex.server.vie.client.VieClient;
import com.zaldarex.server.vie.client.datamodel.AgentInstanceModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SelectAgentsWidget extends Composite {

    interface AgentsDialogUiBinder extends UiBinder<Widget, SelectAgentsWidget> {
    }

    /**
     * These are column indexes in agentGrid. Row 0 holds the headings set by initTableHeadings, so
     * agent rows start at 1.
     */
    private static final int AGENT_SELECT_COLUMN = 0;
    private static final int AGENT_HOST_COLUMN = 1;
    private static final int AGENT_STATUS_COLUMN = 2;
    private static final int AGENT_VERSION_COLUMN = 3;
    private static final int AGENT_SYSTEM_STATISTICS_COLUMN = 4;
    private static AgentsDialogUiBinder uiBinder;

    static {
        uiBinder = GWT.create(AgentsDialogUiBinder.class);
    }

    @UiField
    FlexTable agentGrid;

    // row number to selected flag
    private final Map<Integer, Boolean> selectedRows = new HashMap<Integer, Boolean>();
    /**
     * Maps each agent to its table row. It is the only route from a selected row number back to
     * its agent, so it is rebuilt together with the rows.
     */
    private final Map<AgentInstanceModel, Integer> agentMap = new HashMap<AgentInstanceModel, Integer>();
    /**
     * Recomputed from selectedRows by checkAndEnableContinue; it is true when at least one row is
     * flagged selected.
     */
    private boolean validSelection;
    private boolean singleSelectMode;
    /**
     * Set by the first value-change handler on any selector and reset by setAgents. The setValue
     * calls in setRowSelected fire no events, so selections made in code leave it unchanged.
     */
    private boolean userAgentSelectionMade;

    public SelectAgentsWidget() {
        super();
        initWidget(uiBinder.createAndBindUi(this));
        checkAndEnableContinue();
        initTableHeadings();
    }

    /**
     * The flag is set after this() has run, so it only shapes rows built by later setAgents calls.
     */
    public SelectAgentsWidget(boolean singleSelectMode) {
        this();
        this.singleSelectMode = singleSelectMode;
    }

    private void initTableHeadings() {
        Label select = new Label("");
        agentGrid.setWidget(0, AGENT_SELECT_COLUMN, select);

        Label controls = new Label("Host");
        agentGrid.setWidget(0, AGENT_HOST_COLUMN, controls);

        Label status = new Label("Status");
        agentGrid.setWidget(0, AGENT_STATUS_COLUMN, status);

        Label version = new Label("Version");
        agentGrid.setWidget(0, AGENT_VERSION_COLUMN, version);

        Label sysInfo = new Label("System Statistics");
        agentGrid.setWidget(0, AGENT_SYSTEM_STATISTICS_COLUMN, sysInfo);
    }

    /**
     * Clears the tracked state and every row except the headings, then appends one row per agent
     * in list order, so the first agent lands in row 1. An empty list leaves only the heading row
     * with nothing selected.
     */
    public void setAgents(List<AgentInstanceModel> agents) {
        userAgentSelectionMade = false;
        selectedRows.clear();
        agentMap.clear();

        // Rows are removed from the bottom up so the lower indexes stay valid while deleting.
        for (int k = agentGrid.getRowCount() - 1; k > 0; k--) { // exclude headers row
            agentGrid.removeRow(k);
        }

        for (AgentInstanceModel agent : agents) {
            // Each new row takes the current row count, for example 1 for the first agent after
            // the headings. This final value is captured by the change handler below.
            final int row = agentGrid.getRowCount();
            agentGrid.getRowFormatter().setVerticalAlign(row, HasVerticalAlignment.ALIGN_MIDDLE);
            agentGrid.getRowFormatter().addStyleName(row, VieClient.getResources().style().agentRow());

            // RadioButton extends CheckBox, so either selector can be handled as a CheckBox
            final Object selector;
            // The radio buttons share the group name "agent", so the browser unchecks the others,
            // while setRowSelected clears their map entries.
            if (singleSelectMode) {
                selector = new RadioButton("agent");
            } else {
                selector = new CheckBox();
            }
            ((CheckBox) selector).addValueChangeHandler(new ValueChangeHandler<Boolean>() {

                @Override
                public void onValueChange(ValueChangeEvent<Boolean> event) {
                    userAgentSelectionMade = true;
                }
            });
            ((CheckBox) selector).setValue(false);
            ((CheckBox) selector).addValueChangeHandler(new ValueChangeHandler<Boolean>() {
                @Override
                public void onValueChange(ValueChangeEvent<Boolean> event) {
                    // Updates the map first, which in single-select mode also clears the other
                    // rows, and only then recomputes validSelection.
                    setRowSelected(row, event.getValue());
                    checkAndEnableContinue();
                }
            });

            Label remoteAddress = new Label(agent.getRemoteAddress());

            ImageResource img = getStatusIcon(agent);

            // A null version is shown as an empty label.
            String version = "";
            if (agent.getAgentVersion() != null) {
                version = agent.getAgentVersion();
            }
            Label versionLabel = new Label(version);

            Image statusImage = new Image(img);
            statusImage.getElement().getStyle().setVerticalAlign(Style.VerticalAlign.MIDDLE);
            statusImage.setAltText(img.getName());

            String statsString = AgentSystemStatsHelper.buildStatsString(agent);
            Label statisticsWidget = new Label(statsString);

            agentGrid.setWidget(row, AGENT_SELECT_COLUMN, (Widget) selector);
            agentGrid.setWidget(row, AGENT_HOST_COLUMN, remoteAddress);
            agentGrid.setWidget(row, AGENT_STATUS_COLUMN, statusImage);
            agentGrid.setWidget(row, AGENT_VERSION_COLUMN, versionLabel);
            agentGrid.getCellFormatter().getElement(row, AGENT_STATUS_COLUMN).getStyle()
                    .setProperty("textAlign", "center");
            agentGrid.setWidget(row, AGENT_SYSTEM_STATISTICS_COLUMN, statisticsWidget);

            agentMap.put(agent, row);
        }

        // for convenience select the first agent if any
        if (agents.size() > 0) {
            // The constant's value 1 is used here as a row index, which is the first agent row.
            // This call does not set userAgentSelectionMade.
            setRowSelected(AGENT_HOST_COLUMN, true);
        }
    }

    private void checkAndEnableContinue() {
        List<Integer> selectedRows = buildSelectedRowList();
        validSelection = !selectedRows.isEmpty();
    }

    private List<Integer> buildSelectedRowList() {
        List<Integer> list = new ArrayList<Integer>();
        // Rows flagged false are skipped, and the result follows the HashMap's iteration order,
        // not row order.
        for (Integer key : selectedRows.keySet()) {
            Boolean value = selectedRows.get(key);
            if (value != null && value) {
                list.add(key);
            }
        }
        return list;
    }

    /**
     * In single-select mode, a true value first clears rows 1 to agentMap.size() except the
     * target, recursing with false so no further clearing happens. It then stores the flag and
     * updates the selector only if it differs. For example, selecting row 3 of 4 clears rows 1, 2
     * and 4.
     */
    private void setRowSelected(int row, boolean selected) {
        if (selected && singleSelectMode) {
            for (int i = AGENT_HOST_COLUMN; i <= agentMap.size(); i++) {
                if (i != row) {
                    setRowSelected(i, false);
                }
            }
        }
        selectedRows.put(row, selected);

        CheckBox cb = (CheckBox) agentGrid.getWidget(row, AGENT_SELECT_COLUMN);
        // setValue with one argument fires no ValueChangeEvent, so the handlers added in setAgents
        // do not run again and no loop occurs.
        if (cb.getValue() != selected) {
            cb.setValue(selected);
        }
    }

    /**
     * Returns null for any status other than DISCONNECTED, OK or WARNING.
     */
    public static ImageResource getStatusIcon(AgentInstanceModel agent) {

        final ImageResource img;
        switch (agent.getStatus()) {
        case DISCONNECTED:
            img = Client.getResources().forbidden();
            break;
        case OK:
            img = Client.getResources().okTick();
            break;
        case WARNING:
            img = Client.getResources().warning();
            break;
        default:
            img = null;
        }
        return img;
    }

    /**
     * Walks every agent and keeps those whose row number is in the selected list; the set is empty
     * when nothing is selected.
     */
    public Set<AgentInstanceModel> getSelectedAgents() {
        List<Integer> selectedRows = buildSelectedRowList();
        Set<AgentInstanceModel> selectedAgents = new HashSet<AgentInstanceModel>(selectedRows.size());
        for (Map.Entry<AgentInstanceModel, Integer> entry : agentMap.entrySet()) {
            if (selectedRows.contains(entry.getValue())) {
                selectedAgents.add(entry.getKey());
            }
        }
        return selectedAgents;
    }

    /**
     * Agents not found in agentMap are ignored. If none of the given agents is found and the table
     * has agents, row 1 is selected instead, so a call with no arguments selects the first agent.
     */
    public void setSelectedAgents(AgentInstanceModel... selectedAgents) {
        // clear all selected
        for (int i = AGENT_HOST_COLUMN; i <= agentMap.size(); i++) {
            setRowSelected(i, false);
        }

        boolean anySelected = false;
        for (AgentInstanceModel agentInstanceModel : selectedAgents) {
            Integer row = agentMap.get(agentInstanceModel);
            if (row != null) {
                anySelected = true;
                setRowSelected(row, true);
            }
        }
        if (!anySelected && agentMap.size() > 0) {
            // for convenience select first row
            setRowSelected(AGENT_HOST_COLUMN, true);
        }
    }

    /**
     * Affects later selection calls and rows built by later setAgents calls; existing selectors
     * keep their type.
     */
    public void setSingleSelectMode(boolean singleSelectMode) {
        this.singleSelectMode = singleSelectMode;

    }

    /**
     * Recomputes before returning, so selections made through setRowSelected without a change
     * event are counted as well.
     */
    public boolean isValidSelection() {
        checkAndEnableContinue();
        return validSelection;
    }

    /**
     * The selected agents, each by id and host.
     */
    public AgentGroupCriteria getAgentCriteria() {
        // Holds one id-and-host pair per selected agent; it is empty when no row is selected.
        Set<AgentIdAndHost> agents = new HashSet<AgentIdAndHost>();
        for (AgentInstanceModel agent : getSelectedAgents()) {
            agents.add(new AgentIdAndHost(agent.getId(), agent.getRemoteAddress()));
        }
        return new AgentGroupCriteria(agents);
    }

    public boolean isUserAgentSelectionMade() {
        return userAgentSelectionMade;
    }
}
