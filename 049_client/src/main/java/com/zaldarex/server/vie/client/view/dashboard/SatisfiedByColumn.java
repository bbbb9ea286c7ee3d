/*
 * Builds the column showing what serves each dashboard row: a shared live-system icon and label
 * for operations and database components in live mode, or a stub icon and name for stub instance
 * rows. getValue pairs each row with a translucency flag, TranslucentCell turns that flag into an
 * opacity style or into nothing at all, and SatisfiedByCell picks the icon and label for
 * LabelledIconCell. ClickableCell forwards clicks and clickability checks to the listener with the
 * bare row.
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

/** Column that shows what satisfies a row on the dash board: the live system or a stub */
public class SatisfiedByColumn extends Column<DashboardRow, Pair<Boolean, DashboardRow>> {

    /**
     * A single pair reused for every live-system row, since it carries no per-row data.
     */
    private static final Pair<ImageResource, String> LIVE_SYSTEM = new Pair<ImageResource, String>(VieClient.getResources().liveSystem(), "Live system");

    /**
     * Forwards clicks on a cell to the listener
     *
     * @param listener
     */
    public SatisfiedByColumn(final ClickableCellListener<DashboardRow> listener) {
	// Cell chain from the outside in: ClickableCell, then TranslucentCell (which wraps a
	// CssDecoratorCell), then SatisfiedByCell, then LabelledIconCell.
	super(new ClickableCell<Pair<Boolean, DashboardRow>>(new TranslucentCell<DashboardRow>(new SatisfiedByCell()), new ClickableCellListener<Pair<Boolean, DashboardRow>>() {

	    @Override
	    public void onClick(final Pair<Boolean, DashboardRow> cellValue, final NativeEvent event) {
		// Unwraps the pair so the listener receives the row itself; a null pair becomes null.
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
     * The flag has three states: true renders at opacity 0.7, false renders normally, and null
     * makes TranslucentCell return null. For example a live-system operation gives (true, row), a
     * stub instance gives (false, row), and a component row gives (null, row).
     */
    @Override
    public Pair<Boolean, DashboardRow> getValue(final DashboardRow dashboardRow) {
	final Boolean isTranslucent = dashboardRow.accept(new DashboardRowVisitor<Boolean>() {

	    @Override
	    public Boolean visit(final StandardComponent component) {
		return null;
	    }

	    @Override
	    public Boolean visit(final StandardOperation operation) {
		// A non-live operation gets a null flag, so its cell stays empty in this column.
		if (operation.isLiveSystem()) {
		    return true;
		} else {
		    return null;
		}
	    }

	    @Override
	    public Boolean visit(final StandardOperationStubInstance stub) {
		return false;
	    }

	    @Override
	    public Boolean visit(final DatabasesVirtualComponent component) {
		return null;
	    }

	    @Override
	    public Boolean visit(final DatabaseComponent component) {
		if (component.isLiveSystem()) {
		    return true;
		} else {
		    return null;
		}
	    }

	    @Override
	    public Boolean visit(final DatabaseStubInstance stub) {
		return false;
	    }
	});
	// The row stays in the pair even when the flag is null, so the click listener still receives
	// it for empty cells.
	return new Pair<Boolean, DashboardRow>(isTranslucent, dashboardRow);
    }

    /** Cell that renders the live system or the stub name */
    public static class SatisfiedByCell extends AdapterCell<DashboardRow, Pair<ImageResource, String>> {
	public SatisfiedByCell() {
	    super(new LabelledIconCell());
	}

	/**
	 * The branches mirror the flag visitor in the column's getValue: this returns null in exactly
	 * the cases where the flag is null, and a stub icon with the stub's name where the flag is
	 * false.
	 */
	@Override
	protected Pair<ImageResource, String> getValue(final Context context, final DashboardRow dashboardRow) {
	    if (dashboardRow == null) {
		return null;
	    }
	    return dashboardRow.accept(new DashboardRowVisitor<Pair<ImageResource, String>>() {

		@Override
		public Pair<ImageResource, String> visit(final StandardComponent component) {
		    return null;
		}

		@Override
		public Pair<ImageResource, String> visit(final StandardOperation operation) {
		    if (operation.isLiveSystem()) {
			return LIVE_SYSTEM;
		    } else {
			return null;
		    }
		}

		@Override
		public Pair<ImageResource, String> visit(final StandardOperationStubInstance stub) {
		    return new Pair<ImageResource, String>(Client.getResources().stub(), stub.getName());
		}

		@Override
		public Pair<ImageResource, String> visit(final DatabasesVirtualComponent component) {
		    return null;
		}

		@Override
		public Pair<ImageResource, String> visit(final DatabaseComponent component) {
		    if (component.isLiveSystem()) {
			return LIVE_SYSTEM;
		    } else {
			return null;
		    }
		}

		@Override
		public Pair<ImageResource, String> visit(final DatabaseStubInstance stub) {
		    return new Pair<ImageResource, String>(Client.getResources().stub(), stub.getName());
		}
	    });
	}
    }
}
