/*
 * Checks ResponseTime.isValid: a range needs its minimum not above its maximum, a fixed delay
 * ignores the maximum, and a negative time is refused.
 */
package com.zaldarex.server.vie.client;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zaldarex.server.vie.client.datamodel.ResponseDistributionName;
import com.zaldarex.server.vie.client.datamodel.ResponseTime;

import org.junit.jupiter.api.Test;

/**
 * Which response times the start stub and change response time dialogs accept.
 */
class ResponseTimeTest {

    @Test
    void aRangeNeedsItsMinimumNotAboveItsMaximum() {
        assertTrue(new ResponseTime(ResponseDistributionName.UNIFORM, 10, 20).isValid());
        assertFalse(new ResponseTime(ResponseDistributionName.GAUSSIAN, 30, 20).isValid());
    }

    @Test
    void aFixedDelayIgnoresTheMaximum() {
        // A fixed delay of 30 with maximum 0 passes, where a range of 30 to 0 would not.
        assertTrue(new ResponseTime(ResponseDistributionName.FIXED, 30, 0).isValid());
    }

    @Test
    void negativeTimesAreRefused() {
        assertFalse(new ResponseTime(ResponseDistributionName.FIXED, -1, 0).isValid());
    }
}
