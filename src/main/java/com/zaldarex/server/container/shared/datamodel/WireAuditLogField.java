/*
 * Columns of the audit log, each paired with the label that getDisplayName and toString return, so
 * rendering a constant shows the label.
 */
package com.zaldarex.server.container.shared.datamodel;

public enum WireAuditLogField {
	LEVEL("Level"),
	DATETIME("Date and time"),
	SOURCE("Source"),
	ACTION("Action"),
	DESCRIPTION("Description"),
	USER("User"),
	DOMAIN("Domain"),
	ENVIRONMENT("Environment");
	
	private String displayname;
	WireAuditLogField(String displayname) {
		this.displayname = displayname;
	}
	
	public String getDisplayName() {
		return displayname;
	}
	
	public String toString() {
		return getDisplayName();
	}
}
