/*
 * Three radio buttons choose a log level, and every change writes "DEBUG", "NORMAL" or "NONE" into
 * the ConfigRow given to the constructor. BehaviourConfigWidget uses it as the custom widget of
 * its logging group.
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
import com.zaldarex.server.vie.client.datamodel.ConfigParameter;
import com.zaldarex.server.vie.client.widget.configtable.ConfigRow;

public class LogConfigWidget extends Composite implements ValueChangeHandler<Boolean> {

    private static final Binder binder = GWT.create(Binder.class);

    interface Binder extends UiBinder<Widget, LogConfigWidget> {
    }

    @UiField RadioButton levelNone;
    @UiField RadioButton levelNormal;
    @UiField RadioButton levelDebug;

    /**
     * The same row object sits in the logging group's parameter rows, so values set here show up
     * there.
     */
    private final ConfigRow<ConfigParameter> logLevelRow;

    public LogConfigWidget(final ConfigRow<ConfigParameter> logLevelRow) {
        this.logLevelRow = logLevelRow;
        initWidget(binder.createAndBindUi(this));

        // All three buttons share one handler, which reads the state of every button rather than
        // the event's value.
        levelNone.addValueChangeHandler(this);
        levelNormal.addValueChangeHandler(this);
        levelDebug.addValueChangeHandler(this);

    }

    @Override
    public void onValueChange(ValueChangeEvent<Boolean> event) {
        // Checked in the order debug, normal, none; if no button is checked, "NONE" is stored as
        // well.
        if (levelDebug.getValue() == Boolean.TRUE) {
            logLevelRow.setValue("DEBUG");
        } else if (levelNormal.getValue() == Boolean.TRUE) {
            logLevelRow.setValue("NORMAL");
        } else if (levelNone.getValue() == Boolean.TRUE) {
            logLevelRow.setValue("NONE");
        } else {
            logLevelRow.setValue("NONE");
        }
    }

}
