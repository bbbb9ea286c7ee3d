/*
 * Builds the integration server pass-through panel. The "exceptionClass" and "exceptionMessage"
 * keys get localized labels, and other keys show by name.
 */
package com.zaldarex.server.vie.client.widget.passthrough.wmis;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.ui.Composite;
import com.zaldarex.server.vie.client.widget.passthrough.PassThroughPropertiesPanel;
import com.zaldarex.server.vie.client.widget.passthrough.PassThroughSettingsWidgetFactory;
import com.zaldarex.server.vie.shared.datamodel.WirePassThroughBehaviourProperties;

import java.util.HashMap;
import java.util.Map;

/**
 * Pass-through settings of the integration server transport: the class and message of the
 * simulated exception.
 */
public class WMISPassThroughSettingsWidgetFactory implements PassThroughSettingsWidgetFactory {

    /**
     * Labels come from a message bundle created once through GWT deferred binding.
     */
    private static final WMISPassThroughMessages MESSAGES = GWT.create(WMISPassThroughMessages.class);

    @Override
    public Composite getSettingsPanel(WirePassThroughBehaviourProperties properties) {
        Map<String, String> labels = new HashMap<String, String>();
        labels.put("exceptionClass", MESSAGES.exceptionClass());
        labels.put("exceptionMessage", MESSAGES.exceptionMessage());
        // The panel writes each change back into the given behaviour's property map. When that map
        // or the behaviour is null, the panel edits a private empty map instead.
        return new PassThroughPropertiesPanel(properties, labels);
    }
}
