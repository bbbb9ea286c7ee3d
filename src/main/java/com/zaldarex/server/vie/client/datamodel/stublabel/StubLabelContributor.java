package com.zaldarex.server.vie.client.datamodel.stublabel;

import java.util.Collection;

/**
 * A part of the start stub configuration that adds text to the generated stub label.
 */
public interface StubLabelContributor {

    Collection<String> getLabelContributions();
}
