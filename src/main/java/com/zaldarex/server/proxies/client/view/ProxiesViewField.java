package com.zaldarex.server.proxies.client.view;

/**
 * The columns of the proxies grid, in display order; row 0 of the grid holds their headers.
 */
public enum ProxiesViewField {
	TYPE, IDENTIFIER, HOST, PORT, DOMAINS, HAD_REGISTRATION_PROBLEMS, VERSION, TAGS, STATUS, ACTIVITY_LEVEL, LAST_POLL, BUTTONS;

	public int getColumnIndex() {
		return ordinal();
	}
}
