/*
 * Carries a results-database descriptor across GWT RPC. Fields are set only in the constructors
 * and read through getters, so a received copy reflects exactly what the sender built.
 */
package com.zaldarex.server.container.shared.datamodel;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * Results database settings sent between client and server; newPassword only matters when
 * passwordChanged is true, or when a saved descriptor is tested against another URL.
 */
public class WireResultsDatabaseDescriptor implements IsSerializable {
	/**
	 * Boxed so it can be null. The eight-argument constructor accepts a null id, but the
	 * six-argument one never produces one.
	 */
	private Long id;
	private String name;
	private DatabaseDescriptorType type;
	private DatabaseDriver driver;
	private String url;
	private String username;
	/**
	 * Tells the receiver whether newPassword should replace the stored password.
	 */
	private boolean passwordChanged;
	private String newPassword;

	// For GWT serialisation
	WireResultsDatabaseDescriptor() {
	}

	public WireResultsDatabaseDescriptor(final long id, final String name, DatabaseDescriptorType type, final DatabaseDriver driver, final String url, final String username) {
		// Boxes the primitive id and sets passwordChanged to false with a null newPassword, so a
		// descriptor built this way never carries a password.
		this(Long.valueOf(id), name, type, driver, url, username, false, null);
	}

	/**
	 * Takes every field as given. Nothing checks that passwordChanged and newPassword agree.
	 */
	public WireResultsDatabaseDescriptor(final Long id, final String name, DatabaseDescriptorType type, final DatabaseDriver driver, final String url, final String username, final boolean passwordChanged, final String newPassword) {
		super();
		this.id = id;
		this.name = name;
		this.type = type;
		this.driver = driver;
		this.url = url;
		this.username = username;
		this.passwordChanged = passwordChanged;
		this.newPassword = newPassword;
	}

	public Long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public DatabaseDescriptorType getType() {
		return type;
	}

	public DatabaseDriver getDriver() {
		return driver;
	}

	public String getUrl() {
		return url;
	}

	public String getUsername() {
		return username;
	}

	public boolean isPasswordChanged() {
		return passwordChanged;
	}

	public String getNewPassword() {
		return newPassword;
	}
}
