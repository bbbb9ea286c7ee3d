/*
 * An empty gwt-dispatch Result with no fields, so only its arrival means anything.
 */
package com.zaldarex.server.vie.shared.action;

import net.customware.gwt.dispatch.shared.Result;

public class StopStubResult implements Result {

}
