/*
 * An empty gwt-dispatch Result: returning it conveys nothing beyond its type.
 */
package com.zaldarex.server.vie.shared.action;

import net.customware.gwt.dispatch.shared.Result;

public class ResetStubResult implements Result {

}
