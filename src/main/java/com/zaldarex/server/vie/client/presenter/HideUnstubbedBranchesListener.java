package com.zaldarex.server.vie.client.presenter;

/**
 * Told when the dashboard starts or stops hiding branches that have no stub.
 */
public interface HideUnstubbedBranchesListener {

    void onHideUnstubbedBranchesChanged(boolean hideUnstubbedBranches);
}
