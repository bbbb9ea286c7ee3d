/*
 * Carries one agent result over GWT RPC: an id, a name, creation and last-update times, a status,
 * and one of two payloads. The constructor used decides the payload: the stub form fills
 * stubAgentResult, the scenario form fills scenarioAgentResult, and the other stays null.
 */
package com.zaldarex.server.vie.shared.agent;

import com.google.gwt.user.client.rpc.IsSerializable;
import com.zaldarex.server.vie.shared.datamodel.StubInstanceStatus;

public class AgentResult implements IsSerializable {
  public AgentResult(final AgentResultId id, final String name, long createdTimestamp, Long lastUpdated,
					 StubInstanceStatus status, final StubAgentResult stubAgentResult) {
    super();
    this.id = id;
    this.name = name;
	this.createdTimestamp = createdTimestamp;
    this.lastUpdated = lastUpdated;
    this.status = status;
    this.stubAgentResult = stubAgentResult;
  }

  public AgentResult(final AgentResultId id, final String name, long createdTimestamp, Long lastUpdated,
					 StubInstanceStatus status, final ScenarioAgentResult scenarioAgentResult) {
	super();
	this.id = id;
	this.name = name;
	this.createdTimestamp = createdTimestamp;
	this.lastUpdated = lastUpdated;
	this.status = status;
	this.scenarioAgentResult = scenarioAgentResult;
  }

  /**
   * GWT RPC creates IsSerializable types through a no-argument constructor; this one leaves every
   * field at its default, so both payloads are null.
   */
  AgentResult() {
  }

  public AgentResultId getLogicalIdentifier() {
    return this.id;
  }

  public AgentResultId id;
  public String name;
  public long createdTimestamp;
  /**
   * Boxed, so it can be null when no update time is known.
   */
  public Long lastUpdated;
  public StubInstanceStatus status;
  public StubAgentResult stubAgentResult;
  public ScenarioAgentResult scenarioAgentResult;

}
