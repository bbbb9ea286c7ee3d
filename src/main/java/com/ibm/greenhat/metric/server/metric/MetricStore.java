package com.ibm.greenhat.metric.server.metric;

import com.ibm.greenhat.metric.comms.Bits;
import com.ibm.greenhat.metric.server.Tracker;

import java.io.IOException;

/**
 * Collects metrics data and emits it.
 *
 * @param <T>
 *          The tags to attach to a metric.
 * @param <U>
 *          The batch that holds multiple metrics to be emitted.
 */
public interface MetricStore<T, U> {

  /**
   * Raw-typed store that ignores all data. newBatch returns null, and the other methods accept it.
   */
  public static final MetricStore NONE = new AbstractMetricStore<>();

  /**
   * @param metricName
   *          Produces framework metrics. May be metered.
   */
  void addTo(U batch, Metric<? extends T> metricName, Tracker<? extends T> tracker, long when, double number);

  /**
   * @param metricName
   *          Produces framework metrics. May be metered.
   */
  void addTo(U batch, Metric<? extends T> metricName, Tracker<? extends T> tracker, long when, long number);

  /**
   *
   * Writes the given batch to the metric storage.
   *
   * @param batch      The Metrics to write.
   * @throws IOException if thrown by the implementation while writing updates
   */
  void dispatch(U batch) throws IOException;

  /**
   * Creates a new batch to collect metrics into.
   *
   * @param sizeHint   A guess of the number of individual Metric events in the batch
   * @return a new batch
   */
  U newBatch(int sizeHint);

  /**
   * @param msg
   *          The client message.
   * @param launch
   *          The launch to build from.
   * @param root
   *          The root tracker to be reported on.
   * @return The tags under which a the detailed metrics will be emitted (for detailed metrics).
   */
  T newContext(Bits.ClientMessage msg, Bits.Launch launch, Bits.Tracker root);

  /**
   * @param base
   *          The complement of the {@link MetricStore#newContext(Bits.ClientMessage,Bits.Launch,Bits.Tracker) context}, part of a
   *          generic key, typically details to identify what colliding tracker is being referenced.
   * @param msg
   *          The client message.
   * @param launch
   *          The launch to build from.
   * @param tracker
   *          The tracker to be reported on.
   * @return The additional tags referred by a colliding tracker (or nothing for most).
   */
  T newCollisionContext(T base, Bits.ClientMessage msg, Bits.Launch launch, Bits.Tracker tracker);

  /**
   * Builds the metric once per message entry, with its name, metered flag and store-specific
   * context. Callers then pass it to addTo for each value.
   */
  public Metric<T> newMetric(Bits.ClientMessage msg, com.ibm.greenhat.metric.comms.Bits.Metric aMetric);

}
