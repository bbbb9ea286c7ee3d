/*
 * Holds one scheduled test job as a value that both GWT RPC and Jackson JSON can carry. The
 * constructor fixes the group, job name, expression, description and test name; fire times, file,
 * agent address and running or paused state are set later through setters. JSON hides the job name
 * and description and instead shows an id cut from the job name. Equality rests on the job name
 * alone.
 */
package com.zaldarex.server.scheduling.shared;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * Jackson writes group and id before all other properties; id comes from the private getId below.
 */
@JsonPropertyOrder({ "group", "id" })
public class ScheduledTest implements IsSerializable {
  private String file;
  private String agentIP;
  private String group;
  private String jobName;
  private String expression;
  private String expressionDescription;
  private String lastFire;
  private String nextFire;
  // Both flags start false; the initializer on paused gives the same value as the default.
  private boolean running, paused = false;
  private String testName;

  public ScheduledTest() {
  }

  public ScheduledTest(String group, String jobName, String expression,
      String expressionDescription, String testName) {
    this.group = group;
    this.jobName = jobName;
    this.expression = expression;
    this.expressionDescription = expressionDescription;
    this.testName = testName;
  }

  public String getLastFire() {
    return lastFire;
  }

  public void setLastFire(String lastFire) {
    this.lastFire = lastFire;
  }

  public String getNextFire() {
    return nextFire;
  }

  public void setNextFire(String nextFire) {
    this.nextFire = nextFire;
  }

  public boolean isRunning() {
    return running;
  }

  public void setRunning(boolean running) {
    this.running = running;
  }

  public String getGroup() {
    return group;
  }

  public String getExpression() {
    return expression;
  }

  @JsonIgnore
  public String getExpressionDescription() {
    return expressionDescription;
  }

  public void setFile(String file) {
    this.file = file;
  }

  public void setAgentIP(String agentIP) {
    this.agentIP = agentIP;
  }

  public String getFile() {
    return file;
  }

  public String getAgentIP() {
    return agentIP;
  }

  @JsonIgnore
  public String getJobName() {
    return jobName;
  }

  public String getTestName() {
    return testName;
  }

  public boolean isPaused() {
    return paused;
  }

  public void setPaused(boolean paused) {
    this.paused = paused;
  }

  // The id is the part of the job name between the last "test" and the last "."
  @JsonProperty("id")
  private String getId() {
    // The contains check is case-sensitive, so a job name without lowercase "test" gives null.
    // Example: for "mytest7.job", lastIndexOf("test") is 2, so the start is 6; lastIndexOf(".") is
    // 7, so substring(6, 7) is "7".
    if (jobName != null && jobName.contains("test")) {
      return jobName.substring(jobName.lastIndexOf("test") + 4,
          jobName.lastIndexOf("."));
    }
    return null;
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    // Hashes only jobName so it agrees with equals; every instance with a null jobName hashes to
    // 31.
    result = prime * result + ((jobName == null) ? 0 : jobName.hashCode());
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    if (getClass() != obj.getClass())
      return false;
    ScheduledTest other = (ScheduledTest) obj;
    // Two instances are equal when their job names match, both null included, whatever their other
    // fields hold, so collection lookups match a test by job name.
    if (jobName == null) {
      if (other.jobName != null)
        return false;
    } else if (!jobName.equals(other.jobName))
      return false;
    return true;
  }
}
