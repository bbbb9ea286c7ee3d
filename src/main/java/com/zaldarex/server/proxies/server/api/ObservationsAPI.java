/*
 * Serves observation endpoints for proxies under /agents/{id}/: reading observed resources,
 * reading per-period statistics, and setting observation and log levels. Each endpoint first
 * rejects ids that the agent read service knows, then ids the proxy service cannot find, so only
 * configured proxies get through. The two reads also compare the proxy's subscription level with
 * what they need before fetching from the observation service. The nested body classes reshape the
 * returned matrices into column-aligned rows and period-aligned lists for JSON.
 */
package com.zaldarex.server.proxies.server.api;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.zaldarex.server.container.server.rest.NotFoundException;
import com.zaldarex.server.proxies.ConfiguredProxy;
import com.zaldarex.server.proxies.ProxyService;
import com.zaldarex.server.proxies.server.observation.AgentPageProxyObservationService;
import com.zaldarex.server.proxies.shared.datamodel.ObservationResourcePropertyName;
import com.zaldarex.server.proxies.shared.datamodel.ProxyId;
import com.zaldarex.server.proxies.shared.datamodel.ProxyObservationStatisticsMatrix;
import com.zaldarex.server.proxies.shared.datamodel.ProxyObservedResourcesMatrix;
import com.zaldarex.server.proxies.shared.datamodel.WireProxy;
import com.zaldarex.server.vie.server.agent.alt.AgentReadService;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.media.Schema;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PatchMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.ResponseStatus;

@Controller
@RequestMapping(value = "/agents/", produces = MediaType.APPLICATION_JSON_VALUE)
@Tag(name = "infrastructure")
public class ObservationsAPI
{

	private final AgentPageProxyObservationService service;
	private final ProxyService                     proxyService;
	private final AgentReadService           agentService;

	@Autowired
	public ObservationsAPI(AgentPageProxyObservationService service, ProxyService proxyService,
						   AgentReadService agentService)
	{
		this.service = service;
		this.proxyService = proxyService;
		this.agentService = agentService;
	}



	@GetMapping(value = "/{id}/observations/")
	@Operation(summary = "Retrieve observed resources", description = "Return the resources that have been observed " +
			"by this agent in the last capture window, the agent needs to be in the correct monitoring state.")
	@ResponseBody
	public ObservedResourceList getObservations(@PathVariable("id") String id)
	{
		// The agent check runs before the proxy lookup, so an id known as an agent gets
		// CapabilityNotSupportedException even if a proxy with that id also exists.
		if (agentService.readAgent(id) != null)
		{
			// The requested agent is real, cannot see observations on a real thing.
			throw new CapabilityNotSupportedException();
		}
		if (proxyService.getProxy(id)==null)
		{
			throw new NotFoundException("Cannot find an agent with id {0}", id);
		}
		var proxyId = new ProxyId(id);
		int observationLevel = service.getSubscriptionLevel(proxyId);
		// Resource observations need subscription level 2.
		if (observationLevel < WireProxy.OBSERVATION_LEVEL_RESOURCES)
		{
			// This exception carries status 204, so a proxy whose level is too low gets an empty
			// response with a reason instead of data.
			throw new BelowRequiredObservationLevelException();
		}

		ProxyObservedResourcesMatrix resources = service.getResources(proxyId);
		return new ObservedResourceList(resources);
	}


	/**
	 * Serialises as cols plus data, where each inner data list holds one resource's values in the
	 * same order as cols.
	 */
	public static class ObservedResourceList
	{
		@JsonProperty(value = "cols")
		public final List<String> cols = new ArrayList<>();

		@JsonProperty(value = "data")
		public final List<List<Object>> data = new ArrayList<>();


		public ObservedResourceList(ProxyObservedResourcesMatrix resources)
		{
			reorderColsAndData(resources);
		}


		/**
		 * Re-order the cols so that lastSeen and count appear at the start, so that these two are always in the same
		 * positions in the array. This makes it simpler for the column display to know how to sort and format the
		 * data correctly when it's passed back.
		 * @param resources The original ordering from the server, the order is no important it's obtained using
		 *                  map iteration so can be seemingly random order.
		 */
		private void reorderColsAndData(ProxyObservedResourcesMatrix resources)
		{
			// sorted holds the fields in display order. It and cols always receive the same
			// insertIndex, so sorted.get(i) is the field whose name is cols.get(i). The order of
			// sorted also drives the order of values in every data row.
			List<ObservationResourcePropertyName> sorted = new ArrayList<>();
			resources.fieldOrder.forEach(
					field ->
					{
						// Either arrival order ends with lastSeen at 0 and count at 1. For
						// fieldOrder [a, count, lastSeen], count goes to 0, giving [count, a],
						// then lastSeen goes to 0, giving [lastSeen, count, a]. For [lastSeen, a,
						// count], count finds lastSeen first and goes to 1, giving [lastSeen,
						// count, a].
						int insertIndex;
						if ("http://jazz.net/ns/qm/rtcp/intercept#lastSeen".equals(field.key))
						{
							// lastSeen goes to position 0.
							insertIndex = 0;
						}
						else if ("http://jazz.net/ns/qm/rtcp/intercept#count".equals(field.key))
						{
							// If lastSeen is at start then count goes at position 1.
							if ( sorted.size() > 0 &&
								 sorted.get(0).key.equals("http://jazz.net/ns/qm/rtcp/intercept#lastSeen") )
							{
								insertIndex = 1;
							}
							else
							{
								// Otherwise count goes at the start.
								insertIndex = 0;
							}
						}
						else
						{
							// Anything else just goes at the end.
							insertIndex = sorted.size();
						}
						// Insert at the computed position.
						sorted.add(insertIndex,field);
						cols.add(insertIndex,field.name);
					}
			);

			// Each element of resources.matrix is one resource, mapping field keys to string
			// values; one output row is built per resource.
			for (Map<String,String> data:resources.matrix)
			{
				List<Object> resourceData = new ArrayList<>();
				sorted.forEach( field ->
								 {
									 // A key missing from this resource gives null, which is added
									 // as is, so every row has exactly one entry per column.
									 String value = data.get(field.key);
									 if ("http://jazz.net/ns/qm/rtcp/intercept#lastSeen".equals(field.key) && value!=null)
									 {
										 // lastSeen holds epoch milliseconds and becomes an
										 // ISO-8601 UTC string; for example, 1000 becomes
										 // 1970-01-01T00:00:01Z. A non-numeric value makes
										 // Long.valueOf throw NumberFormatException.
										 resourceData.add(Instant.ofEpochMilli((Long.valueOf(value))).toString());
									 }
									 else if ("http://jazz.net/ns/qm/rtcp/intercept#count".equals(field.key) && value!=null)
									 {
										 // count becomes an Integer so it serialises as a JSON
										 // number; a non-numeric or out-of-int-range value throws
										 // NumberFormatException.
										 resourceData.add(Integer.valueOf(value));
									 }
									 else
									 {
										 resourceData.add(value);
									 }
								 }
				);
				this.data.add(resourceData);
			}
		}
	}

	@GetMapping(value = "/{id}/stats/")
	@Operation(summary = "Retrieve statistics", description = "Return the statistics of processed messages by this " +
			"agent in the last capture window, the agent needs to be in the correct monitoring state.")
	public ResponseEntity<?> getStats(@PathVariable("id") String id)
	{
		if (agentService.readAgent(id) != null)
		{
			// The requested agent is real, cannot see observations on a real thing.
			throw new CapabilityNotSupportedException();
		}
		if (proxyService.getProxy(id)==null)
		{
			throw new NotFoundException("Cannot find an agent with id {0}", id);
		}
		var proxyId = new ProxyId(id);
		// The check uses <, so a proxy at the resources level (2) also passes this statistics
		// check (1).
		int observationLevel = service.getSubscriptionLevel(proxyId);
		// Statistics need subscription level 1.
		if (observationLevel < WireProxy.OBSERVATION_LEVEL_STATISTICS)
		{
			throw new BelowRequiredObservationLevelException();
		}

		ProxyObservationStatisticsMatrix stats = service.getStatistics(proxyId);

		return ResponseEntity.ok(new Stats(stats));
	}

	/**
	 * Serialises a statistics matrix as a period start time, a period length taken from the matrix
	 * class constant, and three lists indexed by period.
	 */
	public static class Stats 
	{
		@JsonProperty(value = "periodStart")
		public String currentBlockStartTime;

		@JsonProperty(value = "periodLength")
		public long periodLength = ProxyObservationStatisticsMatrix.PERIOD_LENGTH;

		@JsonProperty(value = "periodCount")
		public int periodCount;

		@JsonProperty(value = "activePeriods")
		public int numberOfActivePeriods;

		@JsonProperty(value = "observedRequests")
		public List<Integer> requests = new ArrayList<>();

		@JsonProperty(value = "recorded")
		public List<Integer> recorded = new ArrayList<>();

		@JsonProperty(value = "routed")
		public List<Integer> routed = new ArrayList<>();

		private static final String REQUEST  = "http://jazz.net/ns/qm/rtcp/intercept#requests";
		private static final String ROUTED   = "http://jazz.net/ns/qm/rtcp/intercept#routed";
		private static final String RECORDED = "http://jazz.net/ns/qm/rtcp/intercept#recorded";

		public Stats(ProxyObservationStatisticsMatrix stats )
		{
			// currentBlockStartTime holds epoch milliseconds, rendered as an ISO-8601 UTC string,
			// such as 1970-01-01T00:00:00Z for 0.
			currentBlockStartTime = Instant.ofEpochMilli(stats.currentBlockStartTime).toString();
			numberOfActivePeriods = stats.getNumberOfActivePeriods();

			// Each entry of stats.matrix adds one value to each of the three lists. Index i in
			// requests, recorded and routed therefore refers to the same period, and periodCount
			// ends equal to the number of entries.
			stats.matrix.forEach(
					stat ->
					{
						requests.add(stat.get(REQUEST));
						recorded.add(stat.get(RECORDED));
						routed.add(stat.get(ROUTED));
						periodCount++;
					}
			);
		}

	}

	@PatchMapping(value = "/{id}/", consumes = MediaType.APPLICATION_JSON_VALUE)
	@Operation(summary = "Set agent log/monitoring levels", description = "Set the logging and monitoring levels so " +
			"that statistics or observed resource data will be captured and made available in the 'stats' and " +
			"'resources' APIs.")
	@ResponseStatus(HttpStatus.NO_CONTENT)
	public void setObservationLevel(@PathVariable("id") String id, @RequestBody AgentObservationAndLogLevelUpdate update)
	{
		if (agentService.readAgent(id) != null)
		{
			// The requested agent is real, cannot see observations on a real thing, well you could,
			// but nothing is typically up there.
			throw new CapabilityNotSupportedException();
		}
		ConfiguredProxy proxy = proxyService.getProxy(id);
		if (proxy==null)
		{
			throw new NotFoundException("Cannot find an agent with id {0}", id);
		}
		try
		{
			// Both fields are optional: a field left out of the body is null and leaves that level
			// unchanged. An empty body therefore changes nothing and still returns 204.
			if (update.newObservationLevel!=null)
			{
				// The observation level is applied before the log level, so if setting the log
				// level fails, the new observation level stays in place.
				service.setSubscriptionLevel(new ProxyId(id), update.newObservationLevel.getLevel());
			}
			if (update.newLogLevel!=null)
			{
				proxy.setLogLevel(update.newLogLevel.getLevel());
			}
		}
		catch (RuntimeException e)
		{
			// Unchecked failures from either setter keep their own type and status.
			throw e;
		}
		catch (Exception e)
		{
			// Checked failures from either setter are passed on with their cause.
			throw new IllegalStateException("Cannot set levels for agent " + id, e);
		}
	}

	@Schema(
			description = "Required body for log level updates"
	)
	public static class AgentObservationAndLogLevelUpdate
	{
		@JsonProperty(value = "observationLevel")
		@Schema(
				allowableValues = "none,stats,resources",
				example = "stats"
		)
		public InterceptResponseBody.ObservationLevel newObservationLevel;

		@JsonProperty(value = "logLevel")
		@Schema(
				allowableValues = "debug,info,warn,error",
				example = "debug"
		)
		public InterceptResponseBody.LogLevel newLogLevel;
	}


	@ResponseStatus(code = HttpStatus.NO_CONTENT, reason = "Below Required Observation Level")
	public static class BelowRequiredObservationLevelException extends RuntimeException
	{
	}

	/**
	 * Answered as 404 with this reason, for ids that belong to an agent known to the agent read
	 * service.
	 */
	@ResponseStatus(code = HttpStatus.NOT_FOUND, reason = "Capability Not Supported")
	public static class CapabilityNotSupportedException extends RuntimeException
	{
	}

}
