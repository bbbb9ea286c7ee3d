/*
 * Swing form that edits one ADConfigModel. Most text fields copy their text into the model through
 * document listeners, while the default domain is committed on focus loss. The model pushes values
 * back through its userDomain event and through a configChanged event that reloads every field.
 * Focusing a field shows its help text in the message pane at the top, and Connect calls the
 * model's connect on the event thread.
 */
package com.zaldarex.server.installer.activedirectory;

import com.zaldarex.server.installer.groupmappings.GroupRoleMappingPanel;
import com.zaldarex.server.installer.util.DocumentChangeListener;
import com.zaldarex.server.installer.util.UIUtil;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.event.DocumentEvent;

import net.miginfocom.swing.MigLayout;

@SuppressWarnings("serial")
class ConfigPanel extends JPanel
{
    /**
     * Kept as fields so the configChanged listener can reload them and setMessage can write to
     * textMessage.
     */
    private final JTextField textURL;
    private final JTextField textUser;
    private final JTextField textDefaultDomain;
    private final JTextField textSearchBase;
    private final JTextField textAdminDomain;
    private final JPasswordField textPassword;
    private final JTextField textGroupFilter;
    private final JTextPane textMessage;

    public ConfigPanel(final ADConfigModel model)
    {
        // Two columns, labels then a growing field, with no outer gap; the first row is at least
        // 40px high for the message pane.
        setLayout(new MigLayout("", "0[][grow]0", "0[40px:n][]"));

        textMessage = new JTextPane();
        textMessage.setMargin(new Insets(0, 10, 0, 10));
        textMessage.setBackground(Color.WHITE);
        textMessage.setEditable(false);
        textMessage.setFont(new Font("Tahoma", Font.PLAIN, 11));
        // Spans both columns, so the help text sits above the whole form.
        add(textMessage, "span,grow");

        JLabel lblUrl = new JLabel("url");
        add(lblUrl, "gap left 5, newline,alignx trailing");

        textURL = new JTextField();
        textURL.setText(model.getUrl());
        setMessage(textURL, "Address of the ActiveDirectory host");

        // The model receives the whole field text each time changedUpdate is called.
        textURL.getDocument().addDocumentListener(new DocumentChangeListener()
        {
            public void changedUpdate(DocumentEvent e)
            {
                model.setUrl(textURL.getText());
            }
        });

        add(textURL, "growx, gap right 5");
        textURL.setColumns(10);

        JLabel lblAdminUser = new JLabel("admin user");
        add(lblAdminUser, "gap left 5, newline,alignx trailing");

        textUser = new JTextField();
        // split 3 puts this field, the password label and the password field in one cell.
        add(textUser, "split 3,growx");
        textUser.setColumns(10);
        textUser.setText(model.getUsername());
        setMessage(textUser, "An ActiveDirectory user with group query permissions");

        textUser.getDocument().addDocumentListener(new DocumentChangeListener()
        {
            public void changedUpdate(DocumentEvent e)
            {
                model.setUsername(textUser.getText());
            }
        });

        JLabel lblAdminPassword = new JLabel("password");
        add(lblAdminPassword, "gap left 20, alignx trailing");

        textPassword = new JPasswordField();
        add(textPassword, "growx, gap right 5");
        textPassword.setColumns(10);
        textPassword.setText(model.getPassword());
        // No help message is attached here, so the pane shows nothing new when this field gains
        // focus.
        textPassword.getDocument().addDocumentListener(new DocumentChangeListener()
        {
            public void changedUpdate(DocumentEvent e)
            {
                // getPassword returns a char array, which is converted to a String for the model.
                model.setPassword(new String(textPassword.getPassword()));
            }
        });

        JLabel lblAdminDomain = new JLabel("admin domain");
        add(lblAdminDomain, "gap left 5, newline,alignx trailing");

        textAdminDomain = new JTextField();
        add(textAdminDomain, "growx, gap right 5");
        textAdminDomain.setColumns(10);
        textAdminDomain.setText(model.getAdminDomain());
        setMessage(textAdminDomain, "The domain to which the admin user belongs");

        // Typing here also rewrites the default domain: the model's admin-domain listener sets it,
        // and the userDomain listener below copies it into textDefaultDomain.
        textAdminDomain.getDocument().addDocumentListener(new DocumentChangeListener()
        {
            public void changedUpdate(DocumentEvent e)
            {
                model.setAdminDomain(textAdminDomain.getText());
            }
        });

        JLabel lblDefaultDomain = new JLabel("default domain");
        add(lblDefaultDomain, "gap left 5, newline,alignx trailing");

        textDefaultDomain = new JTextField();
        textDefaultDomain.setBackground(Color.WHITE);
        add(textDefaultDomain, "growx, gap right 5");
        textDefaultDomain.setColumns(10);
        textDefaultDomain.setText(model.getDefaultDomain());
        setMessage(textDefaultDomain,
            "The domain to which the users belong.  This will normally be the same as the admin domain");

        // Committed on focus loss rather than per edit; a document listener here would have the
        // userDomain listener below call setText on this field while its own document is still
        // notifying.
        textDefaultDomain.addFocusListener(new FocusListener()
        {
            public void focusLost(FocusEvent e)
            {
                model.setDefaultDomain(textDefaultDomain.getText());
            }

            @Override
            public void focusGained(FocusEvent e)
            {
            }
        });

        model.addListener(ADConfigModel.USER_DOMAIN_PROPERTY, new PropertyChangeListener()
        {
            public void propertyChange(PropertyChangeEvent evt)
            {
                // Shows the model's new default domain, including changes driven by the admin
                // domain; a null value appears as the text null.
                textDefaultDomain.setText(String.valueOf(evt.getNewValue()));
            }
        });

        JLabel lblSearchBase = new JLabel("search base");
        add(lblSearchBase, "gap left 5, newline,alignx trailing");

        textSearchBase = new JTextField();
        add(textSearchBase, "growx, gap right 5");
        textSearchBase.setColumns(10);
        textSearchBase.setText(model.getSearchBase());
        setMessage(textSearchBase, "Where to begin directory searches e.g. dc=mycompany,dc=local");

        textSearchBase.getDocument().addDocumentListener(new DocumentChangeListener()
        {
            public void changedUpdate(DocumentEvent e)
            {
                model.setSearchBase(textSearchBase.getText());
            }
        });

        JLabel lblGroupFilter = new JLabel("group filter");
        add(lblGroupFilter, "gap left 5, newline,alignx trailing");

        textGroupFilter = new JTextField();
        add(textGroupFilter, "growx, gap right 5");
        textGroupFilter.setColumns(10);
        textGroupFilter.setText(model.getGroupFilter());
        setMessage(textGroupFilter,
            "Filter expression for user groups.  The default expression will return all groups.");

        textGroupFilter.getDocument().addDocumentListener(new DocumentChangeListener()
        {
            public void changedUpdate(DocumentEvent e)
            {
                model.setGroupFilter(textGroupFilter.getText());
            }
        });

        JButton btnConnect = new JButton("Connect");
        // skip leaves the label column empty, so the button lines up under the fields.
        add(btnConnect, "newline,skip,alignx left");
        btnConnect.addActionListener(new ActionListener()
        {
            @SuppressWarnings("deprecation")
            public void actionPerformed(ActionEvent e)
            {
                try
                {
                    // connect runs on the event thread, so the form stays blocked under a wait
                    // cursor until it returns; the finally block restores the cursor on success or
                    // failure.
                    ConfigPanel.this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                    model.connect();
                }
                catch (RuntimeException re)
                {
                    // Only runtime exceptions reach the dialog; an Error still propagates.
                    UIUtil.showErrorDialog(ConfigPanel.this, "Connection Failed", re);
                }
                finally
                {
                    ConfigPanel.this.setCursor(Cursor.getDefaultCursor());
                }
            }
        });

        // Placed below the Connect button in the field column and built from the model's group
        // mappings.
        GroupRoleMappingPanel groupRoleMappingPanel = new GroupRoleMappingPanel(model.getGroupMappings());
        add(groupRoleMappingPanel, "newline,skip,grow");

        // Whenever the model fires configChanged, every field is reloaded from it; these setText
        // calls may go back through the fields' document listeners into the model.
        model.addListener("configChanged", new PropertyChangeListener()
        {
            public void propertyChange(PropertyChangeEvent evt)
            {
                textURL.setText(model.getUrl());
                textUser.setText(model.getUsername());
                textPassword.setText(model.getPassword());
                textGroupFilter.setText(model.getGroupFilter());
                textSearchBase.setText(model.getSearchBase());
                textAdminDomain.setText(model.getAdminDomain());
                textDefaultDomain.setText(model.getDefaultDomain());
            }
        });
    }

    private void setMessage(JComponent component, final String message)
    {
        // Help text appears both as a tooltip and, while the component has focus, in the message
        // pane; losing focus clears the pane.
        component.setToolTipText(message);
        component.addFocusListener(new FocusListener()
        {
            public void focusLost(FocusEvent e)
            {
                textMessage.setText("");
            }

            public void focusGained(FocusEvent e)
            {
                textMessage.setText(message);
            }
        });
    }
}
