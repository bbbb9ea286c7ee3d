/*
 * Declares a fixed set of three state constants: active, inactive and lost.
 */
package com.zaldarex.server.vie.server.agent.alt;

public enum AgentState {
  ACTIVE,
  INACTIVE,
  LOST;

}
