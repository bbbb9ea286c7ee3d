package com.zaldarex.server.container.server.logging.api;

import com.zaldarex.server.container.server.logging.ActivityLogService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.util.Collections;
import java.util.List;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * Serves the activity log entries of an agent.
 */
@Controller
@RequestMapping(method = RequestMethod.GET, produces = "application/json")
@Api(tags = "infrastructure")
public class AgentLogReadAPI extends ActivityLogReadAPI
{

    /**
     * Query handling is inherited from ActivityLogReadAPI; this class only maps the agent URL onto
     * it.
     */
    public AgentLogReadAPI(ActivityLogService logService)
    {
        super(logService);
    }

    /**
     * Returns activity log entries for the given agent.
     *
     * @param sourceId  Only include entries that were sent by this agent
     * @param startTime Only include entries created after the given time
     * @param endTime   Only include entries created before the given time
     * @param offset    The index of the first entry to return for paging
     * @param limit     The max number of entries to return
     */
    @RequestMapping("/agents/{id}/activity/")
    @ApiOperation(value = "Return activity log", notes = "Return the activity log entries for this agent.")
    public @ResponseBody
    ActivityLogResponseBody readAgentActivityLogs(@PathVariable("id")
                                                  @ApiParam("The ID of the agent whose log entries are required")
                                                          String sourceId,
                                                  @RequestParam(name = "start", required = false)
                                                          Long startTime,
                                                  @RequestParam(name = "end", required = false)
                                                          Long endTime,
                                                  @RequestParam(name = "level", required = false)
                                                          List<String> filterLevels,
                                                  @RequestParam(name = "offset", required = false)
                                                          Integer offset,
                                                  @RequestParam(name = "limit", required = false)
                                                          Integer limit)
    {
        // The path id becomes a one-element source filter, and the activity filter is null.
        // Arguments go in a different order from this method's parameters: start, levels, sources,
        // activities, end, offset, limit. Omitted request parameters arrive as null and are passed
        // on unchanged.
        return readActivityLogs(startTime, filterLevels, Collections.singletonList(sourceId), null, endTime, offset, limit);
    }
}
