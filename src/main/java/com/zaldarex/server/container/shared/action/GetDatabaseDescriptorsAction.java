/*
 * Parameterless request for the list of results database descriptors.
 */
package com.zaldarex.server.container.shared.action;

public class GetDatabaseDescriptorsAction extends
        BaseAction<GetDatabaseDescriptorsResult> {

    public GetDatabaseDescriptorsAction() {
    }

}
