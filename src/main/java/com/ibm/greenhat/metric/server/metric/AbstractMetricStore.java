package com.ibm.greenhat.metric.server.metric;

import com.ibm.greenhat.metric.comms.Bits;
import com.ibm.greenhat.metric.server.Tracker;
import com.ibm.greenhat.quota.PriceModel;

import java.io.IOException;

/**
 * Collects metrics data and emits it.
 *
 * @param <T>
 *          The tags to attach to a metric.
 * @param <U>
 *          The batch that holds multiple metrics to be emitted.
 */
class AbstractMetricStore<T, U> implements MetricStore<T, U> {

  /**
   * Store that discards everything: the add methods and dispatch do nothing, and batches and
   * contexts are null. It backs MetricStore.NONE, and subclasses override only what they need.
   */
  @Override
  public void addTo(U batch, Metric<? extends T> metric, Tracker<? extends T> tracker, long when, double number) {
    // Nothing
  }

  @Override
  public void addTo(U batch, Metric<? extends T> metric, Tracker<? extends T> tracker, long when, long number) {
    // Nothing
  }

  @Override
  public void dispatch(U batch) throws IOException {
    // Nothing
  }

  @Override
  public U newBatch(int n) {
    return null;
  }

  @Override
  public T newContext(Bits.ClientMessage msg, Bits.Launch launch, Bits.Tracker tracker) {
    return null;
  }

  @Override
  public T newCollisionContext(T base, Bits.ClientMessage msg, Bits.Launch launch, Bits.Tracker tracker) {
    return null;
  }

  /**
   * Final so that every store builds metrics the same way. The name and context come from the
   * overridable hooks below, and the metered flag from PriceModel.
   */
  @Override
  public final Metric<T> newMetric(Bits.ClientMessage msg, Bits.Metric aMetric) {
    return new Metric<>(getName(msg, aMetric), PriceModel.isMetered(msg, aMetric), newContext(msg, aMetric));
  }

  /**
   * Hook for stores that need the name in another form, such as quoted.
   */
  protected String getName(Bits.ClientMessage msg, Bits.Metric aMetric) {
    return Metric.getName(msg, aMetric);
  }

  /**
   * Per-metric tags; none by default.
   */
  protected T newContext(Bits.ClientMessage msg, Bits.Metric aMetric) {
    return null;
  }

}
