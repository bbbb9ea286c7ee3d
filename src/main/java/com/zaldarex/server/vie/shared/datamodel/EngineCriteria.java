/*
 * Describes the engine a stub runs in: whether it is dedicated, and which JVM options it gets.
 * Options come in through addJvmOption, setJvmOptions or the dedicated-engine factory, and each of
 * these skips null entries. The list is read back as an unmodifiable view. Equality covers both
 * fields.
 */
package com.zaldarex.server.vie.shared.datamodel;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class EngineCriteria implements IsSerializable {
  
  public void addJvmOption(final EngineJvmOption option) {
    if (null != option) {
      this.jvmOptions.add(option);
    }
  }
  
  public void setJvmOptions(final List<EngineJvmOption> jvmOptions) {
    if (null != jvmOptions) {
      // Rebuilds the list from new EngineJvmOption objects that hold each value, so later changes
      // to the caller's list do not reach this object; a null argument leaves the current options
      // as they are.
      this.jvmOptions = new ArrayList<>(jvmOptions.size());
      for (EngineJvmOption jvmOption : jvmOptions) {
        if (null != jvmOption) {
          this.jvmOptions.add(new EngineJvmOption(jvmOption.getValue()));
        }
      }
    }
  }

  public static EngineCriteria createDedicatedEngineFromJvmOptions(final List<String> jvmOptions) {
    EngineCriteria engine = new EngineCriteria();
    engine.setDedicated(true);
    if (null != jvmOptions) {
      engine.jvmOptions = new ArrayList<>(jvmOptions.size());
      for (String jvmOptionString : jvmOptions) {
        if (null != jvmOptionString) {
          engine.jvmOptions.add(new EngineJvmOption(jvmOptionString));
        }
      }
    }
    return engine;
  }
    
  public List<EngineJvmOption> getJvmOptions() {
    // The view shows later additions but rejects changes made through it.
    return Collections.unmodifiableList(this.jvmOptions);
  }

  public boolean isDedicated() {
    return dedicated;
  }

  public void setDedicated(final boolean dedicated) {
    this.dedicated = dedicated;
  }

  public static EngineCriteria standardEngine() {
    return new EngineCriteria();
  }

  /**
   * These fields are public, so assigning jvmOptions directly skips the null filtering the methods
   * apply.
   */
  public boolean dedicated = false;
  
  public List<EngineJvmOption> jvmOptions = new LinkedList<>();

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    // 1231 and 1237 are the values Boolean.hashCode gives for true and false.
    result = prime * result + (dedicated ? 1231 : 1237);
    result = prime * result + (jvmOptions == null ? 0 : jvmOptions.hashCode());
    return result;
  }

  @Override
  public boolean equals(final Object obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    if (getClass() != obj.getClass())
      return false;
    EngineCriteria other = (EngineCriteria) obj;
    if (dedicated != other.dedicated)
      return false;
    if (jvmOptions == null) {
      if (other.jvmOptions != null)
        return false;
    } else if (!jvmOptions.equals(other.jvmOptions))
      return false;
    return true;
  }

  @Override
  public String toString() {
    return "EngineCriteria [dedicated: " + dedicated + ", jvmOptions: " + Arrays.toString(jvmOptions.toArray()) + "]";
  }
  
}
