/*
 * Shows the given scenarios in a ManageScenariosWidget, fed through a ListDataProvider built from
 * that list, and passes the caller's callback straight to the widget. updateScenarioDetails swaps
 * in a new list so the open dialog shows current data without being rebuilt.
 */
package com.zaldarex.server.vie.client.view.dialog;

import com.google.gwt.core.client.GWT;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.ui.Widget;
import com.google.gwt.view.client.ListDataProvider;
import com.zaldarex.server.container.client.view.dialog.AbstractDialog;
import com.zaldarex.server.vie.client.widget.ManageScenariosWidget;
import com.zaldarex.server.vie.shared.datamodel.ScenarioReference;

import java.util.List;

public class ManageScenariosDialog extends AbstractDialog {

   interface ManageScenariosDialogUiBinder extends UiBinder<Widget, ManageScenariosDialog> {
   }

   private static ManageScenariosDialogUiBinder uiBinder = GWT.create(ManageScenariosDialogUiBinder.class);

   @UiField
   ManageScenariosWidget widget;

   private final ListDataProvider<ScenarioReference> dataProvider;

   public ManageScenariosDialog(List<ScenarioReference> scenarios,
                                ManageScenariosWidget.ManageScenariosCallback callback) {
      super("Manage scenarios", true);
      setWidget(uiBinder.createAndBindUi(this));
      showCloseButton();

      this.dataProvider = new ListDataProvider<>(scenarios);
      this.widget.setDataProvider(dataProvider);
      this.widget.setCallback(callback);

      setSize("500px", "350px");
   }

   public void updateScenarioDetails(List<ScenarioReference> scenarioDetails) {
      // setList replaces the list behind the provider, and refresh pushes the new rows to the
      // widget's display.
      dataProvider.setList(scenarioDetails);
      dataProvider.refresh();
   }

}
