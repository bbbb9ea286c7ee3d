/*
 * Editable copy of a results database descriptor, seeded from any ResultsDatabaseDescriptor. The
 * name, driver, URL and username can change, while the id and type stay fixed. toWire packs the
 * current values into a WireResultsDatabaseDescriptor, adding a flag that says whether a new
 * password was supplied.
 */
package com.zaldarex.server.container.client.widget.resultsdb;

import com.zaldarex.server.container.shared.datamodel.DatabaseDescriptorType;
import com.zaldarex.server.container.shared.datamodel.DatabaseDriver;
import com.zaldarex.server.container.shared.datamodel.WireResultsDatabaseDescriptor;

/**
 * Edited copy of a descriptor. The password goes to the server only when a new one was set.
 */
public class MutableResultsDatabaseDescriptor implements ResultsDatabaseDescriptor {
    private final Long id;
    private final DatabaseDescriptorType type;
    private String name;
    private DatabaseDriver driver;
    private String url;
    private String username;
    /**
     * The constructor never copies a password, so this stays null until setNewPassword is called.
     */
    private String newPassword;

    public MutableResultsDatabaseDescriptor(final ResultsDatabaseDescriptor original) {
        id = original.getId();
        type = original.getType();
        name = original.getName();
        driver = original.getDriver();
        url = original.getUrl();
        username = original.getUsername();
    }

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(final String name) {
        this.name = name;
    }

    /**
     * Both display names are the bare name. The wire-backed descriptor, by contrast, adds the URL
     * to its long name.
     */
    @Override
    public String getShortDisplayName() {
        return name;
    }

    @Override
    public String getLongDisplayName() {
        return name;
    }

    @Override
    public DatabaseDescriptorType getType() {
        return type;
    }

    @Override
    public DatabaseDriver getDriver() {
        return driver;
    }

    public void setDriver(final DatabaseDriver driver) {
        this.driver = driver;
    }

    @Override
    public String getUrl() {
        return url;
    }

    public void setUrl(final String url) {
        this.url = url;
    }

    @Override
    public String getUsername() {
        return username;
    }

    public void setUsername(final String username) {
        this.username = username;
    }

    public void setNewPassword(final String newPassword) {
        this.newPassword = newPassword;
    }

    public WireResultsDatabaseDescriptor toWire() {
        // The flag depends only on null. Setting an empty string still counts as a new password,
        // while never calling setNewPassword sends false with a null password.
        return new WireResultsDatabaseDescriptor(id, name, type, driver, url, username, newPassword != null, newPassword);
    }
}
