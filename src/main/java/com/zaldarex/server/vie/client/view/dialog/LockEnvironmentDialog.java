/*
 * Collects the details for locking an environment: it shows the domain and environment names, an
 * expected duration with a unit picked from a drop-down, and a free-text reason. The lock button
 * sets the inherited cancelled flag to false and hides the dialog. The caller then reads
 * getNewLockDetails, which converts the duration to milliseconds through the chosen unit's
 * multiplier.
 */
package com.zaldarex.server.vie.client.view.dialog;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.safehtml.shared.SafeHtmlUtils;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.IntegerBox;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.TextArea;
import com.google.gwt.user.client.ui.Widget;
import com.zaldarex.server.container.client.view.dialog.AbstractDialog;
import com.zaldarex.server.container.client.widget.DropDownListBox;
import com.zaldarex.server.container.shared.datamodel.DomainDetails;
import com.zaldarex.server.container.shared.datamodel.EnvironmentDetails;
import com.zaldarex.server.container.shared.datamodel.EnvironmentLock;

import java.util.Arrays;
import java.util.List;

public class LockEnvironmentDialog extends AbstractDialog {

   /**
    * Pairs a display name with a millisecond multiplier, and TIME_UNITS fixes the order in which
    * the units are offered.
    */
   public static class TimeUnit {

      private static final int MINUTE_MILLIS = 60000;

      /**
       * These products are computed in int; the largest, a week, is 7 × 24 × 3,600,000 =
       * 604,800,000, which is within int range.
       */
      private static final int HOUR_MILLIS = 60 * 60000;

      private static final int DAY_MILLIS = 24 * 3600000;

      private static final int WEEK_MILLIS = 7 * 24 * 3600000;

      public static final List<TimeUnit> TIME_UNITS = Arrays.asList(
            new TimeUnit("Minutes", MINUTE_MILLIS),
            new TimeUnit("Hours", HOUR_MILLIS),
            new TimeUnit("Days", DAY_MILLIS),
            new TimeUnit("Weeks", WEEK_MILLIS));

      private final String name;

      private final long multiplier;

      public TimeUnit(String name, long multiplier) {
         this.name = name;
         this.multiplier = multiplier;
      }

      @Override
      public String toString() {
         return name;
      }

      /**
       * Multiplies in long, so 3 Hours gives 3 × 3,600,000 = 10,800,000, and large counts of weeks
       * do not overflow int.
       */
      public long toMillis(long duration) {
         return duration * multiplier;
      }
   }

   interface LockEnvironmentDialogUiBinder extends UiBinder<Widget, LockEnvironmentDialog> {
   }

   private static LockEnvironmentDialogUiBinder uiBinder = GWT.create(LockEnvironmentDialogUiBinder.class);

   @UiField
   Label domainName;

   @UiField
   Label environmentName;

   @UiField
   IntegerBox expectedDurationBox;

   @UiField
   DropDownListBox<TimeUnit> timeUnitDropDown;

   @UiField
   TextArea reasonBox;

   public LockEnvironmentDialog(DomainDetails domain, EnvironmentDetails environment) {
      super("Lock environment");
      setWidget(uiBinder.createAndBindUi(this));
      domainName.setText(domain.name);
      environmentName.setText(environment.name);
      timeUnitDropDown.setItems(TimeUnit.TIME_UNITS);

      Button okButton = new Button(
            SafeHtmlUtils.fromSafeConstant("Lock environment"),
            new ClickHandler() {
         @Override
         public void onClick(ClickEvent event) {
            // Setting the inherited cancelled flag to false before hiding is what makes this close
            // count as a confirmation.
            cancelled = false;
            hide();
         }
      });
      addButton(okButton);
      showCancelButton();
      setWidth("600px");
   }

   /**
    * Returns null when the box is empty or unparsable, since IntegerBox then yields null, or when
    * no unit is selected; otherwise it returns the value converted by the unit, so 2 Days gives
    * 172,800,000.
    */
   private Long getExpectedLockDuration() {
      Integer value = expectedDurationBox.getValue();
      TimeUnit timeUnit = timeUnitDropDown.getSelectedItem();
      if (value != null && timeUnit != null) {
         return timeUnit.toMillis(value);
      } else {
         return null;
      }
   }

   /**
    * The lock carries a null duration whenever either input is missing, together with the raw
    * reason text.
    */
   public EnvironmentLock getNewLockDetails() {
      return new EnvironmentLock(getExpectedLockDuration(), reasonBox.getText());
   }
}
