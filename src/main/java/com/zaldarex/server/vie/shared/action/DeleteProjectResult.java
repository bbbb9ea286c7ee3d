/*
 * An empty gwt-dispatch Result with no fields, so it carries no data.
 */
package com.zaldarex.server.vie.shared.action;

import net.customware.gwt.dispatch.shared.Result;

public class DeleteProjectResult implements Result {}
