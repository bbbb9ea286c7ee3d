/*
 * Abstract Swing panel bound to one TypeModel, which it keeps and exposes to callers.
 */
package com.zaldarex.server.installer;

import javax.swing.JPanel;

public abstract class TypePanel<U extends ConfigModel, T extends TypeModel<U>> extends JPanel
{
    protected final T model;

    protected TypePanel(T model)
    {
        this.model = model;
    }

    public T getModel()
    {
        return model;
    }

}
