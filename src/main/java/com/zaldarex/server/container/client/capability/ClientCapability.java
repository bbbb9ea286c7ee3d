/*
 * Holds the client's tree of capabilities and answers path queries against it. Each query first
 * hands the root this client's factory, so dynamic nodes can fetch their children from the server
 * for the current user. recalculate asks the server for a fresh root. setRoot installs that root
 * and registers an observer that fires a capabilities-changed event on the session event bus
 * whenever the root's hash moves away from the last recorded value. It also passes the root to the
 * shared path-change observer.
 */
package com.zaldarex.server.container.client.capability;

import com.google.web.bindery.event.shared.EventBus;
import com.zaldarex.server.container.client.DefaultAsyncCallback;
import com.zaldarex.server.container.client.capability.observer.PathChangeObserver;
import com.zaldarex.server.container.client.event.CapabilitiesChangedEvent;
import com.zaldarex.server.container.client.sessioncontext.ICapabilities;
import com.zaldarex.server.container.client.sessioncontext.IClientSessionContext;
import com.zaldarex.server.container.shared.action.Action;
import com.zaldarex.server.container.shared.action.GetCapabilitiesAction;
import com.zaldarex.server.container.shared.action.GetCapabilitiesResult;
import com.zaldarex.server.container.shared.capability.Capability;
import com.zaldarex.server.container.shared.capability.CapabilityFactory;
import com.zaldarex.server.container.shared.capability.RootCapability;
import com.zaldarex.server.container.shared.datamodel.User;

public class ClientCapability implements Capability, ICapabilities {
    private RootCapability root = new RootCapability();
    /**
     * Hash of the initial root; the observer in setRoot compares against it and updates it, so the
     * event fires only when the value actually changes.
     */
    private int existingHash = root.hash();
    public CapabilityFactory factory;
    private final PathChangeObserver pathChangeObserver = PathChangeObserver.getInstance();
    private final EventBus eventBus;
    private final IClientSessionContext clientSessionContext;

    public ClientCapability(User user, IClientSessionContext clientSessionContext) {
        this.clientSessionContext = clientSessionContext;
        this.factory = new ClientCapabilityFactory(user, clientSessionContext);
        this.eventBus = clientSessionContext.getEventBus();
    }

    @Override
    public boolean has(String path) {
        // The factory is reapplied before every query so the root currently in use resolves
        // dynamic paths through it.
        setFactory();
        return root.has(path);
    }

    public Capability get(String path) {
        setFactory();
        return root.get(path);
    }

    public boolean isAvailable() {
        return false;
    }

    private void setFactory() {
        root.setFactory(factory);
    }

    @Override
    public int hashCode() {
        return root.hash();
    }

    public void setRoot(RootCapability root) {
        this.root = root;
        setFactory();
        RootCapability.Observer observer = new RootCapability.Observer() {
            @Override
            public void changed(RootCapability capability) {
                if (existingHash != root.hashCode()) {
                    existingHash = root.hashCode();
                    eventBus.fireEvent(new CapabilitiesChangedEvent());
                }
            }
        };
        root.addObserver(observer);
        // Invoking the observer once straight away compares the new root with the previous hash,
        // so installing a root whose hash differs fires the event immediately.
        observer.changed(root);
        pathChangeObserver.setRoot(root);
    }

    @Override
    public void recalculate() {
        final Action<GetCapabilitiesResult> getCapabilities = new GetCapabilitiesAction();
        // Only success is handled here; on failure the base callback's handling runs and the
        // current root stays in place.
        this.clientSessionContext.getDispatcher().execute(getCapabilities, new DefaultAsyncCallback<GetCapabilitiesResult>() {
            @Override
            public void onSuccess(GetCapabilitiesResult result) {
                setRoot(result.getRoot());
            }
        });
    }
}
