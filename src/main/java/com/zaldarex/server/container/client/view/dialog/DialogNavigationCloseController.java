/*
 * Tracks close-on-navigate dialogs in one static list in the order they register, and hides all of
 * them when a navigation event arrives. Each dialog's close handler removes its own entry and,
 * when the closing dialog is the newest of several, hands focus to the one registered just before
 * it. hideAllDialogs and restoreHiddenDialogs work as a pair that hides the visible dialogs for a
 * while and later shows those same ones again.
 */
package com.zaldarex.server.container.client.view.dialog;

import com.allen_sauer.gwt.log.client.Log;
import com.google.gwt.event.logical.shared.CloseEvent;
import com.google.gwt.event.logical.shared.CloseHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.ui.DialogBox;
import com.google.gwt.user.client.ui.PopupPanel;
import com.google.web.bindery.event.shared.EventBus;
import com.zaldarex.server.container.client.Mutable;
import com.zaldarex.server.container.client.event.NavigationChangeHandler;
import com.zaldarex.server.container.client.event.NavigationEvent;

import java.util.ArrayList;
import java.util.List;

/*
 * Closes all registered dialog boxes when navigation changes.
 */
public class DialogNavigationCloseController implements NavigationChangeHandler {

  private static final List<CloseOnNavigateDialog> dialogBoxes = new ArrayList<CloseOnNavigateDialog>();
  private static List<CloseOnNavigateDialog> dialogsToRestore = null;
  private static boolean clearAllInProgress = false;


  public static void registerDialog(final CloseOnNavigateDialog closeOnNavigateDialog) {

    Log.debug("Adding dialog " + closeOnNavigateDialog.getClass().getName() + " to list of size: "
        + dialogBoxes.size());
    dialogBoxes.add(closeOnNavigateDialog);

    /*
     * Holds the registration so the close handler can remove itself
     */
    final Mutable<HandlerRegistration> handlerRegistrationHolder = new Mutable<HandlerRegistration>();

    HandlerRegistration handlerRegistration =
        closeOnNavigateDialog.addCloseHandler(new CloseHandler<PopupPanel>() {

          @Override
          public void onClose(CloseEvent<PopupPanel> event) {
            // While updateNavigation hides dialogs this handler does nothing, so the list is not
            // changed during that loop over it.
            if (!clearAllInProgress) {
              {
                Log.debug("Dialog closed: " + closeOnNavigateDialog.getClass().getName());
                int closedDialogIndex = dialogBoxes.lastIndexOf(closeOnNavigateDialog);
                if (closedDialogIndex == -1) {
                  Log.warn("Closed dialog not found in list of size: " + dialogBoxes.size());
                } else {
                  Log.debug("Dialogs list size before close: " + dialogBoxes.size());
                  Log.debug("Dialog index in list: " + closedDialogIndex);
                  // For dialogs [A, B, C], closing C at index 2 focuses B's first focusable
                  // widget; closing B, or a lone A at index 0, only removes the entry.
                  boolean isLastDialog = closedDialogIndex == dialogBoxes.size() - 1;
                  Log.debug("Is last dialog: " + isLastDialog);
                  boolean isFirstDialog = closedDialogIndex == 0;
                  Log.debug("Is first dialog: " + isFirstDialog);
                  if (isLastDialog && !isFirstDialog) {
                    CloseOnNavigateDialog previousDialog = dialogBoxes.get(closedDialogIndex - 1);
                    Log.debug("Previous dialog: " + previousDialog.getClass().getName());
                    Log.debug("Giving focus to:" + previousDialog.getFirstFocusableWidget());
                    previousDialog.getFirstFocusableWidget().getElement().focus();
                  }
                  dialogBoxes.remove(closedDialogIndex);
                  Log.debug("Dialogs list size after close: " + dialogBoxes.size());
                  handlerRegistrationHolder.getValue().removeHandler();
                }
              }
            }
          }
        });

    handlerRegistrationHolder.setValue(handlerRegistration);

  }

  /**
   * Each call registers another controller instance on the given bus.
   */
  public static void setEventBus(EventBus eventbus) {
    eventbus.addHandler(NavigationEvent.TYPE, new DialogNavigationCloseController());
  }

  public static void hideAllDialogs() {
    dialogsToRestore = new ArrayList<CloseOnNavigateDialog>();
    for (CloseOnNavigateDialog dialog : dialogBoxes) {
      if (dialog.isVisible()) {
        dialogsToRestore.add(dialog);
        // setVisible hides without a close event, so the dialogs stay registered; a second call
        // before restoring replaces the recorded set.
        dialog.setVisible(false);
      }
    }
  }

  public static void restoreHiddenDialogs() {
    if (dialogsToRestore != null) {
      for (CloseOnNavigateDialog dialog : dialogsToRestore) {
        dialog.setVisible(true);
      }
    }
    dialogsToRestore = null;
  }

  @Override
  public void updateNavigation(NavigationEvent item) {
    clearAllInProgress = true;
    try {
      for (DialogBox dialog : dialogBoxes) {
        dialog.hide();
      }
      dialogBoxes.clear();
    } finally {
      clearAllInProgress = false;
    }
  }

}
