/*
 * Provides a ModuleCode whose view permission is always Permission.RTCP_VIEW, shared through the
 * INSTANCE constant.
 */
package com.zaldarex.server.proxies.shared.dispatch;

import com.zaldarex.server.container.shared.datamodel.Permission;
import com.zaldarex.server.container.shared.dispatch.ModuleCode;

public class ProxiesModuleCode implements ModuleCode {

  /**
   * The class has no instance fields, so one shared object serves every caller.
   */
  public static final ProxiesModuleCode INSTANCE = new ProxiesModuleCode();

  @Override
  public Permission getViewPermission() {
    return Permission.RTCP_VIEW;
  }
}
