/*
 * Builds a shared capability tree from providers and gives each caller a per-user copy of it.
 * addProviders asks each provider for path-to-capability entries and passes itself as the creator.
 * Each dynamic capability therefore gets a random ID while providers are added, and its server
 * factory is stored under that ID. get copies the tree and attaches a factory that maps a dynamic
 * capability's ID, plus the resolved user, to the stored server factory, then fills the copy.
 * Factories must be registered through makeCapability before any tree that asks for their ID is
 * filled.
 */
package com.zaldarex.server.container.server.capability;

import com.zaldarex.server.container.server.context.ContextService;
import com.zaldarex.server.container.shared.capability.CachingDynamicCapability;
import com.zaldarex.server.container.shared.capability.CapabilityContext;
import com.zaldarex.server.container.shared.capability.CapabilityFactory;
import com.zaldarex.server.container.shared.capability.DynamicCapability;
import com.zaldarex.server.container.shared.capability.MutableCapability;
import com.zaldarex.server.container.shared.capability.NonCachingDynamicCapability;
import com.zaldarex.server.container.shared.capability.RootCapability;
import com.zaldarex.server.container.shared.capability.StaticCapability;
import com.zaldarex.server.container.shared.datamodel.User;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * Default implementation of {@link CapabilityService}
 */
public class DefaultCapabilityService implements CapabilityService, CapabilityCreator {
    private static final Logger LOG = Logger.getLogger(DefaultCapabilityService.class.getName());

    protected final ContextService contextService;
    /**
     * Keyed by the random UUID given to each dynamic capability; the shown code only adds entries
     * and never removes them.
     */
    protected Map<String, ServerCapabilityFactory> factories = new ConcurrentHashMap<String, ServerCapabilityFactory>();

    private final RootCapability root;
    private final List<CapabilityProvider> providers;

    @Autowired
    public DefaultCapabilityService(ContextService contextService) {
        root = new RootCapability();
        providers = new ArrayList<CapabilityProvider>();
        this.contextService = contextService;
    }

    public void init() {

    }

    /**
     * Add providers of capabilities.
     * @param providers Providers to add.
     * */
    @Override
    public void addProviders (CapabilityProvider... providers) {
        // Each provider's getCapabilities runs only here, once per addProviders call, so its path
        // map is fixed when it is registered.
        this.providers.addAll(Arrays.asList(providers));
        for (CapabilityProvider provider : providers) {
            Map<String, MutableCapability> capabilities = provider.getCapabilities(this);
            for (String path : capabilities.keySet()) {
                addCapability(path, capabilities.get(path));
            }
        }
    }

    @Override
    public Map<String, MutableCapability> getChildren(CapabilityContext context) {
        // Returns a fresh HashMap so the caller can change it without touching the map the server
        // factory returned, which may be immutable.
        return new HashMap<>(getChildrenInternal(context));
    }


    private Map<String, MutableCapability> getChildrenInternal(CapabilityContext context) {
        ServerCapabilityFactory serverCapabilityFactory = factories.get(context.getId());
        LOG.log(Level.FINEST, "Looking for factory with ID {0}", context.getId());
        if (serverCapabilityFactory == null) {
            LOG.log(Level.INFO, "Could not find factory with ID {0}", context.getId());
            // The whole factory map is dumped at FINEST to help spot an ID that was never
            // registered.
            dumpFactoryMapToLog();
        }
        assert (serverCapabilityFactory != null);
        return serverCapabilityFactory.getCapabilities(context);
    }

    private void dumpFactoryMapToLog() {
        LOG.log(Level.FINEST, "=== Current Factories Map Contents ===" );
        for (String key : factories.keySet()) {
            String factory = factories.get(key).getClass().getSimpleName();
            String entry = String.format("%s = %s", key, factory);
            LOG.log(Level.FINEST, entry );
        }
        LOG.log(Level.FINEST, "======================================");

    }

    private void addCapability(String path, MutableCapability capability) {
        // A null capability for a path becomes a plain StaticCapability.
        root.addPath(path, capability == null ? makeCapability() : capability);
    }

    @Override
    public RootCapability get(final User user) {
        // A null user is replaced by the default user before any factory sees it, so provider
        // factories reached through this path get a non-null user.
        final User resolvedUser = user == null ? User.getDefaultUser() : user;
        LOG.finest("Getting capabilities for " + resolvedUser);
        RootCapability copy = root.copy();
        copy.setFactory(new CapabilityFactory() {
            @Override
            public Map<String, MutableCapability> getCapabilities(DynamicCapability capability) {
                // The dynamic capability's ID is the key stored by makeCapability, which ties this
                // lookup to the matching server factory.
                return getChildrenInternal(new CapabilityContext(capability.getId(), resolvedUser));
            }
        });
        copy.fill();
        LOG.finest("Got capabilities for " + resolvedUser);
        return copy;
    }

    @Override
    public MutableCapability makeCapability() {
        return new StaticCapability();
    }

    @Override
    public MutableCapability makeCapability(ServerCapabilityFactory factory, boolean caching) {
        String id = UUID.randomUUID().toString();
        // caching picks CachingDynamicCapability, otherwise NonCachingDynamicCapability; both are
        // bound to the shared root and the new ID.
        DynamicCapability cap = caching ? new CachingDynamicCapability(root, id) : new NonCachingDynamicCapability(root, id);
        LOG.log(Level.INFO, "Adding factory {0} with ID {1}", new Object[]{factory.getClass().getName(), id});
        factories.put(id, factory);
        return cap;
    }
}
