/*
 * Keeps at most one unlock-request dialog per environment lock and drives it from lock status
 * change events on the model's event bus. The constructor subscribes the manager, and each event
 * looks up the dialog by lock id. If there is none and the transition calls for one, a dialog is
 * created, centred and stored. Any dialog found or created then receives the transition. Closing a
 * dialog removes its map entry, so a later qualifying event opens a fresh one. New dialogs get
 * whatever presenter has been set at that moment.
 */
package com.zaldarex.server.vie.client.view.dialog;

import com.google.gwt.event.logical.shared.CloseEvent;
import com.google.gwt.event.logical.shared.CloseHandler;
import com.google.gwt.user.client.ui.PopupPanel;
import com.zaldarex.server.container.shared.datamodel.EnvironmentLockDetails;
import com.zaldarex.server.container.shared.datamodel.EnvironmentLockDetailsId;
import com.zaldarex.server.vie.client.datamodel.EnvironmentLockUpdatesModel;
import com.zaldarex.server.vie.client.events.EnvironmentLockStatusChangeEvent;
import com.zaldarex.server.vie.client.presenter.EnvironmentLockUpdatesPresenter;
import com.zaldarex.server.vie.client.view.IEnvironmentLockUpdatesView;

import java.util.HashMap;
import java.util.Map;

public class EnvironmentLockUpdateDialogManager implements IEnvironmentLockUpdatesView,
      EnvironmentLockStatusChangeEvent.EnvironmentLockStatusChangeHandler {

   /**
    * Holds one open dialog per lock id: an entry is added when a dialog is created and removed by
    * that dialog's close handler.
    */
   private final Map<EnvironmentLockDetailsId, EnvironmentLockUpdateDialog> unlockRequestActionDialogs = new HashMap<>();

   private EnvironmentLockUpdatesPresenter presenter;

   public EnvironmentLockUpdateDialogManager(EnvironmentLockUpdatesModel model) {
      model.getEventBus().addHandler(EnvironmentLockStatusChangeEvent.TYPE, this);
   }

   @Override
   public void setPresenter(final EnvironmentLockUpdatesPresenter presenter) {
      this.presenter = presenter;
   }

   @Override
   public void environmentLockStatusChanged(EnvironmentLockStatusChangeEvent event) {
      final EnvironmentLockDetailsId key = event.getEnvironmentLockId();
      EnvironmentLockDetails environmentLock = event.getEnvironmentLock();
      EnvironmentLockUpdateDialog dialog = unlockRequestActionDialogs.get(key);

      boolean transitionRequiresDialog = transitionRequiresDialog(event.getOldState(), event.getNewState());
      // Only a transition that needs a dialog opens one, but an already open dialog is still
      // updated below for every transition of its lock.
      if (dialog == null && transitionRequiresDialog) {
         dialog = new EnvironmentLockUpdateDialog(presenter);
         dialog.center();
         dialog.addCloseHandler(new CloseHandler<PopupPanel>() {
            @Override
            public void onClose(CloseEvent<PopupPanel> event) {
               unlockRequestActionDialogs.remove(key);
            }
         });
         unlockRequestActionDialogs.put(key, dialog);
      }

      if (dialog != null) {
         dialog.onTransition(environmentLock, event.getOldState(), event.getNewState());
      }
   }

   /**
    * True when the new state is one of the three dialog states, or when the new state is null and
    * the old state was LOCKED_NO_REQS or a dialog state; for example REQUESTING to null gives
    * true, while any other state to null gives false.
    */
   private boolean transitionRequiresDialog(UnlockRequestState oldState, UnlockRequestState newState) {
      if (stateRequiresDialog(newState)) {
         return true;
      }
      if (oldState == UnlockRequestState.LOCKED_NO_REQS && newState == null) {
         return true;
      }
      if (stateRequiresDialog(oldState) && newState == null) {
         return true;
      }
      return false;
   }

   /**
    * The three states that need a dialog; a null state matches none of them.
    */
   private boolean stateRequiresDialog(UnlockRequestState state) {
      return state == UnlockRequestState.REQUESTING
            || state == UnlockRequestState.SUBMITTED_APPROVAL
            || state == UnlockRequestState.SUBMITTED_REJECTION;
   }
}
