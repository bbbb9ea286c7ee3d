package com.talnoro.ghTester.results.model;

import java.net.URI;
import java.util.List;

/**
 * One node of an executed-resource tree (suite, test, stub or scenario execution).
 */
public interface ExecutedResourceDetails {

    List<AbstractExecutedResourceDetails> getChildren();

    String getDisplayLabel();

    Result getResult();

    ExecutedResourceDetails getParent();

    String getEnvironmentDisplayName();

    String getRootSuite();

    URI getURI();

    ExecutedScenarioDetails getExecutedScenarioDetails();

    ExecutedResourceTreePathIdentity getTreePathIdentity();

    String getIcon();
}
