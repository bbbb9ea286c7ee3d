/*
 * Maps one authentication record to a table row keyed by its token string and declares the two
 * named queries the store runs: one loading every row and one bulk-deleting rows whose expiry is
 * before a given time.
 */
package com.zaldarex.server.container.server.security.token.orm;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.Lob;
import jakarta.persistence.NamedQuery;
import jakarta.persistence.Table;

@Entity
@Table(name = JpaAuthenticationRecord.TABLE_NAME)
@NamedQuery(
        name = JpaAuthenticationRecord.FIND_ALL_QUERY_NAME,
        query = "select s from " + JpaAuthenticationRecord.ENTITY_NAME + " s")
@NamedQuery(
        name = JpaAuthenticationRecord.EXPIRE_TOKENS_QUERY_NAME,
        query = "delete from " + JpaAuthenticationRecord.ENTITY_NAME + " s where s.expiryTimestamp < :now")
public class JpaAuthenticationRecord {
    public static final String TABLE_NAME = "AUTH_RECORDS";
    public static final String ENTITY_NAME = "JpaAuthenticationRecord";
    public static final String FIND_ALL_QUERY_NAME = "findAll";
    public static final String EXPIRE_TOKENS_QUERY_NAME = "expireTokens";
        
    /**
     * The token is the primary key, so storing the same token again finds the existing row instead
     * of inserting a new one.
     */
    @Id
    @Column(name = "TOKEN")
    public String token;
    
    @Column(name = "USERID")
    public String userId;
    
    /**
     * Absolute time in epoch milliseconds, compared with System.currentTimeMillis() when reading
     * and deleting.
     */
    @Column(name = "EXPIRY")
    public long expiryTimestamp;
    
    @Lob
    @Column(name = "DESCRIPTION")
    public String description;

    public JpaAuthenticationRecord(final String token, final String userId, final long expiryTimestamp, final String description) {
        this.token = token;
        this.userId = userId;
        this.expiryTimestamp = expiryTimestamp;
        this.description = description;        
    }

    /**
     * JPA needs this no-argument constructor to create instances when loading rows.
     */
    public JpaAuthenticationRecord() {
        // empty
    }
}
