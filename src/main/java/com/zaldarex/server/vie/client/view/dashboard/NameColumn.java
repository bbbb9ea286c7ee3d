/*
 * Turns each dashboard row into an indented, labelled icon in the name column and reports clicks
 * on it. getValue wraps the row in an IndentCellInput whose flag is set for operations and
 * database components, the rows that sit under a parent. The cell chain is ClickableCell around
 * IndentCell around NameCell, and NameCell picks the icon, alt text and label for the row's kind.
 * Clicks and clickability checks are unwrapped back to the plain row before they reach the
 * listener passed to the constructor.
 */
package com.zaldarex.server.vie.client.view.dashboard;

import com.google.gwt.cell.client.Cell;
import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.NativeEvent;
import com.google.gwt.user.cellview.client.Column;
import com.zaldarex.server.container.client.Client;
import com.zaldarex.server.container.client.widget.cells.IndentCell;
import com.zaldarex.server.container.client.widget.cells.IndentCell.IndentCellInput;
import com.zaldarex.server.container.client.widget.cells.LabelledIconCell;
import com.zaldarex.server.container.client.widget.cells.LabelledIconSafeHtmlRenderer.LabelledIconCellInput;
import com.zaldarex.server.container.client.widget.celltable.AdapterCell;
import com.zaldarex.server.container.client.widget.celltable.ClickableCell;
import com.zaldarex.server.container.client.widget.celltable.ClickableCellListener;
import com.zaldarex.server.vie.client.VieClient;
import com.zaldarex.server.vie.client.datamodel.dashboardrows.DashboardRow;
import com.zaldarex.server.vie.client.datamodel.dashboardrows.DashboardRowVisitorAdapter;
import com.zaldarex.server.vie.client.datamodel.dashboardrows.DatabaseComponent;
import com.zaldarex.server.vie.client.datamodel.dashboardrows.DatabasesVirtualComponent;
import com.zaldarex.server.vie.client.datamodel.dashboardrows.Scenario;
import com.zaldarex.server.vie.client.datamodel.dashboardrows.ScenariosVirtualComponent;
import com.zaldarex.server.vie.client.datamodel.dashboardrows.StandardComponent;
import com.zaldarex.server.vie.client.datamodel.dashboardrows.StandardOperation;
import com.zaldarex.server.vie.client.nls.GHMessages;

/**
 * For rendering the indented name of each {@link DashboardRow} in the Dashboard.
 * 
 */
public class NameColumn extends Column<DashboardRow, IndentCellInput<DashboardRow>>
{
    
    /**
     * Adapts a dashboard row to the input LabelledIconCell draws; each visited row kind gets its
     * own icon, and the row's name is the label except for a running scenario.
     */
    public static class NameCell extends AdapterCell<DashboardRow, LabelledIconCellInput>
    {
        /**
         * LabelledIconCell does the drawing; this subclass only supplies its input per row.
         */
        public NameCell()
        {
            super(new LabelledIconCell());
        }

        @Override
        public LabelledIconCellInput getValue(final Cell.Context context,
                final DashboardRow row)
        {
            // A null row yields null input instead of failing in accept.
            if(row == null)
            {
                return null;
            }
            return row.accept(new DashboardRowVisitorAdapter<LabelledIconCellInput>()
            {
                @Override
                public LabelledIconCellInput visit(final StandardComponent component)
                {
                    return new LabelledIconCellInput(Client.getResources().component(),
                            ghMessages.nameColumn_componentImage(), component.getName());
                }

                @Override
                public LabelledIconCellInput visit(final StandardOperation operation)
                {
                    return new LabelledIconCellInput(Client.getResources().operation(),
                            ghMessages.nameColumn_operationImage(), operation.getName());
                }

                @Override
                public LabelledIconCellInput visit(
                        final DatabasesVirtualComponent databases)
                {
                    // The databases group takes its icon from VieClient's resources rather than
                    // Client's, and has an empty alt text.
                    return new LabelledIconCellInput(VieClient.getResources().databases(),
                            "", databases.getName());
                }

                @Override
                public LabelledIconCellInput visit(final DatabaseComponent database)
                {
                    return new LabelledIconCellInput(Client.getResources().database(),
                            ghMessages.nameColumn_databaseImage(), database.getName());
                }

                @Override
                public LabelledIconCellInput visit(final Scenario scenario)
                {
                    // A scenario gets an entry only when isOnlyScenarioRunning holds, and then its
                    // label is a fixed running-scenario text instead of the scenario's own name.
                    if(scenario.isOnlyScenarioRunning())
                    {
                        return new LabelledIconCellInput(Client.getResources().scenario(),
                                "", ghMessages.nameColumn_runningScenario());
                    }
                    // Scenarios other than the running scenario do not display in this column.
                    return null;
                }

                @Override
                public LabelledIconCellInput visit(
                        final ScenariosVirtualComponent scenarios)
                {
                    // The scenarios group shares the scenario icon with scenario rows but is
                    // labelled with its own name and an empty alt text.
                    return new LabelledIconCellInput(Client.getResources().scenario(), "",
                            scenarios.getName());
                }

            });
        }
    }
    
    /**
     * Read only inside NameCell's visitor methods, which run after this class's static
     * initialization, so declaring it after the nested class does not matter.
     */
    private static final GHMessages ghMessages = GWT.create(GHMessages.class);

    public NameColumn(final ClickableCellListener<DashboardRow> listener)
    {
        /*
         * Wraps the indented name cell in a clickable cell and passes clicks on to
         * the listener with the underlying dashboard row.
         */
        super(new ClickableCell<IndentCellInput<DashboardRow>>(new IndentCell<DashboardRow>(
                new NameCell()),
                new ClickableCellListener<IndentCell.IndentCellInput<DashboardRow>>()
                {
                    @Override
                    public void onClick(final IndentCellInput<DashboardRow> value,
                            final NativeEvent event)
                    {
                        // The listener receives the DashboardRow itself, not the IndentCellInput
                        // wrapper, so it works with plain rows.
                        listener.onClick(getValue(value), event);
                    }

                    @Override
                    public final boolean isClickable(final IndentCellInput<DashboardRow> value)
                    {
                        return listener.isClickable(getValue(value));
                    }

                    // A null input maps to a null row, so the listener must accept null in both
                    // onClick and isClickable.
                    private final DashboardRow getValue(
                            final IndentCellInput<DashboardRow> value)
                    {
                        return value == null ? null : value.indentedValue;
                    }

                }, false));
    }

    @Override
    public IndentCellInput<DashboardRow> getValue(final DashboardRow row)
    {
        // Every row kind handled here is wrapped with itself as the indented value, so clicks
        // resolve back to the same row.
        return row.accept(new DashboardRowVisitorAdapter<IndentCellInput<DashboardRow>>()
        {
            @Override
            public IndentCellInput<DashboardRow> visit(final StandardComponent component)
            {
                return new IndentCellInput<DashboardRow>(false, component);
            }

            @Override
            public IndentCellInput<DashboardRow> visit(final StandardOperation operation)
            {
                // True marks a child row, as for operations here and database components below,
                // while top-level components, groups and scenarios pass false.
                return new IndentCellInput<DashboardRow>(true, operation);
            }

            @Override
            public IndentCellInput<DashboardRow> visit(
                    final DatabasesVirtualComponent databases)
            {
                return new IndentCellInput<DashboardRow>(false, databases);
            }

            @Override
            public IndentCellInput<DashboardRow> visit(final DatabaseComponent database)
            {
                return new IndentCellInput<DashboardRow>(true, database);
            }

            @Override
            public IndentCellInput<DashboardRow> visit(final Scenario scenario)
            {
                return new IndentCellInput<DashboardRow>(false, scenario);
            }

            @Override public IndentCellInput<DashboardRow> visit(
                    final ScenariosVirtualComponent scenarios)
            {
                return new IndentCellInput<DashboardRow>(false, scenarios);
            }
        });
    }

}
