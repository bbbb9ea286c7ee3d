/*
 * Exposes a networking rule's activity log as a GET endpoint returning JSON. It mirrors the agent
 * endpoint, except that the rule ID from the path becomes the single activity ID to match rather
 * than a source ID. The optional start, end, level, offset and limit parameters pass straight to
 * the shared reading logic, which fills in a missing start, offset or limit.
 */
package com.zaldarex.server.container.server.logging.api;

import com.zaldarex.server.container.server.logging.ActivityLogService;

import io.swagger.v3.oas.annotations.Operation;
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
@Tag(name = "network")
public class RuleLogReadAPI extends ActivityLogReadAPI {

    public RuleLogReadAPI(ActivityLogService logService) {
        super(logService);
    }

    /**
     * Example: /rules/r7/activity/?start=1000&end=2000 reads entries for activity ID r7 created
     * after 1000 and before 2000.
     */
    @RequestMapping("/rules/{id}/activity/")
    @Operation(summary = "Retrieve activity log", description = "Returns the activity log for this networking rule.")
    @ResponseBody
    public ActivityLogResponseBody readRuleActivityLogs(@PathVariable("id") String activityId,
                                                        @RequestParam(name = "start", required = false) Long startTime,
                                                        @RequestParam(name = "end", required = false) Long endTime,
                                                        @RequestParam(name = "level", required = false) List<String> filterLevels,
                                                        @RequestParam(name = "offset", required = false) Integer offset,
                                                        @RequestParam(name = "limit", required = false) Integer limit) {
        // Source IDs are left null here, the position the agent endpoint fills; the rule is
        // matched through the activity ID list instead.
        return readActivityLogs(startTime, filterLevels, null, Collections.singletonList(activityId),
                endTime, offset, limit);
    }
}
