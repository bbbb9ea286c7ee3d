/*
 * Reports the progress of an environment unlock request. A deck panel shows exactly one of four
 * status panels at a time, starting with the submitting panel. Callers step it through by calling
 * the status methods as responses arrive, and the unlocked case hides the dialog instead of
 * switching panels. The close button is labelled to return to the dashboard.
 */
package com.zaldarex.server.vie.client.view.dialog;

import com.google.gwt.core.client.GWT;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.ui.DeckLayoutPanel;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Widget;
import com.zaldarex.server.container.client.view.dialog.AbstractDialog;
import com.zaldarex.server.container.shared.datamodel.EnvironmentUnlockRequest;

public class RequestingEnvironmentUnlockStatusDialog extends AbstractDialog {

   interface RequestingEnvironmentUnlockStatusDialogUiBinder
         extends
         UiBinder<Widget, RequestingEnvironmentUnlockStatusDialog> {
   }

   private static RequestingEnvironmentUnlockStatusDialogUiBinder uiBinder = GWT.create(RequestingEnvironmentUnlockStatusDialogUiBinder.class);

   @UiField
   FlowPanel submittingRequestStatusPanel;

   @UiField
   FlowPanel waitingForResponseStatusPanel;

   @UiField
   FlowPanel existingRequestStatusPanel;

   @UiField
   FlowPanel environmentUnlockRejectedStatusPanel;

   @UiField
   DeckLayoutPanel deckPanel;

   public RequestingEnvironmentUnlockStatusDialog() {
      super("Environment unlock request status", true);
      setWidget(uiBinder.createAndBindUi(this));
      // Starts on the submitting panel until one of the status methods below switches the deck.
      deckPanel.setWidget(submittingRequestStatusPanel);
      showCloseButton("Return to dashboard");
      setSize("400px", "200px");
   }

   /**
    * Unlock success closes the dialog outright instead of showing a panel.
    */
   public void environmentHasBeenUnlocked() {
      hide();
   }

   public void unlockRequestHasBeenSubmitted() {
      deckPanel.setWidget(waitingForResponseStatusPanel);
   }

   /**
    * Shows the panel for an unlock request that already exists for this environment.
    */
   public void unlockRequestAlreadyExists(EnvironmentUnlockRequest existingRequest) {
      deckPanel.setWidget(existingRequestStatusPanel);
   }

   public void unlockRequestRejected() {
      deckPanel.setWidget(environmentUnlockRejectedStatusPanel);
   }
}
