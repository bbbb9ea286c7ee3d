/*
 * The distribution kinds a WireResponseTime can name, IsSerializable for GWT RPC.
 */
package com.zaldarex.server.vie.shared.datamodel;

import com.google.gwt.user.client.rpc.IsSerializable;

public enum WireResponseDistribution implements IsSerializable {

	FIXED, UNIFORM, GAUSSIAN
}
