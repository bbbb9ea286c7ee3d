package com.zaldarex.server.container.server.dbdescriptor.orm;

import com.zaldarex.server.container.server.security.util.CryptUtils;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.EnumType;
import jakarta.persistence.Enumerated;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import java.util.Objects;

/**
 * Persistent entity describing a results database the server connects to. The password is held
 * encrypted.
 */
@Entity
@Table(name = "DATABASEDESCRIPTOR")
public class DatabaseDescriptor {

    /** Whether the descriptor was entered by hand or came with a project. */
    public enum Type {
        CUSTOM, PROJECT
    }

    /** The database product, with the JDBC driver class that connects to it. */
    public enum Provider {
        DB2("com.ibm.db2.jcc.DB2Driver"),
        MYSQL("com.mysql.jdbc.Driver"),
        ORACLE("oracle.jdbc.OracleDriver"),
        SQLSERVER("com.microsoft.sqlserver.jdbc.SQLServerDriver"),
        SQLSERVERJTDS("net.sourceforge.jtds.jdbc.Driver");

        private final String driverClass;

        Provider(final String driverClass) {
            this.driverClass = driverClass;
        }

        public String getDriverClass() {
            return driverClass;
        }
    }

    private Long id;
    private String name;
    private Type type;
    private Provider provider;
    private String url;
    private String username;
    private String encryptedPassword;

    public DatabaseDescriptor() {
    }

    @Id
    @GeneratedValue(strategy = GenerationType.TABLE)
    @Column(name = "ID")
    public Long getId() {
        return id;
    }

    public void setId(final Long id) {
        this.id = id;
    }

    @Column(name = "NAME")
    public String getName() {
        return name;
    }

    public void setName(final String name) {
        this.name = name;
    }

    @Enumerated(EnumType.STRING)
    @Column(name = "TYPE")
    public Type getType() {
        return type;
    }

    public void setType(final Type type) {
        this.type = type;
    }

    @Enumerated(EnumType.STRING)
    @Column(name = "PROVIDER")
    public Provider getProvider() {
        return provider;
    }

    public void setProvider(final Provider provider) {
        this.provider = provider;
    }

    @Column(name = "URL", length = 512)
    public String getUrl() {
        return url;
    }

    public void setUrl(final String url) {
        this.url = url;
    }

    @Column(name = "USERNAME")
    public String getUsername() {
        return username;
    }

    public void setUsername(final String username) {
        this.username = username;
    }

    @Column(name = "PASSWORD", length = 1024)
    public String getEncryptedPassword() {
        return encryptedPassword;
    }

    public void setEncryptedPassword(final String encryptedPassword) {
        this.encryptedPassword = encryptedPassword;
    }

    /** Stores the clear-text password encrypted. */
    public void setPassword(final String password) {
        setEncryptedPassword(password == null ? null : CryptUtils.encrypt(password));
    }

    /** Copies every field but the id from the other descriptor. */
    public void updateFrom(final DatabaseDescriptor other) {
        setName(other.getName());
        setType(other.getType());
        setProvider(other.getProvider());
        setUrl(other.getUrl());
        setUsername(other.getUsername());
        setEncryptedPassword(other.getEncryptedPassword());
    }

    /** A hash of the connection settings, which changes whenever one of them changes. */
    public int stateHashCode() {
        return Objects.hash(getId(), getName(), getType(), getProvider(), getUrl(), getUsername(), getEncryptedPassword());
    }

    /** Descriptors are equal when they have the same id; one without an id equals only itself. */
    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof DatabaseDescriptor) || getId() == null) {
            return false;
        }
        return getId().equals(((DatabaseDescriptor) obj).getId());
    }

    @Override
    public int hashCode() {
        return getId() == null ? System.identityHashCode(this) : getId().hashCode();
    }
}
