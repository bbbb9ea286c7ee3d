/*
 * Double-dispatch target, with one visit overload per config group kind, each returning a result
 * type the caller chooses.
 */
package com.zaldarex.server.vie.client.datamodel;

public interface ConfigGroupVisitor<ParameterType extends ConfigParameter, ReturnType> {

    ReturnType visit(DefaultConfigGroup<? extends ConfigParameter> configGroup);

    ReturnType visit(CustomWidgetConfigGroup<? extends ConfigParameter> configGroup);
}
