/*
 * Wraps a collection of stubs into a page body. Its "contents" is an immutable list of summary
 * bodies, one per stub in the collection's iteration order, all built with the same project map.
 */
package com.zaldarex.server.vie.server.stub.api;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.collect.ImmutableList;
import com.zaldarex.server.vie.server.Project;
import com.zaldarex.server.vie.server.stub.Stub;

import java.util.Collection;
import java.util.Map;

public class StubPageResponseBody {
    private final Collection<StubResponseBody> contents;

    public StubPageResponseBody(final Collection<Stub> stubs, final Map<String, Project> projectsByArtifactId) {
        final ImmutableList.Builder<StubResponseBody> contents = ImmutableList.builder();
        for (final Stub stub : stubs) {
            contents.add(new StubResponseBody(stub, projectsByArtifactId));
        }
        // The list is built once here, so the getter always returns the same immutable list.
        this.contents = contents.build();
    }

    @JsonProperty("contents")
    public Collection<StubResponseBody> getContents() {
        return contents;
    }
}
