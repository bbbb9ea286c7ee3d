package com.zaldarex.server.container.server.datamodel;

/**
 * The database settings a domain overrides: driver class, URL, user name and password. A null
 * password means "keep the stored one".
 */
public class DatabaseDetails {

    private final String driverClassName;
    private final String url;
    private final String username;
    private final String password;

    public DatabaseDetails(final String driverClassName, final String url, final String username, final String password) {
        this.driverClassName = driverClassName;
        this.url = url;
        this.username = username;
        this.password = password;
    }

    public String getDriverClassName() {
        return driverClassName;
    }

    public String getUrl() {
        return url;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }
}
