/*
 * Holds the complete settings for one authenticator type around a base ConfigModel and tracks
 * whether they are valid. getConfig flattens them into one ordered map, subclasses report their
 * store type and may override parseConfig, and listeners subscribed by name hear of validity
 * changes through VALID_EVENT.
 */
package com.zaldarex.server.installer;

import com.zaldarex.server.container.server.security.CredentialsStoreFactory.CSType;
import com.zaldarex.server.installer.util.ConfigUtil;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.event.SwingPropertyChangeSupport;

/**
 * Contains the complete configuration for a single type of {@link Authenticator}
 */
public abstract class TypeModel<T extends ConfigModel>
{

    public static final String VALID_EVENT = "valid";
    protected final T baseConfig;

    protected boolean valid = false;

    protected final PropertyChangeSupport changeSupport = new SwingPropertyChangeSupport(this);

    protected TypeModel(T baseConfig)
    {
        this.baseConfig = baseConfig;
    }

    /**
     * @return a flat Property type configuration map containing all Authenticator configuration.
     */
    public Map<String, String> getConfig()
    {
        // Insertion order is kept, so credentialsStore comes first; base entries with the same key
        // would replace it.
        Map<String, String> config = new LinkedHashMap<String, String>();
        ConfigUtil.addConfigElement("credentialsStore", getType().name(), config);
        config.putAll(baseConfig.getConfigMap());

        return config;
    }

    public abstract CSType getType();

    /**
     * Does nothing by default; subclasses read a flat map back in here.
     */
    public void parseConfig(Map<String, String> config)
    {
    }

    public void addListener(String name, PropertyChangeListener listener)
    {
        changeSupport.addPropertyChangeListener(name, listener);
    }

    /**
     * @return whether the configuration is currently marked as valid
     */
    public final boolean isValid()
    {
        return valid;
    }

    protected void setValid(boolean valid)
    {
        boolean old = this.valid;
        this.valid = valid;
        // The booleans are boxed, so no event fires when the value is unchanged.
        changeSupport.firePropertyChange(VALID_EVENT, old, this.valid);
    }

    public final void removeListeners(String name)
    {
        // The returned array is separate from the registry, so removing listeners while looping
        // does not disturb the iteration.
        for (PropertyChangeListener listener : changeSupport.getPropertyChangeListeners(name))
        {
            changeSupport.removePropertyChangeListener(name, listener);
        }
    }
}
