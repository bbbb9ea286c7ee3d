/*
 * Lists the log entry categories, each pairing a numeric id with a display label; implementing
 * GWT's IsSerializable lets values pass through GWT RPC between client and server.
 */
package com.zaldarex.server.vie.shared.datamodel.log;

import com.google.gwt.user.client.rpc.IsSerializable;

public enum LogEntryType implements IsSerializable {
    ERROR( 0, "Error"),
    INFORMATION( 1, "Information"),
    SUCCESS( 2, "Success"),
    DEBUG( 3, "Debug"),
    ASSERT_FAILED( 4, "Assert Failed"),
    TIMEOUT( 5, "Timeout"),
    WARNING( 6, "Warning"),
    INFRASTRUCTURE( 7, "Infrastructure"),
    SKIPPED( 8, "Skipped"),
    FAILED( 9, "Failed"),
    CANCELLED( 10, "Cancelled"),
    /**
     * Ids skip 11, so from here on id no longer equals ordinal().
     */
    SESSION_INFO( 12, "Session Information"),
    SESSION_WARNING( 13, "Session Warning"),
    DATAMODEL( 14, "Data Model"),
    SESSION_DEBUG( 15, "Session Debug");

    private int id;
    private String displayText;

    private LogEntryType(final int id, final String displayText) {
        this.id=id;
        this.displayText=displayText;
    }

    /**
     * The name shown for entries of this type.
     */
    public String getDisplayText() {
        return this.displayText;
    }

    /**
     * Returns the fixed id given in the constructor, not the ordinal.
     */
    public int getId(){
        return this.id;
    }

}
