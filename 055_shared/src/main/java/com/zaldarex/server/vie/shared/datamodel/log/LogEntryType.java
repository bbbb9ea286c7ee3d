package com.zaldarex.server.vie.shared.datamodel.log;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * IsSerializable lets GWT RPC send these values.
 */
public enum LogEntryType implements IsSerializable {
    ERROR( 0),
    INFORMATION( 1),
    SUCCESS( 2),
    DEBUG( 3),
    ASSERT_FAILED( 4),
    TIMEOUT( 5),
    WARNING( 6),
    INFRASTRUCTURE( 7),
    SKIPPED( 8),
    FAILED( 9),
    CANCELLED( 10),
    /**
     * No entry uses id 11, so from here on getId() differs from ordinal().
     */
    SESSION_INFO( 12),
    SESSION_WARNING( 13),
    DATAMODEL( 14),
    SESSION_DEBUG( 15);

    private int id;

    private LogEntryType(final int id) {
        this.id=id;
    }

    public int getId(){
        return this.id;
    }

}
