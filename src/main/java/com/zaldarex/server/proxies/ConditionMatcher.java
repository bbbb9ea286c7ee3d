/*
 * Decides whether two proxy conditions are structurally equal by recursing through AND, OR and NOT
 * children and comparing the leaf value that each condition type carries.
 */
package com.zaldarex.server.proxies;

import com.zaldarex.vie.comms.proxy.Proxy;

import java.util.logging.Logger;

import org.apache.commons.lang.StringUtils;

public class ConditionMatcher {
    private final static Logger logger = Logger.getLogger(ConditionMatcher.class.getName());


    /**
     * Returns true for the same reference or for two nulls, false when only one is null or the
     * types differ, and null for a type with no case here, so callers get a three-state result.
     * AND and OR operands are compared position by position, so A AND B does not match B AND A.
     */
    public Boolean matches(Proxy.Condition alpha, Proxy.Condition beta) {

        if (alpha == beta) {
            return true;
        }

        if (alpha == null || beta == null)
            return false;

        if (alpha.getType() != beta.getType())
            return false;

        switch (alpha.getType()) {
            case AND:
            case OR:
                return matches(alpha.getFirstCondition(), beta.getFirstCondition()) && matches(alpha.getSecondCondition(), beta.getSecondCondition());
            case NOT:
                return matches(alpha.getFirstCondition(), beta.getFirstCondition());

            case HOST:
            case SOURCE_HOST:
            case URL:
            case URL_PREFIX:
            case URL_TEMPLATE:
            case PROGRAM_NAME:
            case SERVER_NAME:
            case SYSID:
            case APPLID:
            case JOBNAME:
            case METHOD:
            case LOCATION:
            case FILTER:
            case TRANSACTION:
                // Each listed type is matched only by its string condition, so two URL_PREFIX
                // conditions with the same prefix match.
                return alpha.getStringCondition().equals(beta.getStringCondition());
            case PORT:
                return alpha.getIntCondition() == beta.getIntCondition();
            case HEADER:
                // Header conditions need both the header name and the value to agree, and
                // StringUtils.equals treats two nulls as equal.
                return StringUtils.equals(alpha.getHeaderName(), beta.getHeaderName()) && StringUtils.equals(alpha.getStringCondition(), beta.getStringCondition());
            case CONNECTION_PROPERTY:
            case CICS_TYPE:
            case NONE:

                // Breaking here falls through to the false return below.
                break;
            default:
                logger.severe("Could not check equality of conditions. No equality check present for condition type " + alpha.getType());
                return null;
        }

        // comparison is not implemented for these types
        return false;
    }


}
