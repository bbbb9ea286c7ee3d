package com.talnoro.ghTester.runtime.actions;

public interface ActionDefinitionDescriptor {

    String getActionName();

    String getBusinessDescriptionText();

    String getDisplayType();

    String getID();

    String getLogType();
}
