/*
 * Exposes an agent's activity log as a GET endpoint returning JSON, reusing the shared reading
 * logic by treating the agent ID from the path as the single source ID to match. Optional query
 * parameters select the time window, levels and paging. A missing start, offset or limit falls
 * back to 0, 0 or Integer.MAX_VALUE in the shared method.
 */
package com.zaldarex.server.container.server.logging.api;

import com.zaldarex.server.container.server.logging.ActivityLogService;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.Parameter;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.util.Collections;
import java.util.List;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping(method = RequestMethod.GET, produces = "application/json")
@Tag(name = "infrastructure")
public class AgentLogReadAPI extends ActivityLogReadAPI {

    public AgentLogReadAPI(ActivityLogService logService) {
        super(logService);
    }

    /**
     * Example: GET /agents/a1/activity/?level=INFO&offset=20&limit=10 asks for up to ten INFO
     * entries for source ID a1 after skipping twenty, with totalEntries taken from the service's
     * count for the same query.
     */
    @RequestMapping("/agents/{id}/activity/")
    @Operation(summary = "Return activity log", description = "Return the activity log entries for this agent.")
    @ResponseBody
    public ActivityLogResponseBody readAgentActivityLogs(@PathVariable("id") @Parameter(description = "The ID of the agent whose log entries are required") String sourceId,
                                                         @RequestParam(name = "start", required = false) Long startTime,
                                                         @RequestParam(name = "end", required = false) Long endTime,
                                                         @RequestParam(name = "level", required = false) List<String> filterLevels,
                                                         @RequestParam(name = "offset", required = false) Integer offset,
                                                         @RequestParam(name = "limit", required = false) Integer limit) {
        // The activity ID list is left null; the agent is matched through the source ID list
        // instead.
        return readActivityLogs(startTime, filterLevels, Collections.singletonList(sourceId), null,
                endTime, offset, limit);
    }
}
