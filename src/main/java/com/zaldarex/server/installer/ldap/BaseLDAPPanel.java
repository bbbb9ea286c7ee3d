/*
 * Shows an LDAP model as tabs, one per config, with a spinner holding the config count. The base
 * config is fixed at tab 0. Listeners on the model add a wrapped panel tab on CONFIG_ADDED_EVENT,
 * drop it on CONFIG_REMOVED_EVENT, and return to tab 0 on PARSE_DONE_EVENT. Spinner changes call
 * model.add or model.remove until the tab count matches, and the events those calls fire update
 * the tabs, so the model is the only place the list changes.
 */
package com.zaldarex.server.installer.ldap;

import com.zaldarex.server.installer.TypePanel;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.IdentityHashMap;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import net.miginfocom.swing.MigLayout;

public abstract class BaseLDAPPanel<U extends BaseLDAPConfigModel, T extends BaseLDAPModel<U>> extends TypePanel<U, T>
{

    /**
     * Keeps one tab's title in step with its model's title property.
     */
    private final class TitleChangeListener implements PropertyChangeListener
    {
        private final JTabbedPane tabbedPane;
        private final int tabIndex;
        private final Component tab;

        /**
         * Used for the base tab, which never moves from its position.
         */
        private TitleChangeListener(JTabbedPane tabbedPane, int tabIndex)
        {
            this.tabbedPane = tabbedPane;
            this.tabIndex = tabIndex;
            this.tab = null;
        }

        /**
         * Used for added tabs, whose position shifts when earlier tabs are removed.
         */
        private TitleChangeListener(JTabbedPane tabbedPane, Component tab)
        {
            this.tabbedPane = tabbedPane;
            this.tabIndex = -1;
            this.tab = tab;
        }

        public void propertyChange(PropertyChangeEvent evt)
        {
            // indexOfComponent returns -1 for a component no longer in the pane, and then the
            // title is left alone.
            int index = tab == null ? tabIndex : tabbedPane.indexOfComponent(tab);
            if (index >= 0)
            {
                tabbedPane.setTitleAt(index,String.valueOf(evt.getNewValue()));
            }
        }
    }

    protected BaseLDAPPanel(T model)
    {
        this(model,true);
    }

    protected BaseLDAPPanel(T model, boolean allowMultiple)
    {
        super(model);
        initialize(allowMultiple);
    }

    private void initialize(boolean allowMultiple)
    {
        setLayout(new MigLayout("", "[pref!][grow]", "[pref!][grow]"));

        JLabel lblConfigCount = new JLabel("Configuration Count");
        add(lblConfigCount, "alignx left,aligny center");
        // When allowMultiple is false, the count controls are hidden but still created, so the
        // listeners below behave the same.
        lblConfigCount.setVisible(allowMultiple);

        final JSpinner spinner = new JSpinner();
        // The minimum of 1 stands for the base tab, which the spinner never removes; there is no
        // maximum.
        spinner.setModel(new SpinnerNumberModel(new Integer(1), new Integer(1), null, new Integer(1)));
        add(spinner, "alignx left,aligny top,wrap");
        spinner.setVisible(allowMultiple);

        final JTabbedPane tabbedPane = new JTabbedPane(JTabbedPane.TOP);
        add(tabbedPane, "span 2,grow");

        tabbedPane.addTab("Base", null, getConfigPanel(model.getBaseConfig()), null);
        model.getBaseConfig().addListener(BaseLDAPConfigModel.TITLE_PROPERTY, new TitleChangeListener(tabbedPane, 0));
        // An identity map, so two config models that compare equal still map to their own tabs.
        final Map<U, Component> configTabs = new IdentityHashMap<U, Component>();

        model.addListener(BaseLDAPModel.CONFIG_ADDED_EVENT,new PropertyChangeListener()
        {
            public void propertyChange(PropertyChangeEvent evt)
            {
                // The tab count is read before addTab, so it becomes the new tab's position.
                int tabIndex = tabbedPane.getComponentCount();
                U configModel=(U) evt.getNewValue();
                Component tab = new ConfigPanelWrapper(getConfigPanel(configModel),configModel,model);
                configTabs.put(configModel, tab);
                tabbedPane.addTab("Unconfigured", null, tab, null);
                tabbedPane.setSelectedIndex(tabIndex);
                // Setting the spinner fires its change listener, but the value already equals the
                // tab count, so neither loop runs.
                spinner.setValue(tabIndex+1);
                configModel.addListener(BaseLDAPConfigModel.TITLE_PROPERTY,new TitleChangeListener(tabbedPane, tab));
            }
        });
        model.addListener(BaseLDAPModel.CONFIG_REMOVED_EVENT,new PropertyChangeListener()
        {
            public void propertyChange(PropertyChangeEvent evt)
            {
                U configModel=(U)evt.getNewValue();
                // The tab is found by its component, so it does not depend on the tab position.
                tabbedPane.remove(configTabs.remove(configModel));
                // Here too the new value matches the tab count, so the spinner listener does
                // nothing.
                spinner.setValue(tabbedPane.getComponentCount());
            }
        });
        model.addListener(BaseLDAPModel.PARSE_DONE_EVENT,new PropertyChangeListener()
        {
            public void propertyChange(PropertyChangeEvent evt)
            {
                // Each add during parsing selected its new tab, so the base tab is selected again
                // afterwards.
                tabbedPane.setSelectedIndex(0);
            }
        });

        spinner.addChangeListener(new ChangeListener()
        {
            public void stateChanged(ChangeEvent e)
            {
                Integer index = (Integer) spinner.getValue();
                // Each model.add fires CONFIG_ADDED_EVENT synchronously, and its listener adds a
                // tab, so the count grows and the loop ends; with 1 tab and a value of 3, add is
                // called twice.
                while (index > tabbedPane.getComponentCount())
                {
                    model.add();
                }
                while (index < tabbedPane.getComponentCount())
                {
                    // remove pops the newest config, and its event removes that tab; going from 3
                    // to 1 drops the two newest configs.
                    model.remove();
                }
            }
        });
    }

    protected abstract JPanel getConfigPanel(U configModel);

}
