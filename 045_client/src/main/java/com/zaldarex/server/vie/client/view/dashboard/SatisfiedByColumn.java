/*
 * Supplies a dashboard table column that shows what satisfies each row, as an icon with a label:
 * the live system, a stub or a scenario. getValue pairs each row with a translucency flag. The
 * flag is true for live-system operations and databases, false for stubs and scenarios, and null
 * for every other row. TranslucentCell turns the flag into an opacity style, or yields no value
 * when it is null. SatisfiedByCell turns the row into the icon and text. Clicks on the cell reach
 * the caller's listener with the row taken out of the pair.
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
import com.zaldarex.server.vie.client.datamodel.dashboardrows.DashboardRowVisitorAdapter;
import com.zaldarex.server.vie.client.datamodel.dashboardrows.DatabaseComponent;
import com.zaldarex.server.vie.client.datamodel.dashboardrows.DatabaseStubInstance;
import com.zaldarex.server.vie.client.datamodel.dashboardrows.DatabasesVirtualComponent;
import com.zaldarex.server.vie.client.datamodel.dashboardrows.Scenario;
import com.zaldarex.server.vie.client.datamodel.dashboardrows.ScenariosVirtualComponent;
import com.zaldarex.server.vie.client.datamodel.dashboardrows.StandardComponent;
import com.zaldarex.server.vie.client.datamodel.dashboardrows.StandardOperation;
import com.zaldarex.server.vie.client.datamodel.dashboardrows.StandardOperationStubInstance;

public class SatisfiedByColumn
    extends Column<DashboardRow, Pair<Boolean, DashboardRow>> {
  
  /**
   * Shared icon and label returned for every live-system operation or database row, so those rows
   * look identical; it is built once, when the class loads.
   */
  private static final Pair<ImageResource, String> LIVE_SYSTEM =
      new Pair<ImageResource, String>(VieClient.getResources().liveSystem(),
          "Live system");
  
  /**
   * The listener works on rows, not pairs, so the inner listener below unwraps each pair before
   * delegating and the caller never sees the translucency flag.
   */
  public SatisfiedByColumn(final ClickableCellListener<DashboardRow> listener) {
    // Cells are chained outside-in: ClickableCell handles clicks, TranslucentCell applies the
    // opacity style, and SatisfiedByCell renders the icon and label.
    super(new ClickableCell<Pair<Boolean, DashboardRow>>(
        new TranslucentCell<DashboardRow>(new SatisfiedByCell()),
        new ClickableCellListener<Pair<Boolean, DashboardRow>>() {
          @Override
          public void onClick(Pair<Boolean, DashboardRow> value,
              NativeEvent event) {
            listener.onClick(getValue(value), event);
          }
          
          @Override
          public final boolean isClickable(Pair<Boolean, DashboardRow> value) {
            return listener.isClickable(getValue(value));
          }
          
          // A null pair passes a null row to the listener rather than failing.
          private final DashboardRow getValue(
              Pair<Boolean, DashboardRow> value) {
            return value == null ? null : value.getSecond();
          }
        }));
  }
  
  @Override
  public Pair<Boolean, DashboardRow> getValue(final DashboardRow row) {
    // The flag selects the style in TranslucentCell: true dims to opacity 0.7, false adds no
    // style, and null yields no value. For example, a StandardOperation that is not a live system
    // gives null, so its cell stays empty, while a Scenario gives false and is drawn fully opaque.
    Boolean isTranslucent =
        row.accept(new DashboardRowVisitor<Boolean>() {
          @Override
          public Boolean visit(StandardComponent component) {
            // Component and virtual-component rows have nothing that satisfies them, so they get
            // null here.
            return null;
          }
          
          @Override
          public Boolean visit(StandardOperation operation) {
            // Only live-system operations are dimmed; any other operation gets null and so nothing
            // in this column.
            if (operation.isLiveSystem()) {
              return true;
            }
            return null;
          }
          
          @Override
          public Boolean visit(StandardOperationStubInstance stub) {
            return false;
          }
          
          @Override
          public Boolean visit(DatabasesVirtualComponent component) {
            return null;
          }
          
          @Override
          public Boolean visit(DatabaseComponent component) {
            if (component.isLiveSystem()) {
              return true;
            }
            return null;
          }
          
          @Override
          public Boolean visit(DatabaseStubInstance stub) {
            return false;
          }
          
          @Override
          public Boolean visit(Scenario scenario) {
            return false;
          }
          
          @Override
          public Boolean visit(ScenariosVirtualComponent component) {
                return null;
          }
        });
    // The row is kept beside the flag so that both the wrapped cell and the click listener can
    // reach it.
    return new Pair<Boolean, DashboardRow>(isTranslucent, row);
  }
  
  /**
   * Maps a row to the icon and label pair that LabelledIconCell draws.
   */
  public static class SatisfiedByCell
      extends
      AdapterCell<DashboardRow, Pair<ImageResource, String>> {
    
    public SatisfiedByCell() {
      super(new LabelledIconCell());
    }
    
    @Override
    protected Pair<ImageResource, String> getValue(com.google.gwt.cell.client.Cell.Context context, DashboardRow value) {
      // A null row gives a null pair instead of being visited.
      if (value == null) {
        return null;
      } else {
        // Extends the visitor adapter, so any row type not overridden here falls back to the
        // adapter's default result.
        return value.accept(new DashboardRowVisitorAdapter<Pair<ImageResource, String>>() {
          
          @Override
          public Pair<ImageResource, String> visit(StandardOperation operation) {
            if (operation.isLiveSystem()) {
              return LIVE_SYSTEM;
            }
            return null;
          }
          
          @Override
          public Pair<ImageResource, String> visit(StandardOperationStubInstance stub) {
            final ImageResource icon;
            // A stub that is running inside a scenario gets the scenario-stub icon; in both cases
            // the label is the stub's name.
            if (stub.isRunningInScenario()) {
              icon = Client.getResources().stubScenario();
            } else {
              icon = Client.getResources().stub();
            }
            return new Pair<ImageResource, String>(icon, stub.getName());
          }
          
          @Override
          public Pair<ImageResource, String> visit(DatabaseComponent component) {
              if (component.isLiveSystem()) {
                 return LIVE_SYSTEM;
               }
               return null;
          }

          @Override
          public Pair<ImageResource, String> visit(DatabaseStubInstance stub) {
              // Database stubs always use the plain stub icon and have no scenario variant.
              return new Pair<ImageResource, String>(Client.getResources().stub(),
                                                     stub.getName());
          }

          @Override
          public Pair<ImageResource, String> visit(Scenario scenario) {
              return new Pair<ImageResource, String>(Client.getResources().scenario(),
                                                     scenario.getName());
          }
        });
      }
    }


    
  }
  
}
