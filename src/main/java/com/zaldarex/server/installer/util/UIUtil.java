package com.zaldarex.server.installer.util;

import java.awt.Component;

import javax.swing.JOptionPane;

public class UIUtil
{
    /**
     * Shows the exception's message in a modal error dialog over the given component.
     */
    public static void showErrorDialog(Component parent, String title, Exception e)
    {
        JOptionPane.showMessageDialog(parent, e.getMessage() == null ? e.toString() : e.getMessage(), title,
            JOptionPane.ERROR_MESSAGE);
    }
}
