/*
 * Maps each response distribution name to its localized label from the message bundle, and returns
 * an empty string for null.
 */
package com.zaldarex.server.vie.client.widget;

import com.zaldarex.server.container.shared.utils.Function;
import com.zaldarex.server.vie.client.datamodel.ResponseDistributionName;
import com.zaldarex.server.vie.client.nls.GHMessages;

/**
 * The text shown for a response time distribution in the delay type list.
 */
public class ResponseDistributionNameRenderer implements Function<ResponseDistributionName, String> {

    /**
     * Bundle supplying every label.
     */
    private final GHMessages messages;

    public ResponseDistributionNameRenderer(GHMessages messages) {
        this.messages = messages;
    }

    @Override
    public String apply(ResponseDistributionName name) {
        // Null returns an empty label here, because a switch on a null enum would throw a
        // NullPointerException.
        if (name == null) {
            return "";
        }
        switch (name) {
        case AS_PUBLISHED:
            return messages.responseDistributionName_asPublished();
        case NO_DELAY:
            return messages.responseDistributionName_noDelay();
        case FIXED:
            return messages.responseDistributionName_fixed();
        case UNIFORM:
            return messages.responseDistributionName_uniform();
        // Every value not listed above gets the gaussian label.
        default:
            return messages.responseDistributionName_gaussian();
        }
    }
}
