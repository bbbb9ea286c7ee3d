/*
 * Ties the library module to the permission that lets users view it; callers reach it through the
 * shared INSTANCE.
 */
package com.zaldarex.server.library.shared.dispatch;

import com.zaldarex.server.container.shared.datamodel.Permission;
import com.zaldarex.server.container.shared.dispatch.ModuleCode;

public class LibraryModuleCode implements ModuleCode {
  /**
   * Stateless shared instance; viewing requires LIBRARY_VIEW.
   */
  public static final LibraryModuleCode INSTANCE = new LibraryModuleCode();

  @Override
  public Permission getViewPermission() {
    return Permission.LIBRARY_VIEW;
  }

}
