/*
 * Ties the scheduling module to the container's ModuleCode contract by naming the permission a
 * user needs to view it.
 */
package com.zaldarex.server.scheduling.shared.dispatch;

import com.zaldarex.server.container.shared.datamodel.Permission;
import com.zaldarex.server.container.shared.dispatch.ModuleCode;

public class SchedulingModuleCode implements ModuleCode {
  /**
   * The class holds no state, so callers can share this one instance.
   */
  public static final SchedulingModuleCode INSTANCE = new SchedulingModuleCode();
  
  @Override
  public Permission getViewPermission() {
    return Permission.SCHEDULING_MODULE_VIEW;
  }

}
