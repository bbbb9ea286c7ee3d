/*
 * Builds KairosDB JSON query strings for stub event metrics and streams the database's response
 * into a Writer the caller supplies. Named queries go through getQueryByNameForDomain, which picks
 * the sampling and the time range and hands them to buildQuery. performQuery copies the client's
 * Reader into the Writer and then closes that Writer. getDomains instead gives performQuery a
 * buffering StringWriter whose close parses the response into a domain list and writes it out as
 * JSON. Checked errors raised inside that close travel out in an unchecked wrapper and are turned
 * back into FailedToQueryDataException.
 */
package com.ibm.zaldarex.metric.server.metric.query;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.ibm.greenhat.metric.server.kairosdb.KairosDBClient;
import com.ibm.zaldarex.metric.server.metric.query.internal.DomainQueryResultParser;
import com.ibm.zaldarex.metric.server.metric.query.internal.DomainQueryResultParser.UnableToParseDomainsResponseException;
import com.ibm.zaldarex.metric.server.util.Json;

import java.io.IOException;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.List;
import java.util.Map;

public class MetricQueryService {

	private final KairosDBClient client;

	public MetricQueryService(final KairosDBClient client) {
		this.client = client;
	}

	/**
	 * Asks for every evt_in data point from time zero, with no tag filter and no aggregators;
	 * DomainQueryResultParser then reads the domain tags from the results.
	 */
	public String getQueryForAllDomains() {
		String postAllDomainsQuery = "{" +
			   		   "   \"start_absolute\": 0," + 
			   		   "   \"metrics\": [" + 
			   		   "       {" + 
			   		   "          \"name\": \"rtvs.stub.evt_in\"" + 
			   		   "       }" + 
			           "   ]" + 
			   		   "}";
		return postAllDomainsQuery;
	}
	
	public void getDomains(Writer writer) throws FailedToQueryDataException {

		String query = getQueryForAllDomains();

		// Buffers the raw query response and converts it to the list of domains once closed
		Writer intermediateWriter = new StringWriter() {

			// Parsing waits for close because performQuery closes this writer only after the whole
			// response has been copied. The parse exception cannot pass through close, and
			// IOException from the outer writer is wrapped too, so both become
			// WrappedCheckedException.
			@Override
			public void close() throws IOException {
				super.close();
				String queryResponse = toString();
				
				try {
					extractDomains( queryResponse, writer );
				} catch (UnableToParseDomainsResponseException | IOException e) {
					throw new WrappedCheckedException(e);
				}
			}

		};
		
		// The wrapper gets out of performQuery uncaught, because that method catches only the
		// client and IO exceptions. Unwrapping it here gives callers the original cause.
		try {
			performQuery(query, intermediateWriter);
		} catch (WrappedCheckedException e) {
			throw new FailedToQueryDataException(e.getCause());
		}
	}

	private void extractDomains(String in, Writer out)
			throws UnableToParseDomainsResponseException, IOException {
		
			List<String> domains;
			domains = DomainQueryResultParser.parse(in);
			// Serialises the domains as a JSON array, for example ["a","b"], onto the caller's
			// writer.
			ObjectMapper mapper = new ObjectMapper();
			mapper.writeValue(out, domains);
		
	}

	public String getQueryByName(String queryName) {
		return getQueryByNameForDomain(queryName, null);
	}
	
	/**
	 * A non-null params map supplies the optional domain filter, which is JSON-quoted before being
	 * spliced into the query text. A subpath other than /range, /1-week or /1-year throws
	 * IllegalArgumentException.
	 */
	public String getQueryByNameForDomain(String queryName, Map<String, String[]> params) {

		String query;
		
		String domainNameJsonString = null;
		
		// Only the first value of a repeated parameter is used.
		if ( params != null && getFirst(params.get("domain")) != null ) {
			domainNameJsonString = Json.quote(getFirst(params.get("domain")));
		}
		
		switch (queryName) {

		case "/range":
			String unit = null;
			long start = 0;
			long end = 0;
			// When params is present, /range needs a unit, while start and end default to 0. For
			// unit=hours, start=100 and end=200 the result is sampling 1 "hours", start_absolute
			// 100 and end_absolute 200. Long.parseLong throws NumberFormatException on non-numeric
			// input.
			if (params != null) {
				if (getFirst(params.get("unit")) == null)
					throw new IllegalArgumentException("Invalid unit: " + getFirst(params.get("unit")));
				else {
					unit = quoteUnit(getFirst(params.get("unit")));
				}
				if ( getFirst(params.get("start")) != null ) {
					start = Long.parseLong(getFirst(params.get("start")));
				}
				if ( getFirst(params.get("end")) != null ) {
					end = Long.parseLong(getFirst(params.get("end")));
				}
			}
			query = buildQuery(1, unit, null, null, start, end, domainNameJsonString);
			break;
		case "/1-week":
			// Hourly sums over a start_relative window of one week. The values are already
			// JSON-quoted because buildQuery splices them in verbatim.
			query = buildQuery(1, "\"hours\"", "\"1\"", "\"weeks\"", 0, 0, domainNameJsonString);
			break;
		case "/1-year":
			query = buildQuery(1, "\"days\"", "\"1\"", "\"years\"", 0, 0, domainNameJsonString);
			break;
		default:
			throw new IllegalArgumentException("Unrecognised subpath");
		}
		return query;
	}

	/**
	 * Takes a unit with or without surrounding double quotes: both hours and "hours" reduce to
	 * hours before Json.quote, so a pre-quoted value is not quoted twice. A lone double quote is
	 * shorter than 2 characters and is passed on unstripped.
	 */
	private static String quoteUnit(String unit) {
		String value = unit;
		if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
			value = value.substring(1, value.length() - 1);
		}
		return Json.quote(value);
	}

	/**
	 * Null and empty arrays both yield null, so a missing parameter and an empty one are treated
	 * alike.
	 */
	private String getFirst(String[] array) {
		if (array == null || array.length == 0)
			return null;
		else
			return array[0];
	}

	/**
	 * Assembles one query with three metrics that share the same sampling. evt_in and evt_match
	 * come from buildQueryForMetric; evt_passthrough is built inline, always filtered to type
	 * delay or error and optionally by domain. Each metric gets a sum aggregator and a gaps
	 * aggregator. A non-null startRelativeValue selects start_relative; otherwise start and end
	 * become start_absolute and end_absolute.
	 */
	private String buildQuery(int samplingValue, String samplingUnit, String startRelativeValue,
			String startRelativeUnit, long start, long end, String domainNameJsonString) {

		// Build up query for each metric
		String evtInMetricQuery = buildQueryForMetric("\"rtvs.stub.evt_in\"",
				samplingValue, samplingUnit, domainNameJsonString);
		String evtMatchMetricQuery = buildQueryForMetric("\"rtvs.stub.evt_match\"",
				samplingValue, samplingUnit, domainNameJsonString);

		String query = "{" + "      \"metrics\" : [" 
				+ evtInMetricQuery + ","
				+ evtMatchMetricQuery + ",";

		query += "      {" // opening of new metric obj
				+ "         \"name\" : " + "\"rtvs.stub.evt_passthrough\"" + ","
				+ "         \"tags\": {";
		
		// The trailing comma is required because the type filter always follows inside the same
		// tags object.
		if (domainNameJsonString != null) {
			query += "            \"domain\" : [" + domainNameJsonString + "],";
		}
		
		query += 
		         "             \"type\": [" 
		        + "               \"delay\"," 
		        + "               \"error\"" 
		        + "             ]";

		query += "         }," + // close this metric obj
				"         \"aggregators\" : [ {" + "            \"name\" : \"sum\"," + "            \"align_start_time\" : true," + "            \"start_time\" : 0," + "            \"sampling\" : {" + "               \"value\" : "
				+ samplingValue + "," + "               \"unit\" : " + samplingUnit
				+ "            }" + "         }, {" + "            \"name\" : \"gaps\"," + "            \"align_start_time\" : true," + "            \"start_time\" : 0," + "            \"sampling\" : {" + "               \"value\" : "
				+ samplingValue + "," + "               \"unit\" : " + samplingUnit
				+ "            }" + "         } ]" + "      }" + "      ]," + "      \"cache_time\" : 0,";
		if (startRelativeValue != null) {
			query += "      \"start_relative\" : {" + "         \"value\" : "
					+ startRelativeValue + "," + "         \"unit\" : "
					+ startRelativeUnit + "" + "      }" + "}";
		} else {
			query += "      \"start_absolute\" : " + start + ", "
					+ "        \"end_absolute\" : " + end + "" + "      }";
		}
		return query;
	}

	private String buildQueryForMetric(String metricNameJsonString, int samplingValue, String samplingUnit, String domainNameJsonString) {
		String query = "      {" // opening of new metric obj
				+ "         \"name\" : " + metricNameJsonString + ",";

		// Without a domain the tags object is left out, so the metric spans all domains.
		if (domainNameJsonString != null) {
			query += "         \"tags\" : {" + "            \"domain\" : [" + domainNameJsonString + "]" + "         },";
		}

		query += 
				"         \"aggregators\" : [ {" 
						+ "            \"name\" : \"sum\"," + "            \"align_start_time\" : true," 
						+ "            \"start_time\" : 0," + "            \"sampling\" : {" 
						+ "               \"value\" : " + samplingValue + "," 
						+ "               \"unit\" : " + samplingUnit + "" 
						+ "            }" + "         }, {" 
						+ "            \"name\" : \"gaps\"," + "            \"align_start_time\" : true," 
						+ "            \"start_time\" : 0," + "            \"sampling\" : {"
						+ "               \"value\" : " + samplingValue + "," 
						+ "               \"unit\" : " + samplingUnit + "" 
						+ "            }" + "         } ]" 
						+ "      }" ;
		
		return query;
	}

	public void getResultsForQueryName(String queryName, Writer writer)
			throws IOException, FailedToQueryDataException {
		String query = getQueryByName(queryName);
		performQuery(query, writer);
	}

	public void getResultsForQueryNameAndDomain(String queryName, Map<String, String[]> params, Writer writer)
			throws IOException, FailedToQueryDataException {
		String query = getQueryByNameForDomain(queryName, params);
		performQuery(query, writer);
	}
	
	/**
	 * Copies the response in chunks of 1 MiB, then closes the writer, which for getDomains
	 * triggers the parse. The first pass writes an empty string because read starts at 0, and the
	 * loop ends when read returns -1. Try-with-resources closes the client's Reader on failure as
	 * well.
	 */
	protected void performQuery(String query, Writer writer)
			throws FailedToQueryDataException {

		try (Reader responseData = client.queryMetrics(query)) {
			char buffer[] = new char[1048576];
			int read = 0;

			while (read != -1) {
				writer.write(new String(buffer, 0, read));
				read = responseData.read(buffer);
			}
			writer.close();
		} catch (KairosDBClient.UnexpectedKairosDBResponseCodeException | IOException e) {
			throw new FailedToQueryDataException(e);
		}
	}

	/**
	 * A non-static inner class, so each instance is created through a MetricQueryService instance.
	 */
	public class FailedToQueryDataException extends Exception {

		private static final long serialVersionUID = 1L;

		public FailedToQueryDataException(Throwable cause) {
			super("Could not retrieve usage metrics data", cause);
		}

	}

	private static class WrappedCheckedException extends RuntimeException {

		private static final long serialVersionUID = 1L;

		public WrappedCheckedException(Exception cause) {
			super(cause);
		}

	}

}
