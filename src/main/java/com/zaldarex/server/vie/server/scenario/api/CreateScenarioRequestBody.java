/*
 * Carries the JSON body of a scenario creation request; Jackson fills each package-visible field
 * through its annotated setter, with the JSON key "stubs" feeding stubIds.
 */
package com.zaldarex.server.vie.server.scenario.api;

import com.fasterxml.jackson.annotation.JsonSetter;

import java.util.Collection;
import java.util.Collections;

public class CreateScenarioRequestBody {

    String name;
    Long domainId;
    String environmentName;
    /**
     * Empty by default, so a body that omits "stubs" still leaves a non-null collection here.
     */
    Collection<String> stubIds = Collections.emptySet();

    @JsonSetter("name")
    public void setName(final String name) {
        this.name = name;
    }

    @JsonSetter("domainId")
    public void setDomainId(final Long domainId) {
        this.domainId = domainId;
    }

    @JsonSetter("environmentName")
    public void setEnvironmentName(final String environmentName) {
        this.environmentName = environmentName;
    }

    @JsonSetter("stubs")
    public void setStubIds(final Collection<String> stubIds) {
        this.stubIds = stubIds;
    }

}
