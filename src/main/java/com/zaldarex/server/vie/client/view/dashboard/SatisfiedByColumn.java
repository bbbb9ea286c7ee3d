/*
 * Shows what serves each dashboard row, the live system, a stub or a scenario, with a click
 * listener on the cell. getValue pairs the row with a Boolean: true for operations and database
 * components marked as live, false for both kinds of stub instance and for scenarios, and null
 * otherwise. The pair goes to TranslucentCell, which wraps SatisfiedByCell, and SatisfiedByCell
 * turns the row into an icon, alt text and label. Clicks are unwrapped to the row in the pair
 * before reaching the listener given to the constructor.
 */
package com.zaldarex.server.vie.client.view.dashboard;

import com.google.gwt.cell.client.Cell;
import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.NativeEvent;
import com.google.gwt.resources.client.ImageResource;
import com.google.gwt.user.cellview.client.Column;
import com.zaldarex.server.container.client.Client;
import com.zaldarex.server.container.client.widget.cells.LabelledIconCell;
import com.zaldarex.server.container.client.widget.cells.LabelledIconSafeHtmlRenderer.LabelledIconCellInput;
import com.zaldarex.server.container.client.widget.celltable.AdapterCell;
import com.zaldarex.server.container.client.widget.celltable.ClickableCell;
import com.zaldarex.server.container.client.widget.celltable.ClickableCellListener;
import com.zaldarex.server.container.shared.tuple.Pair;
import com.zaldarex.server.vie.client.VieClient;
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
import com.zaldarex.server.vie.client.nls.GHMessages;

/**
 * For rendering what satisfies each {@link DashboardRow} in the Dashboard: the live
 * system, a stub or a scenario.
 * 
 */
public class SatisfiedByColumn extends Column<DashboardRow, Pair<Boolean, DashboardRow>>
{

    /**
     * Must stay declared above LIVE_SYSTEM: static fields initialize in source order, and
     * LIVE_SYSTEM reads these messages while it is built.
     */
    private static final GHMessages ghMessages = GWT.create(GHMessages.class);

    /**
     * One shared instance, built once when the class loads, returned for every live-system
     * operation and database component row.
     */
    private static final LabelledIconCellInput LIVE_SYSTEM =
            new LabelledIconCellInput(VieClient.getResources().liveSystem(), "",
                    ghMessages.satisfiedByColumn_liveSystem());

    public SatisfiedByColumn(final ClickableCellListener<DashboardRow> listener)
    {
        /*
         * Wraps the translucent cell in a clickable cell and passes clicks on to
         * the listener with the underlying dashboard row.
         */
        super(new ClickableCell<Pair<Boolean, DashboardRow>>(
                new TranslucentCell<DashboardRow>(new SatisfiedByCell()),
                new ClickableCellListener<Pair<Boolean, DashboardRow>>()
                {
                    @Override
                    public void onClick(final Pair<Boolean, DashboardRow> value,
                            final NativeEvent event)
                    {
                        // The listener sees the row from the pair's second element, never the
                        // Boolean.
                        listener.onClick(getValue(value), event);
                    }

                    @Override
                    public final boolean isClickable(
                            final Pair<Boolean, DashboardRow> value)
                    {
                        return listener.isClickable(getValue(value));
                    }

                    // A null pair becomes a null row, so the listener must handle null.
                    private final DashboardRow getValue(
                            final Pair<Boolean, DashboardRow> value)
                    {
                        return value == null ? null : value.getSecond();
                    }

                }, false));
    }

    @Override
    public Pair<Boolean, DashboardRow> getValue(final DashboardRow row)
    {
        // Implements DashboardRowVisitor directly, so each of its visit methods is overridden here
        // and a method added to that interface must be added here too.
        final Boolean isTranslucent = row.accept(new DashboardRowVisitor<Boolean>()
        {

            @Override
            public Boolean visit(final StandardComponent component)
            {
                return null;
            }

            @Override
            public Boolean visit(final StandardOperation operation)
            {

                // A non-live operation gets null, the same as group rows, and SatisfiedByCell also
                // gives it no content.
                if(operation.isLiveSystem())
                {
                    return true;
                }
                else
                {
                    return null;
                }
            }

            @Override
            public Boolean visit(final StandardOperationStubInstance stub)
            {
                // Stub instances and scenarios get false, which sets them apart from live rows,
                // which get true.
                return false;
            }

            @Override
            public Boolean visit(final DatabasesVirtualComponent databases)
            {
                return null;
            }

            @Override
            public Boolean visit(final DatabaseComponent database)
            {
                if(database.isLiveSystem())
                {
                    return true;
                }
                else
                {
                    return null;
                }
            }

            @Override
            public Boolean visit(final DatabaseStubInstance stub)
            {
                return false;
            }

            @Override
            public Boolean visit(final Scenario scenario)
            {
                return false;
            }

            @Override
            public Boolean visit(final ScenariosVirtualComponent scenarios)
            {
                return null;
            }

        });
        // The Boolean is boxed and may be null; the row is kept alongside it so the inner cell and
        // the listener can still reach it.
        return new Pair<Boolean, DashboardRow>(isTranslucent, row);
    }

    /**
     * Adapts a row to the input of LabelledIconCell; only operations, database components, both
     * stub instance kinds and scenarios are overridden, and the live-system rows reuse
     * LIVE_SYSTEM.
     */
    public static class SatisfiedByCell
            extends AdapterCell<DashboardRow, LabelledIconCellInput>
    {
        public SatisfiedByCell()
        {
            super(new LabelledIconCell());
        }

        @Override
        protected LabelledIconCellInput getValue(final Cell.Context context,
                final DashboardRow value)
        {
            // A null row yields null input instead of failing in accept.
            if(value == null)
            {
                return null;
            }
            return value.accept(new DashboardRowVisitorAdapter<LabelledIconCellInput>()
            {
                @Override
                public LabelledIconCellInput visit(final StandardOperation operation)
                {
                    // Matches the Boolean case in getValue: a live operation shows LIVE_SYSTEM and
                    // a non-live one shows nothing.
                    if(operation.isLiveSystem())
                    {
                        return LIVE_SYSTEM;
                    }
                    else
                    {
                        return null;
                    }

                }

                @Override
                public LabelledIconCellInput visit(
                        final StandardOperationStubInstance stub)
                {
                    ImageResource icon;
                    String altText;
                    // A standard operation stub running as part of a scenario gets the
                    // scenario-stub icon and its own alt text, otherwise the plain stub icon; the
                    // label is the stub's name either way.
                    if(stub.isRunningInScenario())
                    {
                        icon = Client.getResources().stubScenario();
                        altText = ghMessages.satisfiedByColumn_standardOperationStubInScenarioAltText();
                    }
                    else
                    {
                        icon = Client.getResources().stub();
                        altText = ghMessages.satisfiedByColumn_standardOperationStubAltText();
                    }
                    return new LabelledIconCellInput(icon, altText, stub.getName());
                }

                @Override
                public LabelledIconCellInput visit(final DatabaseComponent database)
                {
                    if(database.isLiveSystem())
                    {
                        return LIVE_SYSTEM;
                    }
                    else
                    {
                        return null;
                    }
                }

                @Override
                public LabelledIconCellInput visit(final DatabaseStubInstance stub)
                {
                    // Database stubs always get the plain stub icon, with no scenario check as
                    // operation stubs have.
                    return new LabelledIconCellInput(Client.getResources().stub(),
                            ghMessages.satisfiedByColumn_databaseStubAltText(),
                            stub.getName());
                }

                @Override
                public LabelledIconCellInput visit(final Scenario scenario)
                {
                    // A scenario row is labelled with the scenario's own name, unlike the fixed
                    // running-scenario text in the name column.
                    return new LabelledIconCellInput(Client.getResources().scenario(),
                            ghMessages.satisfiedByColumn_scenarioAltText(),
                            scenario.getName());
                }
            });
        }

    }

}
