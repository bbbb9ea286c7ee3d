/*
 * Shows who locked an environment, when, until when and why, in one of three modes. The private
 * constructor fills the labels from the environment's lock. Each static factory then adds a mode
 * style, switches panels on or off, sets the buttons and centres the dialog. The unlock-confirm
 * and request-unlock factories return the dialog, so callers can act on the user's choice and,
 * when requesting, read getUnlockReason.
 */
package com.zaldarex.server.vie.client.view.dialog;

import com.google.gwt.core.client.GWT;
import com.google.gwt.safehtml.shared.SafeHtml;
import com.google.gwt.safehtml.shared.SafeHtmlBuilder;
import com.google.gwt.safehtml.shared.SafeHtmlUtils;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.ui.CaptionPanel;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.TextArea;
import com.google.gwt.user.client.ui.Widget;
import com.zaldarex.server.container.client.DateFormatter;
import com.zaldarex.server.container.client.JavascriptDateFormatter;
import com.zaldarex.server.container.client.view.dialog.AbstractDialog;
import com.zaldarex.server.container.shared.datamodel.DomainDetails;
import com.zaldarex.server.container.shared.datamodel.EnvironmentDetails;
import com.zaldarex.server.container.shared.datamodel.EnvironmentLock;
import com.zaldarex.server.container.shared.datamodel.User;
import com.zaldarex.server.vie.client.Resources;

public class EnvironmentLockInfoDialog extends AbstractDialog {
  
  /**
   * Index of the row in lockInfoGrid that holds the locked-by entry; every mode hides this row
   * when isSecurityDisabled is true.
   */
  private static final int LOCKED_BY_ROW = 0;
  private static final Resources vieResources = GWT.create(Resources.class);
  
  private static EnvironmentLockInfoDialogUiBinder uiBinder = GWT
      .create(EnvironmentLockInfoDialogUiBinder.class);
  
  interface EnvironmentLockInfoDialogUiBinder extends
      UiBinder<Widget, EnvironmentLockInfoDialog> {
  }
  
  @UiField
  Label lockedBy;
  @UiField
  Label domainName;
  @UiField
  Label environmentName;
  @UiField
  Label startTime;
  @UiField
  Label endTime;
  @UiField
  HTML reason;
  @UiField
  Label confirmUnlockText;
  @UiField
  Widget confirmUnlockRequestText;
  @UiField
  CaptionPanel aboutLockingPanel;
  @UiField
  FlowPanel container;
  @UiField
  Label infoText;
  @UiField
  CaptionPanel unlockRequestFields;
  @UiField
  TextArea unlockReason;
  @UiField
  Grid lockInfoGrid;
  private final DateFormatter dateFormatter = new JavascriptDateFormatter();
  
  /**
   * Requires a non-null environment with a non-null lock, because environment.lock and its fields
   * are read before the environment null check below. A null domain leaves the domain label as the
   * template set it.
   */
  private EnvironmentLockInfoDialog(String caption, DomainDetails domain,
      EnvironmentDetails environment) {
    super(caption);
    setWidget(uiBinder.createAndBindUi(this));
    
    final EnvironmentLock lock = environment.lock;
    lockedBy.setText(stringOrUnknown(lock.lockedBy));
    if (domain != null) {
      domainName.setText(stringOrUnknown(domain.name));
    }
    if (environment != null) {
      environmentName.setText(stringOrUnknown(environment.name));
    }
    startTime.setText(dateOrUnknown(lock.lockedAt));
    // The end time is lockedAt plus expectedLockDuration; for example, a lock taken at 5000 ms
    // lasting 1000 ms shows as 6000 ms, formatted.
    endTime.setText(dateOrUnknown(lock.lockedAt, lock.expectedLockDuration));
    reason.setHTML(toHtml(lock.lockReason));
    
    setWidth("600px");
  }
  
  private String stringOrUnknown(String string) {
    return string == null ? "unknown" : string;
  }
  
  /**
   * Adds all values into one timestamp; if any value is null the result is "unknown" instead of a
   * partial sum.
   */
  private String dateOrUnknown(Long... values) {
    long total = 0;
    for (Long l : values) {
      if (l == null) {
        return "unknown";
      } else {
        total += l;
      }
    }
    return dateFormatter.formatTimestamp(total);
  }
  
  /**
   * Null text gives empty HTML. Otherwise markup is escaped and each line break becomes an HTML
   * break, so a multi-line reason shows as separate lines.
   */
  private SafeHtml toHtml(String text) {
    if (text == null) {
      return SafeHtmlUtils.EMPTY_SAFE_HTML;
    }
    SafeHtmlBuilder reasonBuilder = new SafeHtmlBuilder();
    reasonBuilder.appendEscapedLines(text);
    return reasonBuilder.toSafeHtml();
  }
  
  public static void showLockInfoDialog(DomainDetails domain,
      EnvironmentDetails environment) {
    EnvironmentLockInfoDialog dialog = new EnvironmentLockInfoDialog(
        "View environment lock information", domain, environment);
    dialog.container.addStyleName(vieResources.style()
        .lockInformationDialog());
    // Information mode shows the info text and hides the unlock-request fields; it has only a
    // close button.
    dialog.infoText.setVisible(true);
    dialog.unlockRequestFields.setVisible(false);
    // The same check runs in all three modes and hides the locked-by row when no real user holds
    // the lock.
    if (isSecurityDisabled(environment)) {
      dialog.lockInfoGrid.getRowFormatter().setVisible(LOCKED_BY_ROW, false);
    }
    dialog.showCloseButton();
    dialog.center();
  }
  
  public static EnvironmentLockInfoDialog showUnlockConfirmDialog(
      DomainDetails domain, EnvironmentDetails environment) {
    EnvironmentLockInfoDialog dialog = new EnvironmentLockInfoDialog(
        "Unlock environment", domain, environment);
    dialog.container.addStyleName(vieResources.style().unlockDialog());
    // Confirm mode shows the confirmation text, hides the about-locking panel and the request
    // fields, and relabels the close button as the unlock action.
    dialog.confirmUnlockText.setVisible(true);
    dialog.aboutLockingPanel.setVisible(false);
    dialog.unlockRequestFields.setVisible(false);
    if (isSecurityDisabled(environment)) {
      dialog.lockInfoGrid.getRowFormatter().setVisible(LOCKED_BY_ROW, false);
    }
    dialog.showCloseButton("Unlock environment");
    dialog.showCancelButton();
    dialog.center();
    return dialog;
  }
  

  public static EnvironmentLockInfoDialog showRequestUnlockDialog(
      DomainDetails domain, EnvironmentDetails environment) {
    EnvironmentLockInfoDialog dialog = new EnvironmentLockInfoDialog(
        "Request unlock", domain, environment);
    dialog.container.addStyleName(vieResources.style().requestUnlockDialog());
    dialog.confirmUnlockRequestText.setVisible(true);
    dialog.aboutLockingPanel.setVisible(false);
    // Request mode shows the reason text area that getUnlockReason reads after the dialog closes.
    dialog.unlockRequestFields.setVisible(true);
    
    if (isSecurityDisabled(environment)) {
      dialog.lockInfoGrid.getRowFormatter().setVisible(LOCKED_BY_ROW, false);
    }
    
    dialog.showCloseButton("Request unlock");
    dialog.showCancelButton();
    dialog.center();
    
    return dialog;
  }
  
  public String getUnlockReason() {
    return unlockReason.getText();
  }
  
  /**
   * True when the lock is missing, has no lockedBy value, or was taken by the default user's name.
   * The null checks run first, so equals is never called on null. The environment itself must not
   * be null.
   */
  private static boolean isSecurityDisabled(EnvironmentDetails environment) {
    return environment.lock == null ||
           environment.lock.lockedBy == null ||
           environment.lock.lockedBy.equals(User.DEFAULT_USER.getName());
  }
}
