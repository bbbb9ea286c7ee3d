package com.zaldarex.server.container.server.timing;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Class that holds a node of timing data used in capturing method execution levels and elapsed times
 * in those methods.
 * See {@link Timing} for usage.
 */
public class TimingData implements Serializable {

  private static final long serialVersionUID = 1L;

  // Currently a single node in a tree both representing all the
  // aggregated data and a deep copy of that data all at the
  // same time. Maybe it would be better to split these to
  // parents that hold aggregated data (thread-safe collections)
  // and copy parents that are truly immutable. We would need
  // to ensure children copies always created from thread-safe
  // ones. At the moment, do a deep copy in get(), which is
  // min invasive.

  /**
   * The name of the method we are capturing data for.
   */
  String name;
  /**
   * A stack for the start time of the method, in the event that
   * we start to enter that method again before it as exited.
   */
  PrimitiveLongStack start = new PrimitiveLongStack();
  /**
   * The total accumulated duration across all executions of
   * the referenced method from this parent.
   */
  long duration;
  /**
   * The total number of times that we executed the referenced
   * method from within this parent.
   */
  long count;

  /**
   * The linked tree setup to allow full recording of nested
   * method call timing data.
   */
  List<TimingData> children = new ArrayList<>();
  /**
   * parent is null only on a thread's root; the tree printer counts parent links to build the
   * indent.
   */
  TimingData parent;
  /**
   * Only a thread's root uses lastUsed, to track the innermost open node; copies set it to null.
   */
  TimingData lastUsed;

  TimingData deepCopy() {

    TimingData data = new TimingData();
    data.name = name;
    // The start stack is copied too, so starts still open at copy time are carried over without
    // sharing the live array.
    data.start = new PrimitiveLongStack(start);
    data.duration = duration;
    data.count = count;
    data.lastUsed = null;

    // Children are copied recursively, so the copy's children list holds new nodes.
    for (TimingData child : children) {
      data.children.add(child.deepCopy());
    }

    for (TimingData child : data.children) {
      child.parent = data;
    }

    return data;
  }

  @Override
  public String toString() {
    return "TimingData [name=" + name + ", start=" + start + ", duration=" + duration + ", count=" + count + "]";
  }

}
