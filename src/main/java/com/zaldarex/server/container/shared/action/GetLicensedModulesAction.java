package com.zaldarex.server.container.shared.action;

/**
 * Requests licensed modules; the result tells the server's edition.
 */
public class GetLicensedModulesAction extends
        BaseAction<GetLicensedModulesResult> {

}
