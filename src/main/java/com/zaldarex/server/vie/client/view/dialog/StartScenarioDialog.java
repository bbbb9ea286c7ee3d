/*
 * Lets the user pick a scenario to start and choose which running stubs to stop first. The
 * drop-down labels each scenario through GWT Messages templates, adding the owner only for
 * scenarios owned by someone other than the default user. The caller reads the selected scenario
 * and the stop choice once the dialog closes.
 */
package com.zaldarex.server.vie.client.view.dialog;

import com.google.gwt.core.client.GWT;
import com.google.gwt.i18n.client.Messages;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.ui.RadioButton;
import com.google.gwt.user.client.ui.Widget;
import com.zaldarex.server.container.client.view.dialog.AbstractDialog;
import com.zaldarex.server.container.client.widget.DropDownListBox;
import com.zaldarex.server.container.shared.datamodel.User;
import com.zaldarex.server.container.shared.utils.Function;
import com.zaldarex.server.vie.shared.datamodel.ScenarioReference;
import com.zaldarex.server.vie.shared.datamodel.StopStubsChoice;

import java.util.List;

public class StartScenarioDialog extends AbstractDialog {

   interface StartScenarioDialogUiBinder extends UiBinder<Widget, StartScenarioDialog> {
   }

   /**
    * GWT Messages interface whose default patterns fill {0} with the scenario name and {1} with
    * the owner, so name "Checkout" and owner "ops" render as "Checkout (ops)".
    */
   public interface Templates extends Messages {

      @DefaultMessage("{0} ({1})")
      String scenarioAndOwner(String name, String owner);

      @DefaultMessage("{0}")
      String scenario(String name);
   }

   private static final Templates TEMPLATES = GWT.create(Templates.class);

   private static StartScenarioDialogUiBinder uiBinder = GWT.create(StartScenarioDialogUiBinder.class);

   /**
    * provided = true makes UiBinder use this instance instead of creating one, which lets the
    * drop-down take a label function; the field initializer runs before the constructor calls
    * createAndBindUi.
    */
   @UiField(provided = true)
   DropDownListBox<ScenarioReference> scenariosListBox =
         new DropDownListBox<>(new Function<ScenarioReference, String>() {
            @Override
            public String apply(ScenarioReference scenario) {
               // A null owner, or an owner equal to the default user's name, gets the name-only
               // label.
               if (scenario.owner != null && !scenario.owner.equals(User.DEFAULT_USER.getName())) {
                  return TEMPLATES.scenarioAndOwner(scenario.name, scenario.owner);
               }
               return TEMPLATES.scenario(scenario.name);
            }
         });

   @UiField
   RadioButton doNotStopStubsRadioButton;

   @UiField
   RadioButton stopAllStubsRadioButton;

   @UiField
   RadioButton stopSomeStubsRadioButton;

   public StartScenarioDialog(List<ScenarioReference> scenarioDetails) {
      super("Start scenario", true);
      setWidget(uiBinder.createAndBindUi(this));
      scenariosListBox.setItems(scenarioDetails);

      showCloseButton("Start scenario");
      showCancelButton();
   }

   public ScenarioReference getSelectedScenario() {
      return scenariosListBox.getSelectedItem();
   }

   /**
    * Maps stop-some to OPERATIONS and stop-all to ALL, checked in that order; NONE covers both the
    * do-not-stop button and the case where no button is selected.
    */
   public StopStubsChoice getClearDownDashboardSetting() {
      if (stopSomeStubsRadioButton.getValue() == Boolean.TRUE) {
         return StopStubsChoice.OPERATIONS;
      } else if (stopAllStubsRadioButton.getValue() == Boolean.TRUE) {
         return StopStubsChoice.ALL;
      } else {
         return StopStubsChoice.NONE;
      }
   }
}
