/*
 * Picks the settings-panel factory for a pass-through by its transport type string and builds that
 * panel from the pass-through's properties.
 */
package com.zaldarex.server.vie.client.widget.passthrough;

import com.google.gwt.user.client.ui.Composite;
import com.zaldarex.server.vie.client.widget.passthrough.http.HTTPPassThroughSettingsWidgetFactory;
import com.zaldarex.server.vie.client.widget.passthrough.mq.MQPassThroughSettingsWidgetFactory;
import com.zaldarex.server.vie.client.widget.passthrough.wmis.WMISPassThroughSettingsWidgetFactory;
import com.zaldarex.server.vie.shared.datamodel.WirePassThrough;

import java.util.HashMap;
import java.util.Map;

public class PassThroughSettingsWidgetProvider {

    /**
     * Keys must match getTransportType() exactly, including case and spaces. The table is filled
     * once by an anonymous HashMap subclass's initializer, and nothing in this class adds to it
     * afterwards.
     */
    private static final Map<String, PassThroughSettingsWidgetFactory> factories = new HashMap<String, PassThroughSettingsWidgetFactory>() {
        {
            put("http_transport", new HTTPPassThroughSettingsWidgetFactory());
            put("webMethods Integration Server", new WMISPassThroughSettingsWidgetFactory());
            put("IBM Websphere MQ", new MQPassThroughSettingsWidgetFactory());
        }
    };

    public static Composite getWidget(WirePassThrough passThrough) {
        PassThroughSettingsWidgetFactory factory = factories.get(passThrough.getTransportType());
        // An unknown transport type returns null instead of throwing, so callers may receive no
        // widget.
        return factory == null ? null : factory.getSettingsPanel(passThrough.getProperties());
    }

}
