/*
 * Top of a capability tree. It holds the factory that dynamic descendants query and a list of
 * observers notified on change. The hash returned by hash() is refreshed only by fill or changed.
 */
package com.zaldarex.server.container.shared.capability;

import java.util.ArrayList;
import java.util.List;

public final class RootCapability extends AbstractStaticCapability implements Root {

    /**
     * Transient fields are left out of the serialized state, so a deserialized or copied root has
     * no factory or observers until they are set again.
     */
    private transient CapabilityFactory factory;

    private transient List<Observer> observers = new ArrayList<>();

    @Override
    public CapabilityFactory getFactory() {
        return factory;
    }

    public void setFactory(CapabilityFactory factory) {
        this.factory = factory;
    }

    public RootCapability copy() {
        RootCapability root = new RootCapability();
        // Every child is copied against the new root, so dynamic descendants report changes to the
        // copy, not to this root.
        for (String name : getChildren().keySet()) {
            root.addChild(name, getChildren().get(name).copy(root));
        }
        return root;
    }

    @Override
    public RootCapability copy(Root root) {
        return copy();
    }

    public int hash() {
        // Cached value from the last fill or changed call, not a live hash.
        return hashValue;
    }

    @Override
    public void changed() {
        // The hash is recomputed before observers run, so they see the updated value through
        // hash().
        hashValue = computeHash();
        for (Observer observer : observers) {
            observer.changed(this);
        }
    }

    @Override
    protected AbstractStaticCapability getNew() {
        return new StaticCapability();
    }

    public void addObserver(Observer observer) {
        observers.add(observer);
    }

    public interface Observer {
        void changed(RootCapability root);
    }
}
