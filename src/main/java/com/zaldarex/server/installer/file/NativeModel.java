/*
 * Holds the admin username and password entered for the built-in credentials store and keeps the
 * inherited validity flag current. Each setter fires a property change, and a listener added in
 * the constructor works out validity again on every change.
 */
package com.zaldarex.server.installer.file;

import com.zaldarex.server.container.server.security.CredentialsStoreFactory;
import com.zaldarex.server.installer.TypeModel;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public class NativeModel extends TypeModel<NativeConfig> {

	private final boolean alreadyConfigured ;
	private String username; 
	private String password ;

	public NativeModel(boolean alreadyConfigured) {
		super(new NativeConfig());
		changeSupport.addPropertyChangeListener(new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				// Valid if set up earlier, or once the username has non-blank text and a password
				// is present; an empty password counts, because only null fails.
				setValid(alreadyConfigured || (username!=null && !username.trim().isEmpty() && password!= null));
					
			}
		});
		this.alreadyConfigured = alreadyConfigured ;
		// Sets the starting state directly, because no change has fired yet: invalid until input
		// arrives, unless already configured.
		setValid(alreadyConfigured);
	}

	@Override
	public CredentialsStoreFactory.CSType getType() {
		return CredentialsStoreFactory.CSType.FILE ;
	}

	public void setUsername(String username) {
		String old = this.username;
		this.username = username;
		changeSupport.firePropertyChange("username", old, username);
	}

	public void setPassword(String password) {
		String old = this.password;
		this.password = password;
		changeSupport.firePropertyChange("password", old, password);
	}

	public String getUsername() {
		return username;
	}

	public String getPassword() {
		return password;
	}

	public boolean isAlreadyConfigured() {
		return alreadyConfigured;
	}
}
