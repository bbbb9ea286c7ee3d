/*
 * Something closable, such as a menu, that commands hide after running.
 */
package com.zaldarex.server.vie.client.datamodel.dashboardrows.commands;

public interface Hideable{
	void hide();
}
