/*
 * Lets the user pick one of three logging levels with radio buttons and turns the choice into a
 * LogLevel and into a short text for the stub label. Each radio button reports its changes to this
 * widget. The widget then passes a bare change notice to the StubLabelUpdater, if one has been
 * set. The updater can call getLabelContributions, which reads the current level through
 * getLogLevel.
 */
package com.zaldarex.server.vie.client.widget;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.RadioButton;
import com.google.gwt.user.client.ui.Widget;
import com.zaldarex.server.vie.client.datamodel.stublabel.StubLabelContributor;
import com.zaldarex.server.vie.client.datamodel.stublabel.StubLabelUpdater;
import com.zaldarex.server.vie.client.nls.GHMessages;
import com.zaldarex.server.vie.shared.datamodel.LogLevel;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;

public class LogConfigWidget extends Composite implements ValueChangeHandler<Boolean>, StubLabelContributor {

    private static final GHMessages ghMessages = GWT.create(GHMessages.class);

    private static final Binder binder = GWT.create(Binder.class);

    interface Binder extends UiBinder<Widget, LogConfigWidget> {
    }

    @UiField
    RadioButton levelNone;

    @UiField
    RadioButton levelNormal;

    @UiField
    RadioButton levelDebug;

    /**
     * Optional. It stays null until setStubLabelUpdateNotifier is called, and until then change
     * events are dropped.
     */
    private StubLabelUpdater stubLabelNotifier;

    public LogConfigWidget() {
        initWidget(binder.createAndBindUi(this));

        // All three buttons share this handler, so a change on any of them leads to the same label
        // update.
        levelNone.addValueChangeHandler(this);
        levelNormal.addValueChangeHandler(this);
        levelDebug.addValueChangeHandler(this);
    }

    @Override
    public void onValueChange(final ValueChangeEvent<Boolean> event) {
        // The event's value is ignored. The updater only learns that something changed and reads
        // the state again itself.
        if (stubLabelNotifier != null) {
            stubLabelNotifier.updateLabel(this);
        }
    }

    public LogLevel getLogLevel() {
        // Buttons are checked from most to least verbose, so if more than one were set, DEBUG
        // would win over NORMAL and NORMAL over NONE.
        if (levelDebug.getValue() == Boolean.TRUE) {
            return LogLevel.DEBUG;
        }
        else if (levelNormal.getValue() == Boolean.TRUE) {
            return LogLevel.NORMAL;
        }
        else if (levelNone.getValue() == Boolean.TRUE) {
            return LogLevel.NONE;
        }
        // With no button selected, the level falls back to NONE, the same result as choosing none
        // explicitly.
        return LogLevel.NONE;
    }

    /**
     * Sets the Stub Label Update Notifier. It will be notified when any of the
     * values relevant to updating the Stub Label is changed. The notification
     * only tells that one (or more) value has been changed, it doesn't provide
     * any details about which value nor what value is being set.
     * 
     * @param stubLabelNotifier
     *            StubLabelUpdater, can be <code>null</code>
     */
    public void setStubLabelUpdateNotifier(final StubLabelUpdater stubLabelNotifier) {
        this.stubLabelNotifier = stubLabelNotifier;
    }

    @Override
    public Collection<String> getLabelContributions() {
        final Collection<String> labelContributions = new LinkedList<String>();
        final String logLevelLabel;
        // Only NORMAL and DEBUG add text. NONE, or any other level, returns an empty list, so the
        // label mentions logging only when logging is switched on.
        switch (getLogLevel()) {
        case NORMAL:
            logLevelLabel = ghMessages.logConfigWidget_stubLabelLoggingNormal();
            break;
        case DEBUG:
            logLevelLabel = ghMessages.logConfigWidget_stubLabelLoggingDebug();
            break;
        default:
            return Collections.<String> emptyList();
        }

        // Create short description of the logging level
        if (logLevelLabel != null) {
            final String labelKey = ghMessages.logConfigWidget_stubLabelLogging();
            // Passes the general logging heading and the level-specific text to the format
            // message, so the list holds at most one entry.
            labelContributions.add(ghMessages.logConfigWidget_stubLoggingLabelFormat(labelKey, logLevelLabel));
        }

        return labelContributions;
    }
}
