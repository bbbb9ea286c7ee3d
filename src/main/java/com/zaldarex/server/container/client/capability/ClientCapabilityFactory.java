/*
 * Supplies children for dynamic capability nodes by asking the server. getCapabilities sends a
 * capabilities action carrying the node's id and the user given at construction, then returns null
 * straight away. When the reply arrives, the callback sets the returned capabilities as that
 * node's children.
 */
package com.zaldarex.server.container.client.capability;

import com.zaldarex.server.container.client.DefaultAsyncCallback;
import com.zaldarex.server.container.client.sessioncontext.IClientSessionContext;
import com.zaldarex.server.container.shared.action.CapabilitiesAction;
import com.zaldarex.server.container.shared.action.CapabilitiesResult;
import com.zaldarex.server.container.shared.capability.CapabilityContext;
import com.zaldarex.server.container.shared.capability.CapabilityFactory;
import com.zaldarex.server.container.shared.capability.DynamicCapability;
import com.zaldarex.server.container.shared.capability.MutableCapability;
import com.zaldarex.server.container.shared.datamodel.User;

import java.util.Map;

public class ClientCapabilityFactory implements CapabilityFactory {
    private final User user;
    private final IClientSessionContext clientSessionContext;

    public ClientCapabilityFactory(User user, IClientSessionContext clientSessionContext) {
        this.user = user;
        this.clientSessionContext = clientSessionContext;
    }

    public Map<String, MutableCapability> getCapabilities(DynamicCapability capability) {
        // The parameter is held in a final local so the anonymous callback can reach the node when
        // the reply arrives.
        final DynamicCapability finalCapability = capability;
        clientSessionContext.getDispatcher().execute(new CapabilitiesAction(new CapabilityContext(capability.getId(), user)),
                new DefaultAsyncCallback<CapabilitiesResult>() {
                    @Override
                    public void onSuccess(CapabilitiesResult result) {
                        finalCapability.setChildren(result.getCapabilities());
                    }
                });
        // Callers get null rather than a map; the children reach the node only through setChildren
        // once the request completes.
        return null;
    }
}
