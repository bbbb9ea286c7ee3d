/*
 * Edit form for one generic LDAP config: text fields for url, admin user, password, search base,
 * user filter, user group filter, group filter and group id attribute, plus a Connect button and a
 * group-to-role mapping panel. Each field starts from the model's value, and its document listener
 * copies the text back through the matching setter. When the model fires CONFIG_CHANGED_EVENT
 * after loading a saved config, every field is refilled from the model. Giving a field focus shows
 * its help text in the message pane at the top, and losing focus clears it.
 */
package com.zaldarex.server.installer.ldap;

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

/**
 * Built for GenericLDAPConfigModel, which supplies the filter and group identifier getters and
 * setters used below.
 */
class ConfigPanel extends JPanel
{
    private final JTextField textURL;
    private final JTextField textUser;
    private final JTextField textSearchBase;
    private final JPasswordField textPassword;
    private final JTextField textGroupFilter;
    private final JTextField textUserFilter;
    private final JTextField textUserGroupFilter;
    private final JTextField textGroupIdentifier;
    /**
     * Read-only pane at the top that shows the help text of the focused field.
     */
    private final JTextPane textMessage;

    public ConfigPanel(final GenericLDAPConfigModel model)
    {
        // Two columns (labels and fields) with no outer gap; the first row is at least 40 pixels
        // high, for the message pane.
        setLayout(new MigLayout("", "0[][grow]0", "0[40px:n][]"));

        textMessage = new JTextPane();
        Insets insets = new Insets(0, 10, 0, 10);
        textMessage.setMargin(insets);
        textMessage.setFont(new Font("Tahoma", Font.PLAIN, 11));
        textMessage.setBackground(Color.WHITE);
        textMessage.setEditable(false);
        add(textMessage, "span, grow");

        JLabel lblUrl = new JLabel("url");
        add(lblUrl, "alignx trailing");

        textURL = new JTextField();
        // The text is set before the listener is attached, so filling the field does not call
        // setUrl and fire its event.
        textURL.setText(model.getUrl());
        textURL.getDocument().addDocumentListener(new DocumentChangeListener()
        {
            public void changedUpdate(DocumentEvent e)
            {
                // Goes through setUrl, so URL_PROPERTY listeners see each edit.
                model.setUrl(textURL.getText());
            }
        });
        add(textURL, "growx,gap right 5");
        textURL.setColumns(10);
        setMessage(textURL,"The address of the LDAP server");

        JLabel lblAdminUser = new JLabel("admin user");
        add(lblAdminUser, "newline,alignx trailing");

        textUser = new JTextField();
        // split 3 puts the user field, the password label and the password field in one cell of
        // the second column.
        add(textUser, "split 3, growx");
        textUser.setColumns(10);
        textUser.setText(model.getUsername());
        textUser.getDocument().addDocumentListener(new DocumentChangeListener()
        {
            public void changedUpdate(DocumentEvent e)
            {
                model.setUsername(textUser.getText());
            }
        });
        setMessage(textUser, "LDAP user with group query permissions.  The username will normally need to be a distinguished name");
        
        JLabel lblAdminPassword = new JLabel("password");
        add(lblAdminPassword, "gap left 20, alignx trailing");

        textPassword = new JPasswordField();
        add(textPassword, "growx, gap right 5");
        textPassword.setColumns(10);
        // Shows the plain text held by the model, which decrypts a stored encrypted password when
        // it loads.
        textPassword.setText(model.getPassword());
        textPassword.getDocument().addDocumentListener(new DocumentChangeListener()
        {
            public void changedUpdate(DocumentEvent e)
            {
                // getPassword returns a char array, which is turned into a String for the model;
                // this field has no help message.
                model.setPassword(new String(textPassword.getPassword()));
            }
        });

        JLabel lblSearchBase = new JLabel("search base");
        add(lblSearchBase, "newline,alignx trailing");

        textSearchBase = new JTextField();
        add(textSearchBase, "growx, gap right 5");
        textSearchBase.setColumns(10);
        textSearchBase.setText(model.getSearchBase());
        textSearchBase.getDocument().addDocumentListener(new DocumentChangeListener()
        {
            public void changedUpdate(DocumentEvent e)
            {
                model.setSearchBase(textSearchBase.getText());
            }
        });
        setMessage(textSearchBase,"Where to begin directory searches");

        JLabel lblUserFilter = new JLabel("user filter");
        add(lblUserFilter, "newline,alignx trailing");

        textUserFilter = new JTextField();
        add(textUserFilter, "growx, gap right 5");
        textUserFilter.setColumns(10);
        textUserFilter.setText(model.getUserFilter());
        // Only help text; nothing in this panel fills in the placeholder.
        setMessage(textUserFilter,"User filter.  The {0} placeholder will be replaced with the username of the user we are attempting to authenticate");
        textUserFilter.getDocument().addDocumentListener(new DocumentChangeListener()
        {
            public void changedUpdate(DocumentEvent e)
            {
                model.setUserFilter(textUserFilter.getText());
            }
        });

        JLabel lblUserGroupFilter = new JLabel("user group filter");
        add(lblUserGroupFilter, "newline, alignx trailing");

        textUserGroupFilter = new JTextField();
        add(textUserGroupFilter, "growx, gap right 5");
        textUserGroupFilter.setColumns(10);
        textUserGroupFilter.setText(model.getUserGroupFilter());
        setMessage(textUserGroupFilter,"User Group filter.  The {0} placeholder will be replaced with the DN of the user we are attempting to authenticate. This filter returns the groups of which the user is a member.");
        textUserGroupFilter.getDocument().addDocumentListener(new DocumentChangeListener()
        {
            public void changedUpdate(DocumentEvent e)
            {
                model.setUserGroupFilter(textUserGroupFilter.getText());
            }
        });

        JLabel lblGroupFilter = new JLabel("group filter");
        add(lblGroupFilter, "newline,alignx trailing");

        textGroupFilter = new JTextField();
        add(textGroupFilter, "growx, gap right 5");
        textGroupFilter.setColumns(10);
        textGroupFilter.setText(model.getGroupFilter());
        setMessage(textGroupFilter,"Group filter.  Used for recursive retrieval of parent groups of the user groups");
        textGroupFilter.getDocument().addDocumentListener(new DocumentChangeListener()
        {
            public void changedUpdate(DocumentEvent e)
            {
                model.setGroupFilter(textGroupFilter.getText());
            }
        });


        JLabel lblGroupIdentifier = new JLabel("group id attribute");
        add(lblGroupIdentifier, "newline,gap left 5,alignx trailing");

        textGroupIdentifier = new JTextField();
        add(textGroupIdentifier, "growx, gap right 5");
        textGroupIdentifier.setColumns(10);
        textGroupIdentifier.setText(model.getGroupIdentifier());
        setMessage(textGroupIdentifier, "Group identification attribute.  This is the value used to map groups to roles. Distinguished and partial qualified names are not currently supported.");
        textGroupIdentifier.getDocument().addDocumentListener(new DocumentChangeListener()
        {
            public void changedUpdate(DocumentEvent e)
            {
                model.setGroupIdentifier(textGroupIdentifier.getText());
            }
        });

        JButton btnConnect = new JButton("Connect");
        add(btnConnect, "newline,skip 1,alignx left");
        btnConnect.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                try
                {
                    // The wait cursor covers connect, which runs on the event thread; the finally
                    // block restores the default cursor on both success and failure.
                    setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

                    // On success, the groups found are merged into the model's group mappings, the
                    // same object the mapping panel below is built on.
                    model.connect();
                }catch(RuntimeException re)
                {
                    // connect turns its checked failure into a RuntimeException, so this catch
                    // covers both kinds of failure it reports.
                    UIUtil.showErrorDialog(ConfigPanel.this,"Connection Failed",re);
                }
                finally
                {
                    setCursor(Cursor.getDefaultCursor());
                }
            }
        });

        GroupRoleMappingPanel groupRoleMappingPanel = new GroupRoleMappingPanel(model.getGroupMappings());
        // skip1 leaves the label column empty, so the panel lines up with the fields.
        add(groupRoleMappingPanel,"newline, skip1,grow");


        // The base model fires this once after it has set every field from a loaded map, so all
        // eight fields are refilled here together.
        model.addListener(GenericLDAPConfigModel.CONFIG_CHANGED_EVENT,new PropertyChangeListener()
        {
            public void propertyChange(PropertyChangeEvent evt)
            {
                textURL.setText(model.getUrl());
                textUser.setText(model.getUsername());
                textPassword.setText(model.getPassword());
                textGroupFilter.setText(model.getGroupFilter());
                textGroupIdentifier.setText(model.getGroupIdentifier());
                textSearchBase.setText(model.getSearchBase());
                textUserFilter.setText(model.getUserFilter());
                textUserGroupFilter.setText(model.getUserGroupFilter());
            }
        });

    }


    /**
     * Sets the tooltip and adds a focus listener, so the help text is shown only while the
     * component has focus.
     */
    private void setMessage(JComponent component, final String message)
    {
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
