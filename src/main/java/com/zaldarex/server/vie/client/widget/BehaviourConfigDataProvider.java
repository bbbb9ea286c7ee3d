package com.zaldarex.server.vie.client.widget;

/**
 * Supplies data to behaviour config widgets registered as displays.
 */
public interface BehaviourConfigDataProvider {
	/**
	 * Registers a widget to receive behaviour config data from this provider.
	 */
	void addDisplay(BehaviourConfigWidget display);
}
