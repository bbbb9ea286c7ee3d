package com.zaldarex.server.container.server.userprofile.orm;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

/**
 * Persistent entity holding a user's profile.
 */
@Entity
@Table(name = "USERPROFILE")
public class UserProfile {

    // The user name owning this profile (unique).
    private String user;

    // The ID of the default domain for the user.
    private long defaultDomainId;

    // Defines if the user's selected domain should update automatically.
    private boolean manualUpdate;

    // JPA-only constructor.
    UserProfile() {
    }

    public UserProfile(String user, long defaultDomainId, boolean manualUpdate) {
        super();
        this.user = user;
        this.defaultDomainId = defaultDomainId;
        this.manualUpdate = manualUpdate;
    }

    @Column(name = "DEFAULTDOMAIN")
    public long getDefaultDomainId() {
        return defaultDomainId;
    }

    public void setDefaultDomainId(long defaultDomainId) {
        this.defaultDomainId = defaultDomainId;
    }

    @Column(name = "MANUALUPDATE")
    public boolean isManualUpdate() {
        return manualUpdate;
    }

    public void setManualUpdate(boolean manualUpdate) {
        this.manualUpdate = manualUpdate;
    }

    @Id
    @Column(name = "USER_NAME")
    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

}
