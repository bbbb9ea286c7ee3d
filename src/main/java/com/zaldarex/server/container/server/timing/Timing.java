package com.zaldarex.server.container.server.timing;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Simple framework for basic method and elapsed time timing capture. To use, add calls like:
 *
 * <code>
 * try {
 *   Timing.start("this.getClass().getName() + ":" + [your unique method name]);
 *   [method contents here]
 * } finally {
 *   Timing.stop("this.getClass().getName() + ":" + [your unique method name]);
 * }
 * </code>
 *
 * Data is captured per thread, storing the time taken in nanoseconds of each method execution
 * found between the calls to {@link #start(String)} and {@link #stop(String)}. For methods that
 * call other methods for which there are calls to {@link #start(String)} and {@link #stop(String)},
 * then the timing figures for the child method execution are also stored, allowing a tree of
 * nested method call capture to be built. The names of the methods and parent child relationships
 * are captured, along with how many executions were captured.
 *
 * Data can be retrieved by a calling {@link #get()} for output. The {@link TreePrinter} class is
 * useful for this.
 *
 * It is recommended that {@link #reset()} is used to clear anything captured while performing
 * extraneous action not to be captured.
 */
public class Timing {

  /**
   * Maps a thread ID to that thread's root node. An entry is added on the thread's first start,
   * and again on its first start after a reset, which empties every root and replaces the map.
   */
  private static Map<Long, TimingData> timingDataStore = new HashMap<>();
  private static final Object THREAD_DATA_STORE_LOCK = new Object();
  /**
   * Recording threads take the read lock, so they run alongside each other. get and reset take the
   * write lock, so no tree changes while it is being copied or emptied.
   */
  private static ReadWriteLock readWriteLock = new ReentrantReadWriteLock();
  private static AtomicBoolean enabled = new AtomicBoolean(false);

  /**
   * Start the timing for the specified method using an ID that must be unique
   * across all calls for all time. We recommended that you use
   * {@link Object#getClass} combined with the method name appropriately.
   * If called within another method for which timing data is being
   * captured, then the timing data for that method and this method
   * will be linked so that the tree printing utility can show
   * the hierarchy of method calls. This method must be matched
   * with an appropriate call to {@link #stop(String)}. These must
   * be called on the same thread to capture the timing.
   *
   * @param id the unique ID for the method.
   */
  public static void start(String id) {

    if (enabled.get()) {
      readWriteLock.readLock().lock();
      try {
        final long time = System.nanoTime();
        TimingData initialData = store.get();
        // On the thread's root, lastUsed points at the node of the innermost method currently open
        // on this thread.
        TimingData data = initialData.lastUsed;
        // A null name means this is the thread's unused root. It takes the first method's name and
        // is registered in the shared map.
        if (data.name != null) {
          // A different method is entered, so record it as a child of the
          // current entry rather than as a sibling
          if (!data.name.equals(id)) {
            // Reuses a child with the same ID so repeat calls add into one node. A re-entry of the
            // current ID pushes a second start on the same node.
            TimingData existingChild = findExistingChild(data, id);
            if (existingChild == null) {
              TimingData t = new TimingData();
              t.parent = data;
              data.children.add(t);
              data = t;
            } else {
              data = existingChild;
            }
          }
        } else {
          // Many threads can hold the read lock at once and HashMap is not thread-safe, so
          // registration needs its own lock.
          synchronized (THREAD_DATA_STORE_LOCK) {
            timingDataStore.put(Thread.currentThread().getId(), data);
          }
        }

        data.name = id;
        data.start.push(time);
        initialData.lastUsed = data;
      } finally {
        readWriteLock.readLock().unlock();
      }
    }
  }

  private static TimingData findExistingChild(TimingData data, String id) {
    for (TimingData child : data.children) {
      if (id.equals(child.name)) {
        return child;
      }
    }
    return null;
  }

  /**
   * Stop timing of specified method. If our ID does not match the last
   * one started, it is assumed that this is due to an exception
   * elsewhere in the stack, and no timing will be captured. You must
   * ensure that calls to start and stop for a particular method are
   * carried out on the same thread to guarantee accurate capture.
   * The specified ID must match an ID previously passed into a call
   * to {@link #start(String)}
   *
   * @param id the unique ID for the method.
   */
  public static void stop(String id) {
    if (enabled.get()) {
      readWriteLock.readLock().lock();
      try {
        final TimingData initialData = store.get();
        TimingData data = initialData.lastUsed;
        if (data == null) {
          return;
        }
        // A mismatched ID leaves the start stack, duration and count untouched.
        if (!id.equals(data.name)) {
          return;
        }
        // The root has no parent, so lastUsed stays on it after its own stop, and a later
        // different start becomes its child.
        if (data.parent != null && data.start.getDepth() == 1) {
          initialData.lastUsed = data.parent;
        }

        final long time = System.nanoTime();
        // Pops the start pushed by the matching call, so recursive entries each measure their own
        // span and their times add up.
        data.duration += (time - data.start.pop());
        data.count++;
      } finally {
        readWriteLock.readLock().unlock();
      }
    }
  }

  private static final ThreadLocal<TimingData> store = new ThreadLocal<TimingData>() {
    @Override
    protected TimingData initialValue() {
      // A fresh root points at itself, so start can always read lastUsed and get a node.
      TimingData d = new TimingData();
      d.lastUsed = d;
      return d;
    }
  };

  /**
   * Return a deeply copied tree of the captured results.
   * Modifying the result of this will have no impact upon the
   * captured results or subsequent captures. This is also a blocking
   * call on the current thread. It is recommended for scalability
   * reasons and to avoid seeing temporary results that the
   * TimingMBean is called to get this data through JMX.
   *
   * @return copy of captured timing data
   */
  public static List<TimingData> get() {
    readWriteLock.writeLock().lock();
    try {
      List<TimingData> result = new ArrayList<>(timingDataStore.keySet().size());
      for (TimingData data : timingDataStore.values()) {
        // We always gather results from the root container of all threads.
        // This is important as we can look at the result from any thread
        // at any time.
        TimingData copy = data.deepCopy();
        result.add(copy);
      }

      return result;
    } finally {
      readWriteLock.writeLock().unlock();
    }
  }

  /**
   * Reset the captured timing data. You should call this before you run
   * something that you would like to capture data for, to ensure
   * that you exclude anything that happened
   * before then. There should be no threads currently recording data when
   * this method is called.
   */
  public static void reset() {
    // Other threads keep their roots in their own thread-locals, so each root is emptied in place
    // and its thread's next start registers it again in the new map. A stop for a method still
    // open at the reset then meets the emptied root's null name and records nothing.
    readWriteLock.writeLock().lock();
    try {
      for (TimingData root : timingDataStore.values()) {
        root.name = null;
        root.start = new PrimitiveLongStack();
        root.duration = 0;
        root.count = 0;
        root.children.clear();
        root.lastUsed = root;
      }
      timingDataStore = new HashMap<>();
    } finally {
      readWriteLock.writeLock().unlock();
    }
    TimingData d = new TimingData();
    d.lastUsed = d;
    store.set(d);
  }

  /**
   * Turn on or off recording of any subsequent timing data.
   * Note that any capturing that's happened before this call
   * is unaffected.
   *
   * @param enabled True to enable recording, false to disable.
   */
  public static void setEnabled(boolean enabled) {
    Timing.enabled.set(enabled);
  }

}
