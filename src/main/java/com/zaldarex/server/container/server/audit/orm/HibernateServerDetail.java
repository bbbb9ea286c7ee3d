/*
 * JPA entity for the ServerDetail table, which holds string key/value pairs with the key as
 * primary key. The mapping annotations sit on the getters, so the provider reads and writes
 * through the properties. Constants name the two columns and the known keys, and give log expiry a
 * default stored as text, since the value column is a string.
 */
package com.zaldarex.server.container.server.audit.orm;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

@Entity
@Table(name = "ServerDetail")
public class HibernateServerDetail {
    public static final String KEY_FIELD = "key";

    public static final String VALUE_FIELD = "value";

    public static final String SERVER_RELEASE_KEY = "SERVER_RELEASE_KEY";

    public static final String LOG_EXPIRY_KEY = "LOG_EXPIRY_KEY";

    public static final String DEFAULT_LOG_EXPIRY_VALUE = "3";

    private String key;
    private String value;

    /**
     * JPA needs a no-argument constructor to build instances when it loads rows; the fields stay
     * null until the provider sets them.
     */
    HibernateServerDetail() {
    }

    public HibernateServerDetail(String key, String value) {
        this.key = key;
        this.value = value;
    }

    @Id
    @Column(name = "key")
    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    @Column(name = "value")
    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
