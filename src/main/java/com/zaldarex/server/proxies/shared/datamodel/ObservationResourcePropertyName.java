package com.zaldarex.server.proxies.shared.datamodel;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * A resource property: its vocabulary key and its display name.
 */
public class ObservationResourcePropertyName implements IsSerializable {

    public String key;

    public String name;
}
