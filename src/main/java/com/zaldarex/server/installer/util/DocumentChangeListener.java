package com.zaldarex.server.installer.util;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Reports every change of a document (typing, deleting, attribute changes) through changedUpdate.
 */
public abstract class DocumentChangeListener implements DocumentListener
{
    public void insertUpdate(DocumentEvent e)
    {
        changedUpdate(e);
    }

    public void removeUpdate(DocumentEvent e)
    {
        changedUpdate(e);
    }
}
