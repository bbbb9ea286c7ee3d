/*
 * Columns of the activity log, each with a display label that toString returns. CREATED's label
 * holds a line break, so it spans two lines.
 */
package com.zaldarex.server.container.shared.datamodel;

public enum WireActivityLogField {
	LEVEL("Level"),
	CREATED("Created\n(Received)"),
	RECEIVED("Received"),
	SOURCE("Source"),
	SOURCE_TYPE("Source type"),
	SOURCE_HOST("Source host"),
	MESSAGE("Message");

	private String displayname;
	WireActivityLogField(String displayname) {
		this.displayname = displayname;
	}

	public String getDisplayName() {
		return displayname;
	}

	public String toString() {
		return getDisplayName();
	}
}
