package com.zaldarex.server.container.shared.action;

/**
 * Requests licensed modules; the result type holds no data.
 */
public class GetLicensedModulesAction extends
        BaseAction<GetLicensedModulesResult> {

}
