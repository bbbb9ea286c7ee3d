package com.zaldarex.server.container.server.logging.api;

import com.zaldarex.server.container.server.logging.ActivityLogService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.Collections;
import java.util.List;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * Serves the activity log entries recorded against a networking rule.
 */
@Controller
@RequestMapping(method = RequestMethod.GET, produces = "application/json")
@Api(tags = "network")
public class RuleLogReadAPI extends ActivityLogReadAPI
{

    public RuleLogReadAPI(ActivityLogService logService)
    {
        super(logService);
    }

    /**
     * Returns activity log entries for the given rule.
     *
     * @param activityId Return log messages associated with this activity
     * @param startTime  Only include entries created after the given time
     * @param endTime    Only include entries created before the given time
     * @param offset     The index of the first entry to return for paging
     * @param limit      The max number of entries to return
     */
    @RequestMapping("/rules/{id}/activity/")
    @ApiOperation(value = "Retrieve activity log", notes = "Returns the activity log for this networking rule.")
    public @ResponseBody
    ActivityLogResponseBody readRuleActivityLogs(@PathVariable("id") String activityId,
                                                 @RequestParam(name = "start", required = false) Long startTime,
                                                 @RequestParam(name = "end", required = false) Long endTime,
                                                 @RequestParam(name = "level", required = false)
                                                         List<String> filterLevels,
                                                 @RequestParam(name = "offset", required = false) Integer offset,
                                                 @RequestParam(name = "limit", required = false) Integer limit)
    {
        // Unlike the agent endpoint, the path id fills the activity-id filter and the source
        // filter is null. Omitted request parameters are passed on as null.
        return readActivityLogs(startTime, filterLevels, null, Collections.singletonList(activityId), endTime, offset, limit);
    }
}
