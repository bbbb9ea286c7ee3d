/*
 * Config group that also carries a GWT widget, which asWidget returns unchanged, so the group
 * itself can be placed wherever an IsWidget is accepted.
 */
package com.zaldarex.server.vie.client.datamodel;

import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.Widget;
import com.zaldarex.server.vie.client.widget.configtable.ConfigRow;

import java.util.List;

public class CustomWidgetConfigGroup<ParameterType extends ConfigParameter> extends ConfigGroup<ParameterType>
        implements IsWidget {

    private final Widget widget;

    public CustomWidgetConfigGroup(String name, String type, List<ConfigRow<ParameterType>> parameterRows,
                                   Widget widget) {
        super(name, type, parameterRows);
        this.widget = widget;
    }

    @Override
    public <ReturnType> ReturnType accept(ConfigGroupVisitor<? super ParameterType, ReturnType> configGroupVisitor) {
        return configGroupVisitor.visit(this);
    }

    @Override
    public Widget asWidget() {
        return widget;
    }
}
