/*
 * Active Directory panel that reuses the LDAP panel layout and supplies a ConfigPanel form for
 * each ADConfigModel it is given.
 */
package com.zaldarex.server.installer.activedirectory;

import com.zaldarex.server.installer.ldap.BaseLDAPPanel;

import javax.swing.JPanel;

public class ADPanel extends BaseLDAPPanel<ADConfigModel, ADModel>
{

    public ADPanel(ADModel model)
    {
        super(model);
    }

    @Override
    protected JPanel getConfigPanel(ADConfigModel model)
    {
        return new ConfigPanel(model);
    }

}
