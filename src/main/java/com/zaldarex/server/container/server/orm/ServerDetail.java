package com.zaldarex.server.container.server.orm;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import java.io.Serializable;

/**
 * Model for SERVERDETAIL database table.
 */
@Entity
@Table(name = "SERVERDETAIL")
public class ServerDetail implements Serializable {

    private static final long serialVersionUID = -1567492572768379476L;

    /**
     * Key names for rows in this table.
     */
    public static final String SERVER_RELEASE_KEY = "SERVER_RELEASE_KEY";

    public static final String LOG_EXPIRY_KEY = "LOG_EXPIRY_KEY";

    /**
     * Kept as a string like every value here. Callers parse it.
     */
    public static final String DEFAULT_LOG_EXPIRY_VALUE = "3";

//@formatter:off
    /** Our unique ID for this table. */
    private String key;

    /** The value for this row, typically a String. To convert to a date or integer has to be done by the appropriate
     * method call e.g. <code><pre>Integer.parseInt((String)myServerDetail.getValue())</pre></code>  */
    private String value;
//@formatter:on

    public ServerDetail(String key, String value) {
        this.key = key;
        this.value = value;
    }

    /**
     * JPA needs a no-argument constructor. It is package-private so application code uses the
     * two-argument form.
     */
    ServerDetail() {
    }

    public void setKey(String key) {
        this.key = key;
    }

    /**
     * The mapping annotations sit on the getters, so JPA reads and writes through the getters and
     * setters. KEY_NAME is the primary key.
     */
    @Id
    @Column(name = "KEY_NAME")
    public String getKey() {
        return key;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Column(name = "VALUE_NAME")
    public String getValue() {
        return value;
    }

}
