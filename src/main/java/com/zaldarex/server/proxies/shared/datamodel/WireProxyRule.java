/*
 * Serializable record of one rule, holding its condition text, activity list, placement by domain
 * and environment, proxy type and origin. It is read through getters and changed through setters,
 * except for the type, which only the constructor sets. equals is not overridden, so two rules
 * with identical fields are still distinct under comparison.
 */
package com.zaldarex.server.proxies.shared.datamodel;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.util.List;

// A routing rule of a proxy, together with the user and host it originated from.
@SuppressWarnings("serial")
public class WireProxyRule implements IsSerializable {

    private String id;

    /**
     * The full condition text, kept separately from simplifiedCondition; neither one is derived
     * from the other here.
     */
    private String condition;

    private String simplifiedCondition;

    /**
     * Filled from the constructor's destination argument, and the same list is stored and returned
     * without copying.
     */
    private List<String> activity;

    private String domain;

    private String environment;

    /**
     * Has no setter, so after construction it cannot change.
     */
    private WireProxy.WireProxyType type;

    private String originUser;

    private String originHost;

    /**
     * Leaves every field null.
     */
    WireProxyRule() {
        // For serialization
    }

    public WireProxyRule(final String id, final String condition, final String simplifiedCondition,
            final List<String> destination, final String domain,
            final String environment, final WireProxy.WireProxyType type,
            final String originUser, final String originHost) {
        super();
        this.id = id;
        this.condition = condition;
        this.simplifiedCondition = simplifiedCondition;
        // The parameter named destination becomes the activity list.
        this.activity = destination;
        this.domain = domain;
        this.environment = environment;
        this.type = type;
        this.originUser = originUser;
        this.originHost = originHost;
    }

    public String getId() {
        return this.id;
    }

    public String getCondition() {
        return this.condition;
    }

    public String getSimplifiedCondition() {
        return this.simplifiedCondition;
    }

    public List<String> getActivity() {
        return this.activity;
    }

    public String getDomain() {
        return this.domain;
    }

    public String getEnvironment() {
        return this.environment;
    }

    public WireProxy.WireProxyType getType() {
        return this.type;
    }

    public String getOriginUser() {
        return this.originUser;
    }

    public String getOriginHost() {
        return this.originHost;
    }

    public void setId(final String id) {
        this.id = id;
    }

    public void setCondition(final String condition) {
        this.condition = condition;
    }

    public void setSimplifiedCondition(final String simplifiedCondition) {
        this.simplifiedCondition = simplifiedCondition;
    }

    public void setActivity(final List<String> activity) {
        this.activity = activity;
    }

    public void setDomain(final String domain) {
        this.domain = domain;
    }

    public void setEnvironment(final String environment) {
        this.environment = environment;
    }

    public void setOriginUser(final String originUser) {
        this.originUser = originUser;
    }

    public void setOriginHost(final String originHost) {
        this.originHost = originHost;
    }

}
