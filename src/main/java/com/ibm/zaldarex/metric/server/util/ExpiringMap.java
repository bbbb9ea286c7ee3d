package com.ibm.zaldarex.metric.server.util;

import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * A map that will expire its keys (actually, will throw them away) if they are not reset
 * before a certain time elapses.
 *
 * When the expiry does occur, it will call doExpire()
 *
 */
public class ExpiringMap <K,V>{

  private final ScheduledExecutorService scheduler;
  private final long defaultDelay;
  private final TimeUnit defaultUnit;
  private final ConcurrentMap<K,Tuple<V>> delegate;

  private static final class Tuple<V> {
    private final V value ;
    private ScheduledFuture<?> expiry;


    public Tuple(V value) {
      this.value = value;
    }
  }

  /**
   * Cancels the tuple's pending expiry as a side effect. Returns null for a null tuple or one
   * whose expiry could not be stopped.
   */
  private static <V> V valueIfCancelled(Tuple<V> tuple) {
    if (tuple!=null) {
        ScheduledFuture<?>expiry;
        synchronized(tuple) {
          expiry = tuple.expiry;
        }
        if(expiry == null) {
          return tuple.value;
        }
        // cancel(false) returns false both after a completed run and after an earlier cancel.
        // isCancelled separates the two. A started or finished expiry yields null.
        if(expiry.cancel(false) || expiry.isCancelled()) {
          return tuple.value;
        }
    }
    return null;
  }

  /**
   * Create a new {@link ExpiringMap}
   * @param scheduler The scheduler used to run the expiry of keys
   * @param defaultDelay The default grace period
   * @param defaultUnit The time unit of the default grace period
   *
   */

  public ExpiringMap(final ScheduledExecutorService scheduler, final long defaultDelay, final TimeUnit defaultUnit) {
    this.delegate = new ConcurrentHashMap<>();
    this.scheduler = scheduler;
    this.defaultDelay = defaultDelay;
    this.defaultUnit = defaultUnit;
  }

  /**
   * Set up a key to be expired if left un-reset after the default grace period
   * @param key The key.
   * @param value The value.
   */
  public void schedule(final K key, final V value) {
    schedule(key, value, defaultDelay, defaultUnit, new Runnable() {
      @Override
      public void run() {
        // doExpire runs only for entries scheduled through this overload.
        doExpire(key,value);
      }
    });
  }

  /**
   * Automatically remove a key-value after the specified grace period elapses.
   * Use this signature to set up an expiration handler if required.
   * @param key The key
   * @param value The value
   * @param delay The grace period
   * @param unit The time unit of the grace period
   * @param command The command to be executed when the key expires.
   */
  public void schedule(final K key, final V value, final long delay,
                       final TimeUnit unit, final Runnable command) {

    Tuple<V> tuple = new Tuple<>(value);
    final Tuple<V> old;
    // The lock is taken before the put so no other thread can read this tuple's expiry as null. A
    // null expiry would make valueIfCancelled treat the entry as never expiring while the task
    // still fires.
    synchronized (tuple) {
      old = delegate.put(key, tuple);
      tuple.expiry = scheduler.schedule(remove(key, tuple, command),
              delay,unit);
    }
    // Stops the replaced entry's expiry. The returned value is not used.
    valueIfCancelled(old);

  }

  /**
   * Remove the keys here when the key has expired
   * @param key The key we are expiring
   * @param tuple The tuple we are getting rid of
   * @param command The command we are executing
   * @return The runnable to be executed
   */
  private Runnable remove (final K key, final Tuple<V> tuple, final Runnable command) {
    return new Runnable() {
      @Override
      public void run() {
        // The removal is conditional, so a late task from a replaced tuple leaves the newer
        // mapping alone and skips its command.
        if(delegate.remove(key, tuple) && command != null) {
          command.run();
        }
      }
    };
  }

  /**
   * Called when a key scheduled with the default grace period expires.
   * @param key The expired key
   * @param value The expired value
   */
  protected void doExpire(K key, V value) {

  }

  /**
   * Retrieve the value mapped to a key
   * @param key The key
   * @return The value corresponding to the key
   */
  public V get(K key) {
    if(key == null) {
      return null;
    }

    // Reading cancels the pending expiry, so a returned value stays mapped.
    return valueIfCancelled(delegate.get(key));
  }

  /**
   * Remove a key so that it does not expire. Does nothing if the key is not mapped
   * @param key The key
   * @param value The value
   * @return True if the key-value pair was removed, false otherwise
   */
  public boolean remove(K key, V value) {
    Tuple<V> tuple;
    // Retries when the key is remapped between get and remove. Objects.equals lets null values
    // match.
    do {
      tuple = delegate.get(key);
      if (tuple==null || !Objects.equals(tuple.value,value)) {
        return false;
      }
    } while(!delegate.remove(key,tuple));
    valueIfCancelled(tuple);
    return true;
  }

  /**
   * Map key to a value, DO NOT expire that pair
   * @param key The key
   * @param value The value
   * @return The replaced value, if any, null otherwise
   */
  public V put(K key, V value) {
    Tuple<V> tuple = new Tuple<>(value);
    Tuple<V> old = delegate.put(key,tuple);
    return valueIfCancelled(old);
  }
}
