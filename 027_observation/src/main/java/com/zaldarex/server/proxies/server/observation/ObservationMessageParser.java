/*
 * Turns one JSON-LD observation message into additions to caller-owned collections: numeric
 * statistics go into a map, and resource rows go into a multiset whose occurrence count carries
 * each row's count. parseMessage reads the JSON and hands it to processMessage, which expands it
 * and handles the statistics part and the resource part separately, each skipped when its
 * collection is null. getSingleValue pulls the plain value out of each expanded property.
 * convertToSetWithCountField later turns the multiset back into rows that each carry their count
 * as a field.
 */
package com.zaldarex.server.proxies.server.observation;

import com.github.jsonldjava.core.JSONLD;
import com.github.jsonldjava.core.JSONLDProcessingError;
import com.google.common.collect.Multiset;
import com.zaldarex.server.container.server.Edition;
import com.zaldarex.server.proxies.server.vocab.NLSResolver;
import com.ibm.greenhat.logging.Level;
import com.ibm.greenhat.logging.Logger;
import com.ibm.greenhat.logging.LoggerFactory;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;

public class ObservationMessageParser {

	/**
	 * Namespace for all proxy observation-related properties.
	 */
	public static final String INTERCEPT_NAMESPACE = "http://jazz.net/ns/qm/rtcp/intercept#";

	/**
	 * The namespace/statistics combination specifying the property in the observation JSON representing the
	 * statistics data.
	 */
	public static final String STATISTICS_PROPERTY_NAME = INTERCEPT_NAMESPACE + "statistics";

	/**
	 * The namespace/resources combination specifying the property in the observation JSON representing the resource
	 * data.
	 */
	public static final String RESOURCES_PROPERTY_NAME = INTERCEPT_NAMESPACE + "resource";

	/**
	 * The namespace/resourcePropertyOrder combination specifying the property in the observation JSON which contains
	 * the field-order for
	 * {@value #RESOURCES_PROPERTY_NAME}.
	 */
	public static final String RESOURCES_PROPERTY_ORDER_NAME = INTERCEPT_NAMESPACE + "resourcePropertyOrder";

	/**
	 * The namespace/count combination specifying the property in the observation JSON representing the count
	 * field of a resource.
	 */
	public static final String COUNT_PROPERTY_NAME = INTERCEPT_NAMESPACE + "count";

	/**
	 * The TCP-forwarding-type property. If present, this specifies the type of stream the resource represents,
	 * eg MQTT or MQTTS.
	 */
	public static final String TCP_FORWARDING_TYPE_PROPERTY_NAME = "http://jazz.net/ns/qm/rtcp/intercept/tcp#type";

	private static final String JSONLD_VALUE_KEY = "@value";

	private static final String JSONLD_ID_KEY = "@id";

	private static final Logger log = LoggerFactory.getLogger(ObservationMessageParser.class);

	public static void parseMessage(

			final String message,
			final Multiset<Map<String, String>> resources,
			final Map<String, Integer> statistics,
			final List<String> fieldOrder,
			final NLSResolver nlsResolver) {

		try {
			// Any failure is logged and the message is dropped. Expansion is the only step that
			// can throw, and it runs before anything is written, so the caller's collections stay
			// unchanged. JsonMappingException is an IOException in this Jackson, so its catch must
			// come before the IOException catch.
			final Map<?, ?> jsonMessage = new ObjectMapper().readValue(message, new TypeReference<Map<?, ?>>() {
			});
			processMessage(jsonMessage, resources, statistics, fieldOrder, nlsResolver);
		}
		catch (final JSONLDProcessingError e) {
			log.log(Level.WARNING, e, "Could not expand proxy observation message: " + message);
		}
		catch (final JsonMappingException e) {
			log.log(Level.WARNING, e, "Could not map proxy observation message: " + message);
		}
		catch (final IOException e) {
			log.log(Level.WARNING, e, "Could not read proxy observation message: " + message);
		}
	}

	public static void convertToSetWithCountField(
			final Multiset<Map<String, String>> resources,
			final Set<Map<String, String>> resourcesWithCountField) {
		if (resources != null) {
			// Each distinct row appears once. For example, a row {k=a} held three times becomes
			// {k=a, count="3"}.
			for (final Multiset.Entry<Map<String, String>> entry : resources.entrySet()) {
				final Map<String, String> element = entry.getElement();
				// The row is copied rather than given the count field directly, because changing
				// an element held in a hash-based multiset would break its lookup.
				final HashMap<String, String> copy = new HashMap<String, String>(element);
				copy.put(ObservationMessageParser.COUNT_PROPERTY_NAME, String.valueOf(entry.getCount()));
				resourcesWithCountField.add(copy);
			}
		}

	}

	private static void processMessage(
			final Map<?, ?> jsonMessage,
			final Multiset<Map<String, String>> resources,
			final Map<String, Integer> statistics,
			final List<String> fieldOrder,
			final NLSResolver nlsResolver) throws JSONLDProcessingError {

		// Expand JSONLD message
		final List<Object> expandedMessageList = JSONLD.expand(jsonMessage);
		// Expansion yields a list of subjects. Only the first is used, and an empty list means the
		// message is ignored.
		if (expandedMessageList.size() == 0) {
			log.log(Level.WARNING, "Nothing found in expanded proxy observation message");
			return;
		}
		if (expandedMessageList.size() > 1) {
			log.log(Level.WARNING, "More subjects than expected found in expanded proxy observation message. "
					+ "Expected: 1, found: " + expandedMessageList.size());
		}
		final Object expandedMessage = expandedMessageList.get(0);

		if (!(expandedMessage instanceof Map)) {
			log.log(Level.WARNING, "Expanded proxy observation message was not a JSON object");
			return;
		}

		// Process statistics
		if (statistics != null) {
			@SuppressWarnings("unchecked")
			final Object messageStatisticsList = ((Map<String, Object>) expandedMessage).get(STATISTICS_PROPERTY_NAME);
			if (messageStatisticsList instanceof List) {
				// Only the first statistics object is read. Each value is cut to an int, so 2.7
				// becomes 2.
				if (((List<?>) messageStatisticsList).size() == 0) {
					log.log(Level.WARNING, "No values specified for proxy observation statistics object.");
				}
				else {
					if (((List<?>) messageStatisticsList).size() > 1) {
						log.log(Level.WARNING, "Taking only first object for proxy observation statistics object.");
					}
					final Object messageStatistics = ((List<?>) messageStatisticsList).get(0);
					if (messageStatistics instanceof Map) {
						@SuppressWarnings("unchecked")
						final Set<Map.Entry<?, ?>> set = ((Map) messageStatistics).entrySet();
						for (final Map.Entry<?, ?> statsProperty : set) {
							final String key = String.valueOf(statsProperty.getKey());
							if (isStatsKeyToBeProcessed(key)) {
								final Object valueObj = getSingleValue(statsProperty);
								if (valueObj != null) {
									if (valueObj instanceof Number) {
										final int value = ((Number) valueObj).intValue();
										statistics.put(key, value);
									}
									else {
										log.log(Level.WARNING,
										        "Non-numeric value found for proxy observation statistics key: "
										                + key);
									}
								}
							}
						}
					}
				}
			}
		}

		// Process resources
		if (resources != null) {

			// The field order is only filled while the list is empty, so the first message that
			// supplies an order sets it for good. If a message gives none, the next message tries
			// again.
			if (fieldOrder.isEmpty()) {

				@SuppressWarnings("unchecked")
				final Object messagePropertyOrder = ((Map<String, Object>) expandedMessage)
						.get(RESOURCES_PROPERTY_ORDER_NAME);

				if (!(messagePropertyOrder instanceof List)) {
					log.log(Level.WARNING,
					        "Proxy observation message resources property order property was not a JSON list");
				}
				else {
					// The order is collected from the "@id" of each object nested in list values.
					// It therefore follows the order of those entries in the expanded message.
					for (final Object entry : (List<?>) messagePropertyOrder) {
						if (entry instanceof Map<?, ?>) {
							for (final Map.Entry<?, ?> e : ((Map<?, ?>) entry).entrySet()) {
								final Object v = e.getValue();
								if (v instanceof List<?>) {
									for (final Object item : (List<?>) v) {
										if (item instanceof Map<?, ?>) {
											fieldOrder.add((String) ((Map<?, ?>) item).get(JSONLD_ID_KEY));
										}
									}
								}
							}
						}
					}
				}

			}

			@SuppressWarnings("unchecked")
			final Object messageResources = ((Map<String, Object>) expandedMessage).get(RESOURCES_PROPERTY_NAME);
			// A message that carries statistics but no resources is skipped without a warning. A
			// message with neither reaches the list check and logs a warning.
			if (messageResources != null
					|| ((Map<String, Object>) expandedMessage).get(STATISTICS_PROPERTY_NAME) == null) {
				// Either we do have resources or there aren't even any statistics.
				if (!(messageResources instanceof List)) {
					log.log(Level.WARNING, "Proxy observation message resources property was not a JSON list");
				}
				else {
					for (final Object entry : (List<?>) messageResources) {
						if (!(entry instanceof Map)) {
							log.log(Level.WARNING, "Proxy observation resource was not a JSON object");
						}
						else {
							final Map<String, String> row = new HashMap<String, String>();
							// A resource with no count property, or with a non-numeric count,
							// counts as one occurrence.
							int count = 1;

							boolean ignore = false;

							@SuppressWarnings("unchecked")
							final Set<Map.Entry<?, ?>> set = ((Map) entry).entrySet();
							for (final Map.Entry<?, ?> resourceProperty : set) {
								final String key = String.valueOf(resourceProperty.getKey());
								// A property is kept only if it is the count or its aggregation
								// marks it as part of the resource's identity. Every other
								// property is dropped, so resources that differ only in those
								// properties collapse into one row.
								if (isResourceKeyToBeProcessed(key, nlsResolver)) {
									final Object value = getSingleValue(resourceProperty);
									if (value != null) {
										if (TCP_FORWARDING_TYPE_PROPERTY_NAME.equals(key)) {
											// When not running the full edition, only MQTT and MQTTS
											// TCP-forwarding resources are kept
											if (!Edition.isFull()) {
												final String v = String.valueOf(value);
												if ("mqtt".equals(v) || "mqtts".equals(v)) {

												}
												else {
													// The break stops reading the remaining properties,
													// because the whole resource is being discarded.
													ignore = true;
													break;
												}
											}
										}
										if (COUNT_PROPERTY_NAME.equals(key)) {
											// Don't include the count key in the row; rather keep it separate in
											// order to
											// have multiple copies of identical rows in the resources collection
											if (value instanceof Number) {
												count = ((Number) value).intValue();
											}
										}

										else {
											row.put(key, String.valueOf(value));
										}
									}
								}
							}
							if (ignore) {
								continue;
							}
							// Identical rows are merged by the multiset. For example, {k=a} with
							// count 2 followed by {k=a} with count 3 gives five occurrences.
							// Adding zero occurrences adds nothing, and Guava rejects a negative
							// count with IllegalArgumentException.
							resources.add(row, count);
						}
					}
				}
			}
		}
	}

	private static Object getSingleValue(final Map.Entry<?, ?> property) {
		// In expanded JSON-LD each property holds a list of value objects, such as [{"@value":
		// 5}]. This method returns the first value object's "@value".
		final Object values = property.getValue();
		if (!(values instanceof List<?>)) {
			return null;
		}
		if (((List<?>) values).size() == 0) {
			return null;
		}
		if (((List<?>) values).size() > 1) {
			log.log(Level.WARNING, "Taking only first value for proxy observation key: " + property.getKey());
		}
		final Object valueObj = ((List<?>) values).get(0);
		// A node reference like {"@id": ...} is a map without "@value", so it also yields null
		// here.
		if (!(valueObj instanceof Map<?, ?>)) {
			return null;
		}
		final Object value = ((Map<?, ?>) valueObj).get(JSONLD_VALUE_KEY);
		return value;
	}

	private static boolean isResourceKeyToBeProcessed(final String key, final NLSResolver nlsResolver) {
		return COUNT_PROPERTY_NAME.equals(key) || isResourceKeyPartOfId(key, nlsResolver);
	}

	private static boolean isResourceKeyPartOfId(final String key, final NLSResolver nlsResolver) {
		// The aggregation that nlsResolver reports for the key decides whether it is an identity
		// field.
		return "http://jazz.net/ns/qm/rtcp/schema#Key".equals(nlsResolver.getAggregation(key));
	}

	private static boolean isStatsKeyToBeProcessed(final String key) {
		// Every statistic in the intercept namespace is accepted. Keys outside it are ignored.
		return key.startsWith(INTERCEPT_NAMESPACE);
	}

}
