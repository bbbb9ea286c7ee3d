/*
 * Asks for a scenario name and warns about stub instances that are still deploying, or that are
 * stopping or in error, when the save happens. The dialog registers itself with the
 * DashboardDataProvider as a count listener, so the warnings follow live count changes while it is
 * open. The save button or Enter in the name box hides it, and the caller then reads
 * getScenarioDetails. Showing the dialog moves keyboard focus into the name box.
 */
package com.zaldarex.server.vie.client.view.dialog;

import com.google.gwt.core.client.GWT;
import com.google.gwt.core.client.Scheduler;
import com.google.gwt.event.dom.client.KeyCodes;
import com.google.gwt.event.dom.client.KeyUpEvent;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.uibinder.client.UiHandler;
import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.HTMLPanel;
import com.google.gwt.user.client.ui.InlineLabel;
import com.google.gwt.user.client.ui.TextBox;
import com.google.gwt.user.client.ui.Widget;
import com.zaldarex.server.container.client.view.dialog.AbstractDialog;
import com.zaldarex.server.vie.client.presenter.DashboardDataProvider;
import com.zaldarex.server.vie.shared.datamodel.ScenarioReference;
import com.zaldarex.server.vie.shared.datamodel.WireStubState;

public class SaveScenarioDialog extends AbstractDialog implements
      DashboardDataProvider.StubInstancesCountChangeListener {

   interface SaveScenarioDialogUiBinder extends UiBinder<Widget, SaveScenarioDialog> {
   }

   private static SaveScenarioDialogUiBinder uiBinder = GWT.create(SaveScenarioDialogUiBinder.class);

   @UiField
   TextBox scenarioNameTextBox;

   @UiField
   Grid grid;

   @UiField
   HTMLPanel deployingStubsWarning;

   @UiField
   InlineLabel deployingStubsCountLabel;

   @UiField
   HTMLPanel stoppingAndErrorStubsWarning;

   public SaveScenarioDialog(DashboardDataProvider dataProvider) {
      // Delegates with a null reference, which leaves the name box empty.
      this(dataProvider, null);
   }

   public SaveScenarioDialog(DashboardDataProvider dataProvider, ScenarioReference scenarioReference) {
      super("Save new scenario", true);
      setWidget(uiBinder.createAndBindUi(this));
      // Column 1 stretches to the full grid width, so the name box fills the space beside its
      // label.
      grid.getColumnFormatter().setWidth(1, "100%");

      showCloseButton("Save scenario");
      showCancelButton();

      setWidth("400px");
      // From this point, each count change reported by the provider updates the warnings through
      // stubInstancesCountChanged.
      dataProvider.addStubInstancesCountChangeListener(this);
      if (scenarioReference != null) {
         // When editing an existing scenario, its name is pre-filled.
         scenarioNameTextBox.setText(scenarioReference.name);
      }
   }

   @Override
   public void show() {
      super.show();
      // scheduleFinally defers focusing until the current event handling finishes, after the popup
      // has been attached and shown.
      Scheduler.get().scheduleFinally(new Scheduler.ScheduledCommand() {
         @Override
         public void execute() {
            scenarioNameTextBox.setFocus(true);
         }
      });
   }

   public ScenarioReference getScenarioDetails() {
      return new ScenarioReference(scenarioNameTextBox.getValue());
   }

   @Override
   public void stubInstancesCountChanged(DashboardDataProvider.StubInstancesCount instanceCount) {
      // The deploying count is written to the label, and its warning is visible only when the
      // count is above zero; 2 shows "2" with the warning, and 0 hides it.
      int deployingStubsCount = instanceCount.getCount(WireStubState.DEPLOYING);
      deployingStubsCountLabel.setText(String.valueOf(deployingStubsCount));
      deployingStubsWarning.setVisible(deployingStubsCount > 0);

      // A single warning covers both states, shown when either the error count or the stopping
      // count is above zero.
      boolean anyStubsInStoppingOrError = instanceCount.getCount(WireStubState.ERROR) > 0
         || instanceCount.getCount(WireStubState.STOPPING) > 0;
      stoppingAndErrorStubsWarning.setVisible(anyStubsInStoppingOrError);
   }

   @UiHandler("scenarioNameTextBox")
   void onScenarioNameTextBoxKeyPress(KeyUpEvent event) {
      // Only the release of the Enter key hides the dialog; any other key just edits the name.
      if (event.getNativeKeyCode() == KeyCodes.KEY_ENTER) {
         hide();
      }
   }

}
