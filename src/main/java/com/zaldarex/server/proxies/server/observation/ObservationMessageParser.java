package com.zaldarex.server.proxies.server.observation;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.github.jsonldjava.core.JSONLD;
import com.github.jsonldjava.core.JSONLDProcessingError;
import com.zaldarex.server.container.server.Edition;
import com.zaldarex.server.proxies.server.vocab.NLSResolver;
import com.ibm.greenhat.logging.Level;
import com.ibm.greenhat.logging.Logger;
import com.ibm.greenhat.logging.LoggerFactory;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Parses messages containing the observation data 
 * 
 * 
 */
public class ObservationMessageParser {


	/**
	 * This namespace applies to the JSON object holding the observed 
	 * resource data from the proxy process(es).
	 */
	public static final String INTERCEPT_NAMESPACE = "http://jazz.net/ns/qm/rtcp/intercept#";

	/**
	 * Only statistics keys in INTERCEPT_NAMESPACE are copied into the caller's map. Other keys
	 * under this object are skipped.
	 */
	public static final String STATISTICS_PROPERTY_NAME = INTERCEPT_NAMESPACE + "statistics";

	/**
	 * The resources property contains the list of resources that have been 
	 * observed, each with a count (initially 1) and the lastSeen values.
	 */
	public static final String RESOURCES_PROPERTY_NAME = INTERCEPT_NAMESPACE + "resource";

	public static final String RESOURCES_PROPERTY_ORDER_NAME = INTERCEPT_NAMESPACE + "resourcePropertyOrder";

	public static final String COUNT_PROPERTY_NAME = INTERCEPT_NAMESPACE + "count";

	public static final String LAST_SEEN_PROPERTY_NAME = INTERCEPT_NAMESPACE + "lastSeen";

	public static final String TCP_FORWARDING_TYPE_PROPERTY_NAME = "http://jazz.net/ns/qm/rtcp/intercept/tcp#type";
	
	/**
	 * Name of the JSON element holding the value
	 */
	private static final String JSONLD_VALUE_KEY = "@value";

	/**
	 * Name of the JSON element holding the id
	 */
	private static final String JSONLD_ID_KEY = "@id";



	private static final Logger log = LoggerFactory.getLogger(ObservationMessageParser.class);

	/** 
	 *
	 * Parse the message data into JSON objects and process them
	 * 
	 * @param resources map to update with resources
	 * @param statistics map to update with statistics
	 * @param fieldOrder list of strings naming the properties that make up in the resource key
	 */
	public static void parseMessage(final String message, final ConcurrentHashMap<String, ObservedResource> resources, 
			final Map<String, Integer> statistics, final List<String> fieldOrder, final NLSResolver nlsResolver) {
		// Failures are logged and swallowed. Parsing and JSON-LD expansion both happen before any
		// map is touched, so a rejected message leaves resources and statistics unchanged. The
		// Jackson catches must stay ahead of IOException, which they extend.
		try {
			// process the message into ObservedResource objects
			Map<?,?> jsonMessage = new ObjectMapper().readValue(message, new TypeReference<Map<?,?>>(){});
			processMessage(jsonMessage, resources, statistics, fieldOrder, nlsResolver);

		} catch (JsonParseException e) {
			log.log(Level.WARNING, e, "Could not parse proxy observation message: " + message);
		} catch (JSONLDProcessingError e) {
			log.log(Level.WARNING, e, "Could not expand proxy observation message: " + message);
		} catch (JsonMappingException e) {
			log.log(Level.WARNING, e, "Could not map proxy observation message: " + message);
		} catch (IOException e) {
			log.log(Level.WARNING, e, "Could not read proxy observation message: " + message);
		}
	}

	/**
	 * Convert the resources into a set of Map
	 * 
	 * @param resources map of the observed resources to convert
	 * @param resourcesWithCountField set contining converted maps
	 */
	public static void convertToSetWithCountField(final Map<String, ObservedResource> resources, final Set<Map<String, String>> resourcesWithCountField) {
		// A null map is a no-op. The target set must be non-null otherwise.
		if (resources == null) return;
		ObservedResource resource;
		for (Entry<String, ObservedResource> entry : resources.entrySet()) {
			resource = entry.getValue();
			// Work on a copy so that adding count and lastSeen never puts them into the stored
			// resource. That would change its fields.
			HashMap<String, String> copy = new HashMap<String, String>(resource);
			copy.put(COUNT_PROPERTY_NAME, String.valueOf(resource.getCount()));
			copy.put(LAST_SEEN_PROPERTY_NAME, String.valueOf(resource.getLastSeen()));
			resourcesWithCountField.add(copy);
		}
	}

	/** 
	 *
	 * Given JSON objects representing the message data, massage into ObservedResource objects
	 * 
	 * @param jsonMessage the parsed message
	 * @param resources map to update with resources
	 * @param statistics map to update with statistics
	 * @param fieldOrder list of strings naming the properties that make up in the resource key
	 */
	@SuppressWarnings("unchecked")
	private static void processMessage(final Map<?,?> jsonMessage, final ConcurrentHashMap<String, ObservedResource> resources, 
			final Map<String, Integer> statistics, final List<String> fieldOrder, final NLSResolver nlsResolver) throws JSONLDProcessingError {
		// Expansion turns keys into full IRIs and each value into a list of {"@value": ...}
		// objects. This is why lookups use the full property names and go through getSingleValue.
		List<Object> expandedMessageList = JSONLD.expand(jsonMessage);
		if (expandedMessageList.size() == 0) {
			log.log(Level.WARNING, "Nothing found in expanded proxy observation message");
			return;
		}
		if (expandedMessageList.size() > 1) {
			log.log(Level.WARNING, "More subjects than expected found in expanded proxy observation message. Expected: 1, found: " + expandedMessageList.size());
		}
		// Only the first expanded subject is used. Any others are ignored after the warning.
		Object expandedMessage = expandedMessageList.get(0);

		if (!(expandedMessage instanceof Map<?,?>)) {
			log.log(Level.WARNING, "Expanded proxy observation message was not a JSON object");
			return;
		}

		if (statistics != null) {
			Object messageStatisticsList = ((Map<?, ?>) expandedMessage).get(STATISTICS_PROPERTY_NAME);
			if (messageStatisticsList instanceof List<?>) {
				if (((List<?>) messageStatisticsList).size() == 0) {
					log.log(Level.WARNING, "No values specified for proxy observation statistics object.");
				} else {
					if (((List<?>) messageStatisticsList).size() > 1) {
						log.log(Level.WARNING, "Taking only first object for proxy observation statistics object.");
					}
					Object messageStatistics = ((List<?>) messageStatisticsList).get(0);
					if (messageStatistics instanceof Map<?,?>) {
						for (Entry<?, ?> statsProperty: ((Map<?, ?>)messageStatistics).entrySet()) {
							String key = String.valueOf(statsProperty.getKey());
							if (isStatsKeyToBeProcessed(key)) {
								Object valueObj = getSingleValue(statsProperty);
								if (valueObj != null) {
									if (valueObj instanceof Number) {
										// intValue drops any fraction, and values outside the int
										// range wrap.
										int value = ((Number)valueObj).intValue();
										statistics.put(key, Integer.valueOf(value));
									} else {
										log.log(Level.WARNING, "Non-numeric value found for proxy observation statistics key: " + key);
									}
								} // non-null value
							} // isStatsKeyToBeProcessed()
						} // each statistics entry
					} // Map instance
				} // non-empty list
			} // List statistics instance
		} // statistics != null

		if (resources != null) {

			// fieldOrder is owned by the caller and must be non-null here. It is filled once, from
			// the first message that carries an order, and reused for every later signature.
			if (fieldOrder.isEmpty()) {
				Object messagePropertyOrder = ((Map<?, ?>) expandedMessage).get(RESOURCES_PROPERTY_ORDER_NAME);
				if (!(messagePropertyOrder instanceof List<?>)) {
					log.log(Level.WARNING, "Proxy observation message resources property order property was not a JSON list");  
				} else {
					for (Object entry : (List<?>) messagePropertyOrder) {
						if (entry instanceof Map<?,?>) {
							for (Entry<?, ?> e : ((Map<?,?>) entry).entrySet()) {
								Object v = e.getValue();
								if (v instanceof List<?>) {
									for (Object i : (List<?>) v) {
										if (i instanceof Map<?,?>) {
											fieldOrder.add((String) ((Map<?,?>) i).get("@id"));
										}
									}
								}
							}
						}
					}
				}
			} // fieldOrder.isEmpty()

			Object messageResources = ((Map<?, ?>) expandedMessage).get(RESOURCES_PROPERTY_NAME);
			// A message with statistics but no resources ends here quietly. A message with neither
			// reaches the warning below.
			if (messageResources == null && ((Map<?, ?>) expandedMessage).get(STATISTICS_PROPERTY_NAME) != null) {
				// a message may contain only statistics, or only resources, or both resources and statistics
				return;
			}
			if (!(messageResources instanceof List<?>)) {
				log.log(Level.WARNING, "Proxy observation message resources property was not a JSON list");  
				return;
			}

			for (Object entry : (List<?>) messageResources) {
				if (!(entry instanceof Map<?,?>)) {
					log.log(Level.WARNING, "Proxy observation resource was not a JSON object");  
					continue;
				}

				ObservedResource resource = new ObservedResource(); 
				// Defaults when the message omits these properties or gives non-numeric values:
				// count 1, lastSeen 0.
				int count = 1;
				long lastSeen = 0;
				boolean ignore = false;
				for (Entry<?, ?> resourceProperty : ((Map<?,?>)entry).entrySet()) {
					String key = String.valueOf(resourceProperty.getKey());
					if (isResourceKeyToBeProcessed(key, nlsResolver)) {
						Object value = getSingleValue(resourceProperty);
						if (value != null) {
							// unless the full edition is active, only handle mqtt and mqtts, ignore other intercepts.
							if (TCP_FORWARDING_TYPE_PROPERTY_NAME.equals(key) && !Edition.isFull()) {
								String v = String.valueOf(value);
								if (!"mqtt".equals(v) && !"mqtts".equals(v)) {
									ignore = true;
									break;
								}
							}
							if (COUNT_PROPERTY_NAME.equals(key)) {
								if (value instanceof Number) {
									count = ((Number)value).intValue();
								}
							} else if (LAST_SEEN_PROPERTY_NAME.equals(key)) {
								if (value instanceof Number) {
									lastSeen = ((Number)value).longValue();
								}
							} else {
								resource.put(key, String.valueOf(value));
							}
						} // non-null value
					} // isResourceKeyToBeProcessed()
				} // each resource entry

				if (!ignore) {
					// count and lastSeen never enter the map, so the signature depends only on the
					// key fields. Two observations of the same endpoint therefore share one map
					// entry.
					String key = resource.generateSignature(fieldOrder);
					resource.addCount(count);
					resource.setLastSeen(lastSeen);
					// If an entry with the key wasn't already there, then resource is 
					// now in the map.  If an entry was there, then merge the new values
					// with the values of the one already in the map.
					ObservedResource existing = resources.putIfAbsent(key, resource);
					if (existing != null) {
						existing.addDataFromResource(resource);
					}
				}
			} // each messageResources entry
		} // resources != null
	}

	/**
	 * For resources and statistics, each JSON entry has the form:
	 * 	<key> : [ {"@value" : <value> }
	 * 
	 * @param property Entry whose value is a list of objects holding a "@value" key
	 * @return the value or null
	 */
	private static Object getSingleValue(Entry<?, ?> property) {
		// Returns null unless the value is a non-empty list whose first element is an object.
		// Callers skip such properties.
		Object values = property.getValue();
		if (!(values instanceof List<?>)) return null;
		if (((List<?>) values).size() == 0) return null;
		if (((List<?>) values).size() > 1) {
			log.log(Level.WARNING, "Taking only first value for proxy observation key: " + property.getKey());
		}
		Object valueObj = ((List<?>) values).get(0);
		if (!(valueObj instanceof Map<?,?>)) return null;
		return ((Map<?, ?>) valueObj).get(JSONLD_VALUE_KEY);
	}

	private static boolean isResourceKeyToBeProcessed(final String key, final NLSResolver nlsResolver) {
		return COUNT_PROPERTY_NAME.equals(key) || LAST_SEEN_PROPERTY_NAME.equals(key) || isResourceKeyPartOfId(key, nlsResolver);
	}

	private static boolean isResourceKeyPartOfId(final String key, final NLSResolver nlsResolver) {
		// Only properties whose aggregation resolves to the schema Key IRI are kept as resource
		// fields. All others are dropped.
		String nlsResolverResult = nlsResolver.getAggregation(key);
		return "http://jazz.net/ns/qm/rtcp/schema#Key".equals(nlsResolverResult);
	}

	private static boolean isStatsKeyToBeProcessed(final String key) {
		return key.startsWith(INTERCEPT_NAMESPACE);
	}

}
