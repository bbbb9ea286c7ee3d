/*
 * Builds the MQ pass-through panel with no labels, so each property row is titled by its key.
 */
package com.zaldarex.server.vie.client.widget.passthrough.mq;

import com.google.gwt.user.client.ui.Composite;
import com.zaldarex.server.vie.client.widget.passthrough.PassThroughPropertiesPanel;
import com.zaldarex.server.vie.client.widget.passthrough.PassThroughSettingsWidgetFactory;
import com.zaldarex.server.vie.shared.datamodel.WirePassThroughBehaviourProperties;

import java.util.Collections;

/**
 * Pass-through settings of the MQ transport, shown by property name.
 */
public class MQPassThroughSettingsWidgetFactory implements PassThroughSettingsWidgetFactory {

    @Override
    public Composite getSettingsPanel(WirePassThroughBehaviourProperties properties) {
        // The empty map makes containsKey false for every key, so the panel falls back to the raw
        // key. The map cannot be changed, but the panel only reads it.
        return new PassThroughPropertiesPanel(properties, Collections.<String, String>emptyMap());
    }
}
