/*
 * Parameterless request for the capability tree, answered by GetCapabilitiesResult.
 */
package com.zaldarex.server.container.shared.action;

public class GetCapabilitiesAction extends BaseAction<GetCapabilitiesResult> {

    public GetCapabilitiesAction() {
    }

}
