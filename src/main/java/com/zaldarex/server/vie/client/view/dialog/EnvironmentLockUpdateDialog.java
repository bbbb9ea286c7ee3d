package com.zaldarex.server.vie.client.view.dialog;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.i18n.client.Messages;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.uibinder.client.UiHandler;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.DeckLayoutPanel;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.InlineLabel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Widget;
import com.zaldarex.server.container.client.view.dialog.AbstractDialog;
import com.zaldarex.server.container.client.view.dialog.DialogLayoutPanel;
import com.zaldarex.server.container.shared.datamodel.EnvironmentLockDetails;
import com.zaldarex.server.container.shared.datamodel.EnvironmentUnlockRequest;
import com.zaldarex.server.vie.client.VieClient;
import com.zaldarex.server.vie.client.presenter.EnvironmentLockUpdatesPresenter;
import com.zaldarex.server.vie.client.view.IEnvironmentLockUpdatesView;

/**
 * Dialog that notifies a user that another user has requested that the user
 * unlock an environment that the user had locked. The user has the option of
 * allowing the unlock request, rejecting it, or not taking any action.
 *
 */
public class EnvironmentLockUpdateDialog extends AbstractDialog {
  
  private static EnvironmentLockUpdateDialogUiBinder uiBinder = GWT
      .create(EnvironmentLockUpdateDialogUiBinder.class);
  
  private static final Templates TEMPLATES = GWT.create(Templates.class);
  
  interface EnvironmentLockUpdateDialogUiBinder extends
      UiBinder<Widget, EnvironmentLockUpdateDialog> {
  }
  
  /**
   * Localizable messages
   */
  interface Templates extends Messages {
    
    @DefaultMessage("Environment unlock request")
    String titleUnlockRequest();
    
    @DefaultMessage("Environment lock lost")
    String titleLockLost();
    
    @DefaultMessage("{0} has requested that you unlock the environment {2} in domain {1}.")
    String requestMessage(String user, String domain, String environment);
    
    @DefaultMessage("{0} had requested this environment to be unlocked. "
                    + "It may have been unlocked automatically if you did not "
                    + "respond to the request in the allotted time period, or "
                    + "an administrator may have unlocked it.")
    String autoUnlockMessage(String user);
    
    @DefaultMessage("Between {0}s and {1}s")
    String timeRemainingBetween(int minSeconds, int maxSeconds);
    
    @DefaultMessage("Less than {0}s")
    String timeRemainingLessThan(int maxSeconds);
    
    @DefaultMessage("A user may have requested this environment to be unlocked. "
                    + "It may have been unlocked automatically if you did not "
                    + "respond to the request in the allotted time period, or "
                    + "an administrator may have unlocked it.")
    String unexpectedUnlockMessage();
  }
  
  @UiField
  Label requestMessage;
  
  @UiField
  Label reasonLabel;
  
  @UiField
  Grid requestTable;
  
  @UiField(provided = true)
  DialogLayoutPanel unlockEnvironmentRequestPanel =
      new DialogLayoutPanel(this);
  
  @UiField(provided = true)
  DialogLayoutPanel environmentUnlockedPanel = new DialogLayoutPanel(this);
  
  @UiField(provided = true)
  DialogLayoutPanel progressPanel = new DialogLayoutPanel(this);
  
  @UiField(provided = true)
  DialogLayoutPanel rejectedMessagePanel = new DialogLayoutPanel(this);
  
  @UiField
  InlineLabel environmentLabel2;
  @UiField
  InlineLabel domainLabel2;
  
  @UiField
  DeckLayoutPanel deck;
  
  @UiField
  Button approveUnlockButton;
  @UiField
  Button rejectUnlockButton;
  
  @UiField
  Label unexpectedUnlockText;
  
  @UiField
  FlowPanel rootPanel;
  
  @UiField
  Label timeRemainingLabel;
  
  /**
   * Replaced on every onTransition call, even while the dialog is hidden. Approve and reject pass
   * whatever is held here to the presenter.
   */
  private EnvironmentLockDetails environmentLock;
  
  /**
   * Index of the reason row in requestTable.
   */
  private static final int UNLOCK_REQUEST_TABLE_REASON_ROW = 0;
  private final EnvironmentLockUpdatesPresenter presenter;
  
  /**
   * Only the title is set here. The deck panel is chosen later by onTransition.
   */
  public EnvironmentLockUpdateDialog(EnvironmentLockUpdatesPresenter presenter) {
    this.presenter = presenter;
    setWidget(uiBinder.createAndBindUi(this));
    setSize("400px", "200px");
    setText(TEMPLATES.titleUnlockRequest());
  }
  
  private void showRequestMessage() {
    updateRequestMessage();
    setText(TEMPLATES.titleUnlockRequest());
    deck.setWidget(unlockEnvironmentRequestPanel);
  }
  
  /**
   * Requires environmentLock, its request, domain and environment to be non-null.
   */
  private void updateRequestMessage() {
    EnvironmentUnlockRequest request = environmentLock.request;
    requestMessage.setText(TEMPLATES.requestMessage(request.user,
        environmentLock.domain.name, environmentLock.environment.name));
    // A null or empty reason hides the whole reason row rather than showing a blank one.
    final boolean hasReason =
        request.unlockReason != null && !"".equals(request.unlockReason);
    if (hasReason) {
      reasonLabel.setText(request.unlockReason);
    }
    requestTable.getRowFormatter().setVisible(UNLOCK_REQUEST_TABLE_REASON_ROW,
        hasReason);
    // This also prepares the lock-lost text naming the requester. A later showLockLostMessage
    // keeps that text instead of the generic one.
    unexpectedUnlockText.setText(TEMPLATES.autoUnlockMessage(request.user));
    
    // Seconds until auto-approval by the server clock, truncated toward zero. maxSeconds adds the
    // auto-approve interval. For example, 90000 ms to go plus a 30000 ms interval gives "Between
    // 90s and 120s". With the deadline 10 s past, it gives -10 + 30 = "Less than 20s".
    int minSeconds = (int) ((request.unlockRequestAutoApproveTime - VieClient.getServerTimestamp()) / 1000L);
    int maxSeconds =
        minSeconds
            + (int) (VieClient.getEnvironmentUnlockAutoApproveInterval() / 1000L);
    if (minSeconds > 0) {
      timeRemainingLabel
          .setText(TEMPLATES.timeRemainingBetween(minSeconds, maxSeconds));
    } else {
      timeRemainingLabel.setText(TEMPLATES.timeRemainingLessThan(maxSeconds));
    }
    
    environmentLabel2.setText(environmentLock.environment.name);
    domainLabel2.setText(environmentLock.domain.name);
  }
  
  private void showLockLostMessage() {
    environmentLabel2.setText(environmentLock.environment.name);
    domainLabel2.setText(environmentLock.domain.name);
    // The generic text is used only when no requester-specific text was set earlier. Once set,
    // that text stays for the life of this dialog.
    if ("".equals(unexpectedUnlockText.getText())) {
      unexpectedUnlockText.setText(TEMPLATES.unexpectedUnlockMessage());
    }
    unexpectedUnlockText.setVisible(true);
    setText(TEMPLATES.titleLockLost());
    deck.setWidget(environmentUnlockedPanel);
  }
  
  /**
   * Reuses the unlocked panel, keeping whatever unexpectedUnlockText already holds, under the
   * request title.
   */
  private void showRejectionFailedMessage() {
    unexpectedUnlockText.setVisible(true);
    setText(TEMPLATES.titleUnlockRequest());
    deck.setWidget(environmentUnlockedPanel);
  }
  
  @UiHandler("approveUnlockButton")
  public void onApproveClick(ClickEvent e) {
    /*
     * Note that in general, there is a possibility that we are in an
     * inconsistent state. The lock on the environment could be released due to
     * our request not being handled in time, yet our dialog could still be
     * showing (if the lock was released first). We will leave the dialog
     * showing until we get confirmation of a successful or failed unlock.
     */
    showProgressMessage();
    presenter.approveUnlockRequest(environmentLock);
  }
  
  @UiHandler("rejectUnlockButton")
  public void onRejectClick(ClickEvent e) {
    /*
     * Note that in general, there is a possibility that we are in an
     * inconsistent state. The lock on the environment could be released due to
     * our request not being handled in time, yet our dialog could still be
     * showing (if the lock was released first). We will leave the dialog
     * showing until we get confirmation of a successful or failed unlock. This
     * is unlike accepting, since our dialog will not be hidden on a successful
     * unlock.
     */
    showProgressMessage();
    presenter.rejectUnlockRequest(environmentLock);
  }
  
  private void showProgressMessage() {
    deck.setWidget(progressPanel);
  }
  
  public EnvironmentLockDetails getRequest() {
    return environmentLock;
  }
  
  /*
   * Determine what we should show based on the transition between the old and
   * new unlock request states.
   */
  public void onTransition(EnvironmentLockDetails environmentLock,
      IEnvironmentLockUpdatesView.UnlockRequestState oldState,
      IEnvironmentLockUpdatesView.UnlockRequestState newState) {
    // Stored before the isShowing check so that later button clicks act on the latest lock
    // details.
    this.environmentLock = environmentLock;
    if (!isShowing()) {
      // no use doing anything if we aren't showing the dialog
      return;
    }
    
    /*
     * There are some cases that we need to handle before falling through to the
     * default cases. If the last state is the same as the current one and it
     * matches the widget already being displayed, just update this widget.
     * E.g., we received another unlock notification while showing the dialog
     */
    boolean stateUnchanged = oldState == newState;
    // No visible widget means no panel has been chosen yet, so even an unchanged state falls
    // through to pick one.
    boolean widgetShowing = deck.getVisibleWidget() != null;
    if (stateUnchanged && widgetShowing) {
      // A repeated REQUESTING refreshes the text and countdown. Other repeated states leave the
      // view as it is.
      if (newState == IEnvironmentLockUpdatesView.UnlockRequestState.REQUESTING) {
        updateRequestMessage();
      }
      return;
    }
    
    if (newState == IEnvironmentLockUpdatesView.UnlockRequestState.REQUESTING) {
      showRequestMessage();
    } else if (newState == IEnvironmentLockUpdatesView.UnlockRequestState.SUBMITTED_APPROVAL
               || newState == IEnvironmentLockUpdatesView.UnlockRequestState.SUBMITTED_REJECTION) {
      showProgressMessage();
    } else if (newState == null && oldState != null) {
      // oldState is non-null here, since switching on a null enum would throw a
      // NullPointerException.
      switch (oldState) {
        case LOCKED_NO_REQS:
          showLockLostMessage();
          break;
        case REQUESTING:
          showLockLostMessage();
          break;
        // An unlock after approval or while unlocking is the expected outcome, so the dialog just
        // closes.
        case SUBMITTED_APPROVAL:
          hide();
          break;
        // The lock was released even though a rejection was submitted.
        case SUBMITTED_REJECTION:
          showRejectionFailedMessage();
          break;
        case UNLOCKING:
          hide();
          break;
        default:
          // fall back
          showLockLostMessage();
          break;
      }
    } else if (oldState == IEnvironmentLockUpdatesView.UnlockRequestState.SUBMITTED_REJECTION
               && newState == IEnvironmentLockUpdatesView.UnlockRequestState.LOCKED_NO_REQS) {
      hide();
    } else {
      // Every other transition closes the dialog.
      hide();
    }
  }
  
}
