package com.zaldarex.server.proxies.shared.datamodel;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The resources a proxy has observed, one map of property key to value per resource, and the
 * order of the properties.
 */
public class ProxyObservedResourcesMatrix implements IsSerializable {

    public Set<Map<String, String>> matrix = new HashSet<Map<String, String>>();

    public List<ObservationResourcePropertyName> fieldOrder = new ArrayList<ObservationResourcePropertyName>();

    public void setFieldOrder(final List<ObservationResourcePropertyName> fieldOrder) {
        this.fieldOrder = fieldOrder;
    }
}
