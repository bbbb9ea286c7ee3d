/*
 * Builds the dashboard's name column. Each row becomes a pair of an indent flag and the row
 * itself; IndentCell turns the flag into a left margin, and NameCell turns the row into an icon
 * and a label for LabelledIconCell. ClickableCell wraps the whole chain, so clicks and
 * clickability checks reach the given listener with the plain row rather than the pair. Component
 * rows sit at the left edge, operation and database component rows are indented, and stub instance
 * rows show no name.
 */
package com.zaldarex.server.vie.client.view.dashboard;

import com.google.gwt.cell.client.Cell;
import com.google.gwt.dom.client.NativeEvent;
import com.google.gwt.resources.client.ImageResource;
import com.google.gwt.user.cellview.client.Column;
import com.zaldarex.server.container.client.Client;
import com.zaldarex.server.container.client.widget.cells.LabelledIconCell;
import com.zaldarex.server.container.client.widget.celltable.AdapterCell;
import com.zaldarex.server.container.client.widget.celltable.ClickableCell;
import com.zaldarex.server.container.client.widget.celltable.ClickableCellListener;
import com.zaldarex.server.container.shared.tuple.Pair;
import com.zaldarex.server.vie.client.VieClient;
import com.zaldarex.server.vie.client.datamodel.dashboardrows.DashboardRow;
import com.zaldarex.server.vie.client.datamodel.dashboardrows.DashboardRowVisitor;
import com.zaldarex.server.vie.client.datamodel.dashboardrows.DatabaseComponent;
import com.zaldarex.server.vie.client.datamodel.dashboardrows.DatabaseStubInstance;
import com.zaldarex.server.vie.client.datamodel.dashboardrows.DatabasesVirtualComponent;
import com.zaldarex.server.vie.client.datamodel.dashboardrows.StandardComponent;
import com.zaldarex.server.vie.client.datamodel.dashboardrows.StandardOperation;
import com.zaldarex.server.vie.client.datamodel.dashboardrows.StandardOperationStubInstance;

/** Column that holds names on the dash board */
final class NameColumn extends Column<DashboardRow, Pair<Boolean, DashboardRow>> {

    /**
     * Forwards clicks on a name to the listener
     *
     * @param listener
     */
    public NameColumn(final ClickableCellListener<DashboardRow> listener) {
	// Cell chain from the outside in: ClickableCell, then IndentCell (which wraps a
	// CssDecoratorCell), then NameCell, then LabelledIconCell.
	super(new ClickableCell<Pair<Boolean, DashboardRow>>(new IndentCell<DashboardRow>(new NameCell()), new ClickableCellListener<Pair<Boolean, DashboardRow>>() {

	    @Override
	    public void onClick(final Pair<Boolean, DashboardRow> cellValue, final NativeEvent event) {
		// The listener is typed on DashboardRow, so the pair is unwrapped first; a null cell
		// value, as produced for stub rows, reaches the listener as null.
		listener.onClick(getValue(cellValue), event);
	    }

	    @Override
	    public final boolean isClickable(final Pair<Boolean, DashboardRow> cellValue) {
		return listener.isClickable(getValue(cellValue));
	    }

	    private final DashboardRow getValue(final Pair<Boolean, DashboardRow> cellValue) {
		return cellValue == null ? null : cellValue.getSecond();
	    }

	}));
    }

    /**
     * The boolean is the indent flag: a StandardOperation row gives (true, operation), which
     * IndentCell renders with margin-left 20px, while a StandardComponent row gives (false,
     * component) and stays flush left.
     */
    @Override
    public Pair<Boolean, DashboardRow> getValue(final DashboardRow dashboardRow) {
	return dashboardRow.accept(new DashboardRowVisitor<Pair<Boolean, DashboardRow>>() {

	    @Override
	    public Pair<Boolean, DashboardRow> visit(final StandardComponent component) {
		return new Pair<Boolean, DashboardRow>(false, component);
	    }

	    @Override
	    public Pair<Boolean, DashboardRow> visit(final StandardOperation operation) {
		return new Pair<Boolean, DashboardRow>(true, operation);
	    }

	    // Stub instance rows return null; IndentCell turns that into an unindented pair with a
	    // null value, which NameCell in turn maps to null.
	    @Override
	    public Pair<Boolean, DashboardRow> visit(final StandardOperationStubInstance stub) {
		return null;
	    }

	    @Override
	    public Pair<Boolean, DashboardRow> visit(final DatabasesVirtualComponent component) {
		return new Pair<Boolean, DashboardRow>(false, component);
	    }

	    @Override
	    public Pair<Boolean, DashboardRow> visit(final DatabaseComponent component) {
		return new Pair<Boolean, DashboardRow>(true, component);
	    }

	    @Override
	    public Pair<Boolean, DashboardRow> visit(final DatabaseStubInstance capture) {
		return null;
	    }
	});
    }

    /** Cell that renders dash board names */
    public static class NameCell extends AdapterCell<DashboardRow, Pair<ImageResource, String>> {
	public NameCell() {
	    super(new LabelledIconCell());
	}

	@Override
	public Pair<ImageResource, String> getValue(final Context context, final DashboardRow dashboardRow) {
	    // Needed because stub instance rows arrive here as a null value after passing through
	    // IndentCell and the CssDecoratorCell.
	    if (dashboardRow == null) {
		return null;
	    }
	    return dashboardRow.accept(new DashboardRowVisitor<Pair<ImageResource, String>>() {
		@Override
		public Pair<ImageResource, String> visit(final StandardComponent component) {
		    // Standard rows take their icons from the shared Client resources, while the database
		    // rows below use VieClient resources.
		    return new Pair<ImageResource, String>(Client.getResources().component(), component.getName());
		}

		@Override
		public Pair<ImageResource, String> visit(final StandardOperation operation) {
		    return new Pair<ImageResource, String>(Client.getResources().operation(), operation.getName());
		}

		// Stub instances get no name in this column; SatisfiedByCell is where their names are
		// rendered.
		@Override
		public Pair<ImageResource, String> visit(final StandardOperationStubInstance stub) {
		    return null;
		}

		@Override
		public Pair<ImageResource, String> visit(final DatabasesVirtualComponent component) {
		    return new Pair<ImageResource, String>(VieClient.getResources().databases(), component.getName());
		}

		@Override
		public Pair<ImageResource, String> visit(final DatabaseComponent component) {
		    return new Pair<ImageResource, String>(VieClient.getResources().database(), component.getName());
		}

		@Override
		public Pair<ImageResource, String> visit(final DatabaseStubInstance capture) {
		    return null;
		}

	    });
	}
    }
}
