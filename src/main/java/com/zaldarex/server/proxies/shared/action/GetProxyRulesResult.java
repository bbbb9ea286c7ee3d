/*
 * Reply that carries the rules, the activity field names, the label for the condition field and a
 * flag for whether domains and environments apply. The flag starts true and the label starts as
 * "Condition". No constructor touches either one, so they change only through their setters.
 */
package com.zaldarex.server.proxies.shared.action;

import com.zaldarex.server.proxies.shared.datamodel.WireProxyRule;

import java.util.List;

import net.customware.gwt.dispatch.shared.Result;

@SuppressWarnings("serial")
public class GetProxyRulesResult implements Result {

    private boolean hasDomainsAndEnvironments = true;

    private String conditionFieldName = "Condition";

    private List<String> activityFieldNames;

    private List<WireProxyRule> rules;

    public GetProxyRulesResult() {
        // For serialization
    }

    /**
     * Stores both lists by reference, so either may be null. The flag and the label keep their
     * defaults.
     */
    public GetProxyRulesResult(final List<String> activityFieldNames, final List<WireProxyRule> wireProxyRules) {
        this.activityFieldNames = activityFieldNames;

        this.rules = wireProxyRules;
    }

    public String getConditionFieldName() {
        return conditionFieldName;
    }

    public void setConditionFieldName(String _conditionFieldName) {
        conditionFieldName = _conditionFieldName;
    }

    public List<String> getActivityFieldNames() {
        return activityFieldNames;
    }

    public void setActivityFieldNames(List<String> _activityFieldNames) {
        activityFieldNames = _activityFieldNames;
    }

    public List<WireProxyRule> getRules() {
        return this.rules;
    }

    public void setRules(List<WireProxyRule> _rules) {
        this.rules = _rules;
    }

    /**
     * Returns true unless setHasDomainsAndEnvironments(false) has been called.
     */
    public boolean hasDomainsAndEnvironments() {
        return hasDomainsAndEnvironments;
    }

    public void setHasDomainsAndEnvironments(boolean _hasDomainsAndEnvironments) {
        hasDomainsAndEnvironments = _hasDomainsAndEnvironments;
    }

}
