/*
 * Capability node whose children come from the root's CapabilityFactory rather than being added
 * one by one. getChildren asks the factory and falls back to the stored map when the factory
 * returns null. setChildren is the only way to store children directly, and it notifies the root
 * when the stored hash changes.
 */
package com.zaldarex.server.container.shared.capability;

import java.util.Map;

public abstract class AbstractDynamicCapability extends BaseCapability implements DynamicCapability {

    protected Root root;
    private String id;
    protected Map<String, MutableCapability> children;
    protected int hashValue;

    AbstractDynamicCapability() {
    }

    protected AbstractDynamicCapability(Root root, String id) {
        this.root = root;
        this.id = id;
    }

    @Override
    protected Map<String, MutableCapability> getChildren() {
        Map<String, MutableCapability> newChildren = root.getFactory().getCapabilities(this);
        return newChildren == null ? children : copyChildren(root, newChildren);
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public final MutableCapability addChild(String name, MutableCapability child) {
        throw new UnsupportedOperationException(
                "Cannot add children to instances of " + getClass().getName());
    }

    private int computeHashValue() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((children == null) ? 0 : children.hashCode());
        return result;
    }

    @Override
    public int hashCode() {
        // Returns the value cached by setChildren, not a hash of the current children.
        return hashValue;
    }

    @Override
    public void setChildren(Map<String, MutableCapability> children) {
        // The copies are bound to this node's root, so the caller's map and nodes are not shared.
        this.children = copyChildren(root, children);
        int oldHash = hashValue;
        hashValue = computeHashValue();
        // The root is told only when the hash moves: replacing children with an equal map leaves
        // observers unnotified.
        if (hashValue != oldHash) {
            root.changed();
        }
    }
}
