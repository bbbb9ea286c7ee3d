/*
 * Describes one node of the app model tree: its type, name and id, optional child nodes, a
 * has-children flag and the executions recorded against it. AppModelItemType.lookup turns a
 * resource id string into the node type. The constructor stores all six values without checks or
 * copies.
 */
package com.zaldarex.server.results.shared.datamodel;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.util.List;

public class WireAppModelItem implements IsSerializable {

    public enum AppModelItemType implements IsSerializable {
        PROJECT,
        LOGICAL_FOLDER,
        FOLDER,
        COMPONENT,
        OPERATION,
        SUITE,
        TEST_CYCLE,
        TEST,
        STUB,
        DATABASE;

        /**
         * Tests the exact ids first, in order, then falls back to the suffix check. So
         * "operation_resource" gives OPERATION and "billing_service_component" gives COMPONENT,
         * while an unmatched or null id gives null. No branch ever yields PROJECT or TEST_CYCLE.
         */
        public static AppModelItemType lookup(String uniqueId) {
            if ("grouping_resource".equals(uniqueId)) {
                return FOLDER;
            }
            if ("logical_grouping_resource".equals(uniqueId)) {
                return LOGICAL_FOLDER;
            }
            if ("bpm_container_resource".equals(uniqueId) || "service_component_resource".equals(uniqueId)) {
                return COMPONENT;
            }
            if ("operation_resource".equals(uniqueId)) {
                return OPERATION;
            }
            if ("test_suite_resource".equals(uniqueId)) {
                return SUITE;
            }
            if ("test_resource".equals(uniqueId)) {
                return TEST;
            }
            if ("stub_resource".equals(uniqueId) || "datbase_stub_resource".equals(uniqueId)) {
                return STUB;
            }
            if ("infrastructure_component_resource".equals(uniqueId)) {
                return DATABASE;
            }
            // The null guard is needed only here, because the earlier equals calls use the literal
            // as receiver and cope with null.
            if (uniqueId != null && uniqueId.endsWith("_service_component")) {
                return COMPONENT;
            }
            return null;
        }
    }

    private AppModelItemType type;
    private String name;
    private String id;
    private List<WireAppModelItem> children;
    /**
     * This flag is stored separately from children and is never compared with it, so it can be
     * true while children is null or empty.
     */
    private boolean hasChildren;
    private List<WireExecution> executions;

    // for serialization
    @SuppressWarnings("unused")
    WireAppModelItem() {
    }

    public WireAppModelItem(AppModelItemType type, String name, String id, List<WireAppModelItem> children,
            boolean hasChildren, List<WireExecution> executions) {
        this.type = type;
        this.name = name;
        this.id = id;
        this.children = children;
        this.hasChildren = hasChildren;
        this.executions = executions;
    }

    public AppModelItemType getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getId() {
        return id;
    }

    public List<WireAppModelItem> getChildren() {
        return children;
    }

    public boolean hasChildren() {
        return hasChildren;
    }

    public List<WireExecution> getExecutions() {
        return executions;
    }
}
