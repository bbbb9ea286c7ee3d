/*
 * Renders the deep copy returned by Timing.get() as indented text, one line per named node. The
 * tree is walked depth-first, so each child line follows its parent's line, and each thread root's
 * subtree is printed in turn.
 */
package com.zaldarex.server.container.server.timing;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Calls the {@link Timing#get()} method and builds a tree representation of
 * the result. The resulting string can output to {@link System#out} or inserted
 * into logging output or shown in a GUI component.
 */

public class TreePrinter {

  public void printTree() {
    String toPrint = buildTree();
    System.out.println(toPrint);
  }

  public String buildTree() {

    StringBuilder builder = new StringBuilder();
    List<TimingData> data = Timing.get();

    for (TimingData timingData : data) {
      buildTree(builder, timingData);
    }

    return builder.toString();
  }

  private void buildTree(StringBuilder builder, TimingData timingData) {

    // A node with no name, such as a root emptied by a reset, is skipped together with its whole
    // subtree.
    if (timingData.name != null) {

      final String indent = buildIndent(timingData);
      final long totalTime = TimeUnit.NANOSECONDS.toMillis(timingData.duration);
      final long childTime = TimeUnit.NANOSECONDS.toMillis(buildChildrenTime(timingData));
      // Total and child times are truncated to milliseconds separately before subtracting, so a
      // total of 2.9 ms with 1.9 ms in children prints 2, 1 and 1.
      final long methodOnlyTime = totalTime - childTime;
      // For example, a node one level down prints "  load - 5 ms (2 ms, 3 ms): 4 times".
      String line = String.format("%s%s - %d ms (%d ms, %d ms): %d times",
          indent,
          timingData.name,
          totalTime,
          methodOnlyTime,
          childTime,
          timingData.count);
      builder.append(line);
      builder.append('\n');

      for (TimingData data : timingData.children) {
        buildTree(builder, data);
      }
    }
  }

  private long buildChildrenTime(TimingData timingData) {
    long time = 0;
    for (TimingData child : timingData.children) {
      time += child.duration;
    }

    return time;
  }

  /**
   * Adds two spaces per ancestor, so a root gets none; this depends on deepCopy linking each
   * copied child back to its copied parent.
   */
  private String buildIndent(TimingData timingData) {

    StringBuilder builder = new StringBuilder();
    while (timingData.parent != null) {
      builder.append("  ");
      timingData = timingData.parent;
    }

    return builder.toString();
  }
}
