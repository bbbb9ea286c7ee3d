/*
 * Places an LDAP config panel above a Remove button that asks the owning model to drop this
 * config; the tab itself goes away through the model's removal event.
 */
package com.zaldarex.server.installer.ldap;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class ConfigPanelWrapper<U extends BaseLDAPConfigModel,T extends BaseLDAPModel<U>> extends JPanel
{
    public ConfigPanelWrapper(JPanel wrapped, final U configModel, final T model)
    {
        setLayout(new MigLayout("nocache","0[]0","0[][fill]0"));

        add(wrapped,"width 100%, wrap");

        JButton remove = new JButton("Remove");
        remove.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // remove(config) fires CONFIG_REMOVED_EVENT, and BaseLDAPPanel's listener then
                // removes the tab.
                model.remove(configModel);
            }
        });
        add(remove);
    }
}
