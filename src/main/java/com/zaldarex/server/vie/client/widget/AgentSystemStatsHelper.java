/*
 * Formats an agent's OS name, processor count, free memory in M and, when present, load average
 * into one line, for example "Linux, CPUs: 4, Free Mem: 3072M, Load: 0.5".
 */
package com.zaldarex.server.vie.client.widget;

import com.zaldarex.server.vie.client.datamodel.AgentInstanceModel;

public class AgentSystemStatsHelper {

	private AgentSystemStatsHelper() {}
	
	public static String buildStatsString(AgentInstanceModel agentSystemStats) {
		StringBuilder builder = new StringBuilder();
		builder.append(agentSystemStats.getOsName());
		builder.append(", CPUs: ");
		builder.append(agentSystemStats.getAvailableProcessors());
		builder.append(", Free Mem: ");
		long freeMemory = agentSystemStats.getFreePhysicalMemory();
		// Two integer divisions by 1024 truncate the value, so 3,221,225,472 becomes 3072.
		freeMemory = freeMemory / 1024;
		freeMemory = freeMemory / 1024;
		builder.append(freeMemory);
		builder.append("M");

		double loadAverage = agentSystemStats.getLoadAverage();
		// A value of -1 drops the Load part entirely.
		if (loadAverage != -1) {
			builder.append(", Load: ");
			builder.append(agentSystemStats.getLoadAverage());
		}
		return builder.toString();
	}
	
}
