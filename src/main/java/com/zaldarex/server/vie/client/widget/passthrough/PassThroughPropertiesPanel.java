package com.zaldarex.server.vie.client.widget.passthrough;

import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.TextBox;

import com.zaldarex.server.vie.shared.datamodel.WirePassThroughBehaviourProperties;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;

/**
 * Edits the pass-through properties of a behaviour in place: one labelled text box per property, written back to the
 * map as it changes. Properties without a label are shown by their key.
 */
public class PassThroughPropertiesPanel extends Composite {

    public PassThroughPropertiesPanel(WirePassThroughBehaviourProperties behaviourProperties, Map<String, String> labels) {
        final Map<String, String> properties = behaviourProperties == null || behaviourProperties.getProperties() == null
                ? new HashMap<String, String>() : behaviourProperties.getProperties();
        Grid grid = new Grid(properties.size(), 2);
        int row = 0;
        for (final String key : new TreeSet<String>(properties.keySet())) {
            grid.setText(row, 0, labels.containsKey(key) ? labels.get(key) : key);
            TextBox value = new TextBox();
            value.setValue(properties.get(key));
            value.addValueChangeHandler(new ValueChangeHandler<String>() {
                @Override
                public void onValueChange(ValueChangeEvent<String> event) {
                    properties.put(key, event.getValue());
                }
            });
            grid.setWidget(row++, 1, value);
        }
        initWidget(grid);
    }
}
