/*
 * Supplies the results module's fixed capability path and view permission through one shared
 * instance.
 */
package com.zaldarex.server.results.shared.dispatch;

import com.zaldarex.server.container.shared.datamodel.Permission;
import com.zaldarex.server.container.shared.dispatch.ModuleCode;

public class ResultsModuleCode implements ModuleCode {

    private static final String sep = "/";

    public static final String RESULTS_FRAGMENT = "results";

    public static final String MODULE_RESULTS = "modules" + sep + RESULTS_FRAGMENT;

    /**
     * Resolves to "modules/results/view", with the segments joined by the slash separator.
     */
    public static final String MODULE_RESULTS_VIEW = MODULE_RESULTS + sep + "view";

    public static final ResultsModuleCode INSTANCE = new ResultsModuleCode();

    /**
     * Protected, so code outside this package uses INSTANCE unless it subclasses.
     */
    protected ResultsModuleCode() {}

    @Override
    public String getCapabilityPath() {
        return MODULE_RESULTS_VIEW;
    }

    @Override
    public Permission getViewPermission() {
        return Permission.RESULTS_MODULE_VIEW;
    }
}
