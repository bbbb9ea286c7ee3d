/*
 * Config group with nothing beyond its name, type and rows; accept routes it to the
 * DefaultConfigGroup overload of the visitor.
 */
package com.zaldarex.server.vie.client.datamodel;

import com.zaldarex.server.vie.client.widget.configtable.ConfigRow;

import java.util.List;

public class DefaultConfigGroup<ParameterType extends ConfigParameter> extends ConfigGroup<ParameterType> {

    public DefaultConfigGroup(String name, String type, List<ConfigRow<ParameterType>> parameterRows) {
        super(name, type, parameterRows);
    }

    @Override
    public <ReturnType> ReturnType accept(ConfigGroupVisitor<? super ParameterType, ReturnType> configGroupVisitor) {
        return configGroupVisitor.visit(this);
    }
}
