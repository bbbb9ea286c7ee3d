package com.talnoro.ghTester.results.model;

/**
 * Identifies a node by its position in the tree; equal identities denote the same tree path.
 */
public interface ExecutedResourceTreePathIdentity {

    ExecutedResourceDetails getDetails();
}
