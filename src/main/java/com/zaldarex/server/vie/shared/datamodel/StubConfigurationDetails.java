/*
 * Gathers the full configuration of one stub: its definition id, input tags, behaviours as
 * triples, log level, performance optimisation state, worker thread count, response time, wire
 * events and a group name. It is a mutable GWT-serializable value. Equality and hash cover all
 * nine fields, so descriptors that hash and compare it treat two configurations as equal only when
 * every part matches.
 */
package com.zaldarex.server.vie.shared.datamodel;

import com.google.gwt.user.client.rpc.IsSerializable;
import com.zaldarex.server.container.shared.tuple.Triple;

import java.util.List;
import java.util.Set;

public class StubConfigurationDetails implements IsSerializable {

  /**
   * GWT RPC needs this no-argument constructor; every field starts null.
   */
  StubConfigurationDetails() {
  }

  /**
   * Stores every argument by reference, with no null checks or copying, so the collections stay
   * shared with the caller.
   */
  public StubConfigurationDetails(final StubDefinitionId stubDefinitionId,
      final Set<StubInputTagDetails> inputTags,
      final List<Triple<String, BehaviourParameterDetails, String>> behaviours, final LogLevel logLevel,
      final StubDisablePerformanceOptimisationStateDetails performanceOptimisationState,
      final StubWorkerThreadCountDetails workerThreadCount, ResponseTimeDetails responseTime,
      List<WireEvent> events, String group) {
    super();
    this.stubDefinitionId = stubDefinitionId;
    this.inputTags = inputTags;
    this.behaviours = behaviours;
    this.logLevel = logLevel;
    this.performanceOptimisationState = performanceOptimisationState;
    this.workerThreadCount = workerThreadCount;
    this.responseTime = responseTime;
    this.events = events;
    this.group = group;
  }

  /**
   * Starts from 1, and for each field multiplies by 31 and adds that field's hash, with 0 for
   * null; int overflow wraps around silently.
   */
  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    result = prime * result + (behaviours == null ? 0 : behaviours.hashCode());
    result = prime * result + (events == null ? 0 : events.hashCode());
    result = prime * result + (group == null ? 0 : group.hashCode());
    result = prime * result + (inputTags == null ? 0 : inputTags.hashCode());
    result = prime * result + (logLevel == null ? 0 : logLevel.hashCode());
    result = prime * result
        + (performanceOptimisationState == null ? 0 : performanceOptimisationState.hashCode());
    result = prime * result + (workerThreadCount == null ? 0 : workerThreadCount.hashCode());
    result = prime * result + (responseTime == null ? 0 : responseTime.hashCode());
    result = prime * result + (stubDefinitionId == null ? 0 : stubDefinitionId.hashCode());
    return result;
  }

  @Override
  public boolean equals(final Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null) {
      return false;
    }
    // Requires the exact same class, so a subclass never compares equal to this class.
    if (getClass() != obj.getClass()) {
      return false;
    }
    StubConfigurationDetails other = (StubConfigurationDetails) obj;
    // List equality depends on order, so the same behaviour triples in a different order make the
    // configurations unequal.
    if (behaviours == null) {
      if (other.behaviours != null) {
        return false;
      }
    } else if (!behaviours.equals(other.behaviours)) {
      return false;
    }
    if (events == null) {
      if (other.events != null) {
        return false;
      }
    } else if (!events.equals(other.events)) {
      return false;
    }
    if (group == null) {
      if (other.group != null) {
        return false;
      }
    } else if (!group.equals(other.group)) {
      return false;
    }
    // Set equality ignores order, unlike the list fields above.
    if (inputTags == null) {
      if (other.inputTags != null) {
        return false;
      }
    } else if (!inputTags.equals(other.inputTags)) {
      return false;
    }
    // Compares references, so log levels match only when both fields hold the same instance or
    // both are null.
    if (logLevel != other.logLevel) {
      return false;
    }
    if (performanceOptimisationState == null) {
      if (other.performanceOptimisationState != null) {
        return false;
      }
    } else if (!performanceOptimisationState.equals(other.performanceOptimisationState)) {
      return false;
    }
    if (workerThreadCount == null) {
      if (other.workerThreadCount != null) {
        return false;
      }
    } else if (!workerThreadCount.equals(other.workerThreadCount)) {
      return false;
    }
    if (responseTime == null) {
      if (other.responseTime != null) {
        return false;
      }
    } else if (!responseTime.equals(other.responseTime)) {
      return false;
    }
    if (stubDefinitionId == null) {
      if (other.stubDefinitionId != null) {
        return false;
      }
    } else if (!stubDefinitionId.equals(other.stubDefinitionId)) {
      return false;
    }
    return true;
  }

  /**
   * In the text output, performanceOptimisationState is labelled disablePerformanceOptimisations.
   */
  @Override
  public String toString() {
    return "StubConfigurationDetails [stubDefinitionId=" + stubDefinitionId + ", inputTags=" + inputTags + ", behaviours=" + behaviours
        + ", logLevel=" + logLevel + ", disablePerformanceOptimisations="
        + performanceOptimisationState + ", workerThreadCount=" + workerThreadCount + ", responseTime=" + responseTime + ", events=" + events
        + ", group=" + group + "]";
  }

  public StubDefinitionId stubDefinitionId;

  public Set<StubInputTagDetails> inputTags;

  /**
   * Each behaviour is a triple of a string, parameter details and a string, and behaviours compare
   * through the triple's own equals.
   */
  public List<Triple<String, BehaviourParameterDetails, String>> behaviours;

  public LogLevel logLevel;

  public StubDisablePerformanceOptimisationStateDetails performanceOptimisationState;

  public StubWorkerThreadCountDetails workerThreadCount;

  public ResponseTimeDetails responseTime;

  public List<WireEvent> events;

  /**
   * Compared with String.equals, so case matters.
   */
  public String group;
}
