/*
 * Abstract named and typed group of configuration rows for one parameter type. Callers tell the
 * concrete kinds apart through accept, which hands the group to the matching visit overload of a
 * ConfigGroupVisitor instead of testing its class.
 */
package com.zaldarex.server.vie.client.datamodel;

import com.zaldarex.server.vie.client.widget.configtable.ConfigRow;

import java.util.List;

public abstract class ConfigGroup<PARAMETER_TYPE extends ConfigParameter> {

    private final String name;
    private final String type;
    private final List<ConfigRow<PARAMETER_TYPE>> parameterRows;

    public ConfigGroup(String name, String type,
                       List<ConfigRow<PARAMETER_TYPE>> parameterRows) {
        this.name = name;
        this.type = type;
        this.parameterRows = parameterRows;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public List<ConfigRow<PARAMETER_TYPE>> getParameterRows() {
        return parameterRows;
    }

    /**
     * Each subclass implements this as visitor.visit(this), so overload resolution on its own
     * static type picks the right visit method.
     */
    public abstract <RETURN_TYPE> RETURN_TYPE accept(
            ConfigGroupVisitor<? super PARAMETER_TYPE, RETURN_TYPE> visitor);

}
