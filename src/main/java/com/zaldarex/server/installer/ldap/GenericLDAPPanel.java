/*
 * Swing panel for the generic LDAP choice, giving the base panel a ConfigPanel for each server
 * config.
 */
package com.zaldarex.server.installer.ldap;

import javax.swing.JPanel;

public class GenericLDAPPanel extends BaseLDAPPanel<GenericLDAPConfigModel, GenericLDAPModel> {

    public GenericLDAPPanel(final GenericLDAPModel model) {
        super(model, false);
    }

    @Override
    protected JPanel getConfigPanel(final GenericLDAPConfigModel model) {
        return new ConfigPanel(model);
    }

}
