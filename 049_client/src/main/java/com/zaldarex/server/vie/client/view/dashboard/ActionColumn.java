package com.zaldarex.server.vie.client.view.dashboard;

import com.google.gwt.cell.client.Cell;
import com.google.gwt.cell.client.CompositeCell;
import com.google.gwt.cell.client.HasCell;
import com.google.gwt.dom.client.NativeEvent;
import com.google.gwt.resources.client.ImageResource;
import com.google.gwt.user.cellview.client.Column;
import com.google.gwt.user.cellview.client.IdentityColumn;
import com.zaldarex.server.container.client.Client;
import com.zaldarex.server.container.client.widget.celltable.ClickableImageCell;
import com.zaldarex.server.vie.client.datamodel.dashboardrows.DashboardRow;
import com.zaldarex.server.vie.client.datamodel.dashboardrows.DashboardRowVisitorAdapter;
import com.zaldarex.server.vie.client.datamodel.dashboardrows.DashboardRowVisitorStubInstanceAdapter;
import com.zaldarex.server.vie.client.datamodel.dashboardrows.StandardComponent;
import com.zaldarex.server.vie.client.datamodel.dashboardrows.StandardOperation;
import com.zaldarex.server.vie.client.datamodel.dashboardrows.StubInstance;
import com.zaldarex.server.vie.client.datamodel.dashboardrows.Stubbable;

import java.util.Arrays;

/**
 * Column holding the drop down arrows for the component, stub and operation
 * context menus
 */
public class ActionColumn extends IdentityColumn<DashboardRow> {

    /**
     * Create a composite cell with three sub columns
     * 
     * @param listener
     */
    public ActionColumn(final ActionColumnListener<Stubbable> listener) {
	// The sub-cells render in list order, so the arrows appear as component, stub, then operation.
	// The composite cell is built raw, so it is cast to Cell to fit the IdentityColumn
	// constructor.
	super((Cell) new CompositeCell(Arrays.asList(new HasCell[] { new ComponentContextMenuSubColumn(listener),
		new StubContextMenuSubColumn(listener), new OperationContextMenuSubColumn(listener) })));
    }

    /**
     * Column holding the drop down arrow of the component context menu
     */
    public static class ComponentContextMenuSubColumn extends Column<DashboardRow, StandardComponent> {

	/**
	 * One image resource is shared by every instance of this sub-column and is fetched when the
	 * class is first loaded.
	 */
	private static final ImageResource imageResource = Client.getResources().dropDownArrow();

	/**
	 * Forwards clicks on the drop down arrow to the listener
	 * 
	 * @param listener
	 */
	public ComponentContextMenuSubColumn(final ActionColumnListener<Stubbable> listener) {
	    super(new ClickableImageCell<StandardComponent>(imageResource) {

		@Override
		protected void fireClickEvent(final StandardComponent rowObjectValue, final NativeEvent event) {
		    listener.componentMenuDropDownClicked(rowObjectValue, event);
		}

	    });
	}

	@Override
	public StandardComponent getValue(final DashboardRow dashboardRow) {
	    // Only StandardComponent rows are overridden here. Every other row kind gets the adapter's
	    // default result.
	    return dashboardRow.accept(new DashboardRowVisitorAdapter<StandardComponent>() {
		@Override
		public StandardComponent visit(final StandardComponent component) {
		    return component;
		}
	    });
	}
    }

    /**
     * Column holding the drop down arrow of the operation context menu, shown only
     * for operations with stub definitions
     */
    public static class OperationContextMenuSubColumn extends Column<DashboardRow, StandardOperation> {

	private static final ImageResource imageResource = Client.getResources().dropDownArrow();

	/**
	 * Forwards clicks on the drop down arrow to the listener
	 * 
	 * @param listener
	 */
	public OperationContextMenuSubColumn(final ActionColumnListener<Stubbable> listener) {
	    super(new ClickableImageCell<StandardOperation>(imageResource) {

		@Override
		protected void fireClickEvent(final StandardOperation rowObjectValue, final NativeEvent event) {
		    listener.operationMenuDropDownClicked(rowObjectValue, event);
		}

	    });
	}

	@Override
	public StandardOperation getValue(final DashboardRow dashboardRow) {
	    return dashboardRow.accept(new DashboardRowVisitorAdapter<StandardOperation>() {
		@Override
		public StandardOperation visit(final StandardOperation operation) {
		    // Operations without stub definitions map to null, which keeps the arrow to operations
		    // that have definitions, as the class comment states.
		    if (operation.hasStubDefinitions())
			return operation;
		    else
			return null;
		}
	    });
	}
    }

    /** Column holding the drop down arrow of the stub context menu */
    public static class StubContextMenuSubColumn extends Column<DashboardRow, StubInstance> {
	private static final ImageResource imageResource = Client.getResources().dropDownArrow();

	/**
	 * Forwards clicks on the drop down arrow to the listener
	 * 
	 * @param listener
	 */
	public StubContextMenuSubColumn(final ActionColumnListener<Stubbable> listener) {
	    super(new ClickableImageCell<StubInstance>(imageResource) {

		@Override
		protected void fireClickEvent(final StubInstance rowObjectValue, final NativeEvent event) {
		    listener.stubMenuDropDownClicked(rowObjectValue, event);
		}

	    });
	}

	@Override
	public StubInstance getValue(final DashboardRow dashboardRow) {
	    // This sub-column uses the stub-instance adapter rather than the plain one, and overrides
	    // its visit(StubInstance).
	    return dashboardRow.accept(new DashboardRowVisitorStubInstanceAdapter<StubInstance>() {
		@Override
		public StubInstance visit(final StubInstance stub) {
		    return stub;
		}
	    });
	}
    }
}
