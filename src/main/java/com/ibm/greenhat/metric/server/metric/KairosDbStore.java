/*
 * Turns metric samples into KairosDB datapoints and posts them in batches. Tags come from three
 * places: the metric's own tags; a tracker context built from the resource name path, resource
 * type/id pairs, host and metadata; and, for non-unique trackers, a collision context that adds a
 * pid. Each sample is keyed by quoted metric name, timestamp and a key-sorted JSON rendering of
 * its merged tags, so samples sharing a key within one batch are summed instead of sent twice.
 * dispatch renders every entry as a JSON object and sends the whole array in one client call.
 */
package com.ibm.greenhat.metric.server.metric;

import com.ibm.greenhat.metric.comms.Bits;
import com.ibm.greenhat.metric.server.Tracker;
import com.ibm.greenhat.metric.server.kairosdb.KairosDBClient;
import com.ibm.zaldarex.metric.server.util.Json;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Collects metrics data into KairosDB.
 */
public class KairosDbStore extends AbstractMetricStore<Map<String, String>, Map<KairosDbStore.PointIdentity, Number>> {

  private static final String TAG_PID = "pid";
  private static final String TAG_HOST = "host";
  private static final String TAG_NAME = "name";
  private static final String TAG_RESOURCE = "resourceId";
  private static final String TAG_PROJECT = "projectId";

  /** The KairosDB client to batch the metric through */
  private final KairosDBClient kairosDBClient;

  /**
   * Key of a batch entry. Because tags is the already-rendered JSON text, two tag maps with equal
   * contents compare equal as strings.
   */
  public static class PointIdentity {

    @Override
    public int hashCode() {
      final int prime = 31;
      int result = 1;
      result = prime * result + ((metric == null) ? 0 : metric.hashCode());
      result = prime * result + ((tags == null) ? 0 : tags.hashCode());
      // Folds the 64-bit timestamp into the int hash by XORing its high and low halves.
      result = prime * result + (int) (when ^ (when >>> 32));
      return result;
    }

    @Override
    public boolean equals(Object obj) {
      if (this == obj) {
        return true;
      }
      if (obj == null) {
        return false;
      }
      if (getClass() != obj.getClass()) {
        return false;
      }
      PointIdentity other = (PointIdentity) obj;
      if (metric == null) {
        if (other.metric != null) {
          return false;
        }
      } else if (!metric.equals(other.metric)) {
        return false;
      }
      if (tags == null) {
        if (other.tags != null) {
          return false;
        }
      } else if (!tags.equals(other.tags)) {
        return false;
      }
      if (when != other.when) {
        return false;
      }
      return true;
    }

    final String metric;

    final long when;

    final String tags;

    public PointIdentity(String metric, long when, String tags) {
      this.metric = metric;
      this.when = when;
      this.tags = tags;
    }

  }

  /**
   * Entries with a null or empty key are skipped. For duplicate keys the later tag wins, because
   * put replaces the earlier value.
   */
  private static void appendTags(Map<String, String> buffer, Bits.ClientMessage msg, List<Bits.MapString> tags) {
    for (Bits.MapString tag : tags) {
      String key = msg.getStringPool(tag.getKeyString());
      String value = msg.getStringPool(tag.getValueString());
      if (key != null && key.length() > 0) {
        buffer.put(key, value);
      }
    }
  }

  /**
   * Get the full name of a resource
   *
   * @param msg the client message
   * @param aLaunch the launch
   * @param tracker root tracker
   * @return the name
   */
  private static String getFullName(Bits.ClientMessage msg, Bits.Launch aLaunch, Bits.Tracker tracker) {
    final StringBuilder name = new StringBuilder();
    getFullName_helper(name, msg, aLaunch, tracker.getResourceIndex());
    // Every name is prefixed with '/', so the first character is dropped. For a resource "b" under
    // a parent "a", the builder holds "/a/b" and the result is "a/b". A builder of length 1 or
    // less yields null.
    return name.length() > 1 ? name.substring(1) : null;
  }

  private static void getFullName_helper(StringBuilder name, Bits.ClientMessage msg, Bits.Launch launch, int index) {
    // Walks from the resource up through its parents, pushing each one so the root is popped
    // first. The visited set ends the walk if parent indexes loop back, and resources without a
    // name add nothing.
    Deque<Bits.Resource> chain = new ArrayDeque<>();
    Set<Integer> visited = new HashSet<>();
    int current = index;
    while (visited.add(current)) {
      Bits.Resource ref = launch.getResourcePool(current);
      chain.push(ref);
      if (!ref.hasParentIndex()) {
        break;
      }
      current = ref.getParentIndex();
    }
    while (!chain.isEmpty()) {
      Bits.Resource ref = chain.pop();
      if (ref.hasNameString()) {
        name.append('/').append(msg.getStringPool(ref.getNameString()));
      }
    }
  }

  @Override
  protected Map<String, String> newContext(Bits.ClientMessage msg, Bits.Metric aMetric) {
    if (aMetric.getTagsCount() > 0) {
      // A capacity of exactly the tag count with load factor 1 holds all of the metric's tags
      // without rehashing.
      Map<String, String> tags = new HashMap<>(aMetric.getTagsCount(), 1);
      KairosDbStore.appendTags(tags, msg, aMetric.getTagsList());
      return tags;
    }
    // The shared empty map counts as empty in fold and is never written to.
    return Collections.emptyMap();
  }

  public KairosDbStore(KairosDBClient kairosDBClient) {
    this.kairosDBClient = kairosDBClient;
  }

  private static void addToBoxed(Map<PointIdentity, Number> batch, Metric<? extends Map<String, String>> metric,
      long when, Number number, Tracker<? extends Map<String, String>> tracker) {
    PointIdentity key = new PointIdentity(metric.name, when,
        KairosDbStore.toInnerJson(KairosDbStore.fold(metric.metricContext, tracker)));
    // put returns any sample already stored under the same identity; if there was one, it is
    // replaced by the sum of the two.
    Number before = batch.put(key, number);
    if (before != null) {
      batch.put(key, KairosDbStore.fold(number, before));
    }
  }

  /**
   * A unique tracker contributes only its own context. Any other tracker also merges in its
   * collision context, so samples from colliding trackers get distinct tags.
   */
  private static Map<String, String> fold(Map<String, String> context, Tracker<? extends Map<String, String>> tracker) {
    if (tracker != null) {
      if (tracker.isUnique()) {
        context = KairosDbStore.fold(context, tracker.getMetricContext());
      } else {
        context = KairosDbStore.fold(context, tracker.getMetricContext(), tracker.getMetricCollideContext());
      }
    }
    return context;
  }

  @SafeVarargs
  private static <K, V> Map<K, V> fold(Map<K, V>... context) {
    int n = 0, size = 0;
    Map<K, V> shortcut = null;
    for (Map<K, V> c : context) {
      int s = c.size();
      if (s > 0) {
        size += s;
        ++n;
        shortcut = c;
      }
    }
    switch (n) {
    case 0:
      return Collections.emptyMap();
    case 1:
      return shortcut;
    default: {
      Map<K, V> merge = new HashMap<>(size, 1);
      for (Map<K, V> c : context) {
        merge.putAll(c);
      }
      return merge;
    }
    }
  }

  private static String toInnerJson(Map<String, String> context) {
    StringBuilder sb = new StringBuilder();
    // The TreeMap orders entries by key, so equal tags inserted in any order render to the same
    // string and produce equal PointIdentity keys.
    for (Map.Entry<String, String> tag : new TreeMap<>(context).entrySet()) {
      if (sb.length() > 0) {
        sb.append(',');
      }
      sb.append(Json.quote(tag.getKey())).append(':').append(Json.quote(tag.getValue()));
    }
    return sb.toString();
  }

  /**
   * The newer value's type decides the arithmetic: a Long gives a long sum, anything else gives a
   * double sum; for example, 2L then 3L gives 5L.
   */
  private static Number fold(Number n1, Number n2) {
    if (n1 instanceof Long) {
      return n1.longValue() + n2.longValue();
    } else {
      return n1.doubleValue() + n2.doubleValue();
    }
  }

  @Override
  public void addTo(Map<PointIdentity, Number> batch, Metric<? extends Map<String, String>> metric,
      Tracker<? extends Map<String, String>> tracker, long when, double number) {
    // NaN and infinite samples are dropped entirely and never reach the batch.
    if (!Double.isInfinite(number) && !Double.isNaN(number)) {
      // The equality is also true for -0.0, which is replaced by 0.0 so the value is formatted as
      // 0.0.
      if (number == -0.0) {
        number = 0.0;
      }
      KairosDbStore.addToBoxed(batch, metric, when, number, tracker);
    }
  }

  @Override
  public void addTo(Map<PointIdentity, Number> batch, Metric<? extends Map<String, String>> metric,
      Tracker<? extends Map<String, String>> tracker, long when, long number) {
    KairosDbStore.addToBoxed(batch, metric, when, number, tracker);
  }

  @Override
  public void dispatch(Map<PointIdentity, Number> batch) throws IOException {
    // An empty batch makes no request at all.
    if (batch.size() > 0) {
      List<String> segments = new ArrayList<>(batch.size());
      for (Map.Entry<PointIdentity, Number> entry : batch.entrySet()) {
        PointIdentity key = entry.getKey();
        // The metric is already quoted by getName, and the tags are inner JSON, so they are
        // wrapped in braces here.
        segments.add(
            String.format("{\"name\":%s,\"timestamp\":%s,\"value\":%s,\"tags\":{%s}}", key.metric,
                Long.toString(key.when), entry.getValue(), key.tags));
      }
      kairosDBClient.addDataPoints(Json.toArray(segments));
    }
  }

  @Override
  public Map<PointIdentity, Number> newBatch(int n) {
    // Insertion order is kept, so datapoints are sent in the order their keys were first added.
    return new LinkedHashMap<>(n);
  }

  @Override
  public Map<String, String> newContext(Bits.ClientMessage msg, Bits.Launch launch, Bits.Tracker tracker) {
    // Room for the metadata tags plus the name and host tags.
    Map<String, String> tags = new HashMap<>(tracker.getTagsCount() + 2, 1);
    // The order matters: later puts replace earlier ones, so metadata tags can override name,
    // resource-id and host tags.
    extractResourceNameTag(msg, launch, tracker, tags);
    extractResourceIdTags(msg, launch, tracker, tags);
    extractHostTag(msg, tracker, tags);
    extractMetaDataTags(msg, tracker, tags);
    return tags;
  }

  private void extractResourceIdTags(Bits.ClientMessage msg, Bits.Launch launch, Bits.Tracker tracker,
      Map<String, String> tags) {
    if (tracker.hasResourceIndex()) {
      extractResourceIdTags(launch, msg, tracker.getResourceIndex(), tags);
    }
  }

  private void extractResourceIdTags(Bits.Launch aLaunch, Bits.ClientMessage msg, int index, Map<String, String> tags) {
    Set<Integer> visited = new HashSet<>();
    int current = index;
    while (visited.add(current)) {
      Bits.Resource ref = aLaunch.getResourcePool(current);
      // Only unnamed resources that have both a type and an id add a type-to-id tag. Walking
      // upward, an ancestor with the same type replaces the nearer resource's value.
      if (!ref.hasNameString() && ref.hasTypeString() && ref.hasIdString()) {
        String tagName = msg.getStringPool(ref.getTypeString());
        String tagValue = msg.getStringPool(ref.getIdString());
        tags.put(tagName, tagValue);
      }
      if (!ref.hasParentIndex()) {
        break;
      }
      current = ref.getParentIndex();
    }
  }

  private void extractMetaDataTags(Bits.ClientMessage msg, Bits.Tracker tracker, Map<String, String> tags) {
    if (tracker.getTagsCount() > 0) { // Extract the items from the metadata.
      appendTags(tags, msg, tracker.getTagsList());
    }
  }

  private void extractHostTag(Bits.ClientMessage msg, Bits.Tracker tracker, Map<String, String> tags) {
    if (tracker.hasHostString()) {
      String host = msg.getStringPool(tracker.getHostString());
      if (host != null) {
        tags.put(TAG_HOST, host);
      }
    }
  }

  private void extractResourceNameTag(Bits.ClientMessage msg, Bits.Launch launch, Bits.Tracker tracker,
      Map<String, String> tags) {
    if (tracker.hasResourceIndex()) {
      String name = getFullName(msg, launch, tracker);
      if (name != null) {
        tags.put(TAG_NAME, name);
      }
    }
  }

  @Override
  public Map<String, String> newCollisionContext(Map<String, String> base, Bits.ClientMessage msg, Bits.Launch launch,
      Bits.Tracker tracker) {
    // The pid is added only when the base context has no pid tag yet, so an existing pid tag is
    // never replaced.
    if (tracker.hasPidString()) {
      String pid = msg.getStringPool(tracker.getPidString());
      if (pid != null && !base.containsKey(TAG_PID)) {
        return Collections.singletonMap(TAG_PID, pid);
      }
    }
    return Collections.emptyMap();
  }

  @Override
  protected String getName(Bits.ClientMessage msg, Bits.Metric aMetric) {
    // Quoting here lets dispatch place the name straight into its JSON output.
    return Json.quote(super.getName(msg, aMetric));
  }

}
