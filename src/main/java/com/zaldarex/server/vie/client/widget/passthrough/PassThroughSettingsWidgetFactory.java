package com.zaldarex.server.vie.client.widget.passthrough;

import com.google.gwt.user.client.ui.Composite;
import com.zaldarex.server.vie.shared.datamodel.WirePassThroughBehaviourProperties;

/**
 * Builds the panel editing the pass-through settings of one transport.
 */
public interface PassThroughSettingsWidgetFactory {

    Composite getSettingsPanel(WirePassThroughBehaviourProperties properties);
}
