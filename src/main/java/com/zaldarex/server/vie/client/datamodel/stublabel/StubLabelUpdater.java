package com.zaldarex.server.vie.client.datamodel.stublabel;

/**
 * Told when a contributor's part of the stub label has changed.
 */
public interface StubLabelUpdater {

    void updateLabel(StubLabelContributor contributor);
}
