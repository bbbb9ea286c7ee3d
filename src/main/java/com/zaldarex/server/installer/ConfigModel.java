/*
 * Abstract base for a type-specific set of configuration attributes: subclasses fire property
 * changes through the shared support, callers subscribe per property name, and getConfigMap yields
 * the attributes as string pairs.
 */
package com.zaldarex.server.installer;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Map;

import javax.swing.event.SwingPropertyChangeSupport;

/**
 * Represents a model of type specific {@link Authenticator} configuration attributes.
 */
public abstract class ConfigModel
{
    protected final PropertyChangeSupport changeSupport = new SwingPropertyChangeSupport(this);

    public void addListener(String property, PropertyChangeListener listener)
    {
        changeSupport.addPropertyChangeListener(property, listener);
    }

    public abstract Map<String, String> getConfigMap();

}
