/*
 * Two states for a deletion: finished or still running.
 */
package com.zaldarex.server.container.shared.datamodel.environmentdeletion;

public enum DeletionStatus {

    COMPLETE, IN_PROGRESS
}
