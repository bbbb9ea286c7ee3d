/*
 * Three logging levels, IsSerializable so GWT RPC can transfer them.
 */
package com.zaldarex.server.vie.shared.datamodel;

import com.google.gwt.user.client.rpc.IsSerializable;

public enum LogLevel implements IsSerializable {
	NONE, NORMAL, DEBUG
}
