/*
 * Carries a caller's identity through access checks: the name and environment go to the base
 * class, getUsername returns the inherited username field, and dump does nothing.
 */
package com.ibm.zaldarex.server.microbroker.security;

import com.ibm.micro.internal.security.access.AccessCtrlHandle;
import com.ibm.micro.internal.security.access.Environment;
import com.ibm.micro.logging.Logger;

public class RtcpAccessCtrlHandle extends AccessCtrlHandle {
	public RtcpAccessCtrlHandle(String uname, Environment env) {
		super(uname, env);
	}

	public void dump(String request, Logger logger) {
		//Do nothing
	}

	public String getUsername(){
		return username;
	}

}
