/*
 * Turns a KairosDB query response into the distinct domain tag values found in its first query's
 * results, in first-seen order. path() yields a missing node rather than null, so absent queries,
 * results or tags produce an empty list. Only input that cannot be read as JSON raises
 * UnableToParseDomainsResponseException.
 */
package com.ibm.zaldarex.metric.server.metric.query.internal;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class DomainQueryResultParser {
		
	public static List<String> parse(String queryResponseString) throws UnableToParseDomainsResponseException {
		
		try {
		    ObjectMapper objectMapper = new ObjectMapper();
		    JsonNode responseObject = objectMapper.readTree(new StringReader(queryResponseString));
		    JsonNode results = responseObject.path("queries").path(0).path("results");
            // The LinkedHashSet drops duplicates and keeps order: results tagged [a,b] and then
            // [b,c] give [a,b,c].
            Set<String> domainNames = new LinkedHashSet<>();
		    for (JsonNode result : results) {
		        JsonNode domains = result.path("tags").path("domain");
		        for (JsonNode domain : domains) {
					domainNames.add(domain.asText());
		        }
		    }
		    return new ArrayList<>(domainNames);
		} catch (IOException e) {
			throw new UnableToParseDomainsResponseException(e);
		}
	}

	public static class UnableToParseDomainsResponseException extends Exception {
		private static final long serialVersionUID = 1L;

		public UnableToParseDomainsResponseException(Exception cause) {
			super("Unable to parse list of domains", cause);
		}
	}
}
