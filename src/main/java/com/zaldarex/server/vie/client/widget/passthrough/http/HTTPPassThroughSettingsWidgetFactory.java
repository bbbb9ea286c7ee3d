/*
 * Builds the HTTP pass-through panel from the generic property panel. The "statusCode" and
 * "statusText" keys get localized labels, and any other key is shown by its own name.
 */
package com.zaldarex.server.vie.client.widget.passthrough.http;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.ui.Composite;
import com.zaldarex.server.vie.client.widget.passthrough.PassThroughPropertiesPanel;
import com.zaldarex.server.vie.client.widget.passthrough.PassThroughSettingsWidgetFactory;
import com.zaldarex.server.vie.shared.datamodel.WirePassThroughBehaviourProperties;

import java.util.HashMap;
import java.util.Map;

/**
 * Pass-through settings of the HTTP transport: the status code and text of the simulated reply.
 */
public class HTTPPassThroughSettingsWidgetFactory implements PassThroughSettingsWidgetFactory {

    /**
     * Localized labels, created once through GWT deferred binding and shared by every panel.
     */
    private static final HTTPPassThroughMessages MESSAGES = GWT.create(HTTPPassThroughMessages.class);

    @Override
    public Composite getSettingsPanel(WirePassThroughBehaviourProperties properties) {
        // Each call builds a fresh label map, which the panel only reads while it builds its rows.
        Map<String, String> labels = new HashMap<String, String>();
        labels.put("statusCode", MESSAGES.statusCode());
        labels.put("statusText", MESSAGES.statusText());
        return new PassThroughPropertiesPanel(properties, labels);
    }
}
