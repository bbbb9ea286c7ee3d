package com.zaldarex.server.proxies.server.vocab;

/**
 * Looks up what the observation vocabulary says about a property URI.
 */
public interface NLSResolver {

  /** The display name of the property in the current locale, or null. */
  String getDisplayValue(String uri);

  /** The URI of the property's value type, or null. */
  String getDataType(String keyUri);

  /** The URI of the property's aggregation (schema#Key, #Summation or #Union), or null. */
  String getAggregation(String keyUri);
}
