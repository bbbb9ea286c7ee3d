/*
 * JAXB form of one observation rule, bound by field access, so the marshaller reads and writes
 * every private field directly whether or not it has an accessor. Domain, environment, intercept
 * type and level have getters, while id, domainId and href have setters only.
 */
package com.zaldarex.server.proxies.server.rest.rules;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlType;

/**
 * One observation rule: observe the proxies of an intercept type in an environment at a level. The
 * server fills in id, domainId and href.
 */
@XmlType(name = "observationRule")
@XmlAccessorType(XmlAccessType.FIELD)
public class ObservationRule {

    private String id;
    private String href;
    private String domainName;
    /**
     * A primitive, so it reads as 0 until setDomainId is called.
     */
    private int domainId;
    private String environmentName;
    private String interceptType;
    /**
     * A primitive, so it stays 0 when the XML carries no level element.
     */
    private int level;

    public String getDomainName() {
        return domainName;
    }

    public void setDomainName(final String domainName) {
        this.domainName = domainName;
    }

    public String getEnvironmentName() {
        return environmentName;
    }

    public void setEnvironmentName(final String environmentName) {
        this.environmentName = environmentName;
    }

    public String getInterceptType() {
        return interceptType;
    }

    public int getLevel() {
        return level;
    }

    public void setId(final String id) {
        this.id = id;
    }

    public void setDomainId(final int domainId) {
        this.domainId = domainId;
    }

    public void setHref(final String href) {
        this.href = href;
    }
}
