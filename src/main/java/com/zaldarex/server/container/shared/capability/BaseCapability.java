/*
 * Shared tree logic for capabilities addressed by slash-separated paths. A path is split into its
 * first segment and the rest; lookups and inserts go one segment per level and recurse into the
 * child. Subclasses only supply getChildren, so the same walk serves nodes with stored children
 * and nodes whose children are produced on demand. The hash and the text form are both derived
 * from the children map.
 */
package com.zaldarex.server.container.shared.capability;

import com.zaldarex.server.container.shared.tuple.Pair;

import java.util.HashMap;
import java.util.Map;

abstract class BaseCapability implements MutableCapability {

    /**
     * splitPath returns this exact constant when nothing is left, and callers test it with ==, so
     * only values from splitPath should be compared to it.
     */
    protected static final String NO_PATH = "";

    @Override
    public boolean has(String path) {
        // A missing path resolves to NullCapability, whose isAvailable is false.
        return get(path).isAvailable();
    }

    @Override
    public Capability get(String path) {
        Capability descendent = getCapability(path);
        return descendent == null ? NullCapability.get() : descendent;
    }

    @Override
    public MutableCapability getCapability(String path) {
        Pair<String, String> pathElements = splitPath(path);
        Map<String, MutableCapability> children = getChildren();
        // Example: "admin/security" looks up "admin" here, then asks that child for "security".
        MutableCapability child = children.get(pathElements.getFirst());
        // Returns null as soon as a segment has no child; otherwise returns the child itself once
        // no path remains.
        return child == null ? child : (pathElements.getSecond() == NO_PATH ? child
                : child.getCapability(pathElements.getSecond()));
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    protected final Pair<String, String> splitPath(String path) {
        // Leading slashes are dropped and only the first slash splits. Example: "/admin/security/"
        // gives "admin" and "security/", and at the next level "security/" gives "security" with
        // an empty rest, which becomes NO_PATH.
        String[] result = path.replaceAll("^\\/*", "").split("\\/", 2);
        return new Pair<>(result[0], (result.length == 1 || result[1].isEmpty()) ? NO_PATH
                : result[1]);
    }

    protected abstract Map<String, MutableCapability> getChildren();

    /**
     * children must not be null; each entry is copied against the given root into a new map.
     */
    protected final Map<String, MutableCapability> copyChildren(Root root,
            Map<String, MutableCapability> children) {
        Map<String, MutableCapability> copies = new HashMap<>();
        for (String name : children.keySet()) {
            copies.put(name, children.get(name).copy(root));
        }
        return copies;
    }

    @Override
    public void addPath(String path, MutableCapability capability) {
        Pair<String, String> pathElements = splitPath(path);
        if (pathElements.getSecond() != NO_PATH) {
            // Missing intermediate segments are created through addChild with null, which makes an
            // empty node in static trees.
            MutableCapability child = has(pathElements.getFirst())
            ? getCapability(pathElements.getFirst())
                            : addChild(pathElements.getFirst(), null);
            child.addPath(pathElements.getSecond(), capability);
        } else {
            addChild(pathElements.getFirst(), capability);
        }
    }

    @Override
    public void fill() {
        // Depth-first, so children finish filling before a subclass's own fill step runs after
        // super.fill().
        for (MutableCapability child : getChildren().values()) {
            child.fill();
        }
    }

    protected final int computeHash() {
        final int prime = 31;
        int result = 1;
        // An empty map hashes to 0, giving 31 for a node with no children.
        result = prime * result + ((getChildren() == null) ? 0 : getChildren().hashCode());
        return result;
    }

    @Override
    public int hashCode() {
        return computeHash();
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        toString(builder, "", this);
        return builder.toString();
    }

    /**
     * Each line is the child's name prefixed by all its ancestors' names joined with no separator.
     * For example, "admin" holding "security" prints "admin" then "adminsecurity".
     */
    private static void toString(StringBuilder builder, String prefix,
            MutableCapability mutableCapability) {
        if (mutableCapability instanceof BaseCapability) {
            BaseCapability baseCapability = (BaseCapability) mutableCapability;
            for (Map.Entry<String, MutableCapability> entry : baseCapability.getChildren()
                    .entrySet()) {
                builder.append(prefix);
                builder.append(entry.getKey());
                builder.append("\n");
                toString(builder, prefix + entry.getKey(), entry.getValue());
            }
        } else if (mutableCapability instanceof AbstractDynamicCapability) {
            AbstractDynamicCapability dynamicCapability = (AbstractDynamicCapability) mutableCapability;
            for (Map.Entry<String, MutableCapability> entry : dynamicCapability.getChildren()
                    .entrySet()) {
                builder.append(prefix);
                builder.append(entry.getKey());
                builder.append("\n");
                toString(builder, prefix + entry.getKey(), entry.getValue());
            }
        } else {
            builder.append("Unrecognised capability: " + mutableCapability);
        }
    }
}
