package com.zaldarex.server.installer.view;

import com.zaldarex.server.installer.SecurityConfigType;
import com.zaldarex.server.installer.activedirectory.ADPanel;
import com.zaldarex.server.installer.file.NativePanel;
import com.zaldarex.server.installer.ldap.GenericLDAPPanel;
import com.zaldarex.server.installer.none.NonePanel;
import com.zaldarex.server.installer.presenter.SecurityConfigurationPresenter;

import java.awt.CardLayout;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

/**
 * The window the presenter drives: a selector of the credentials store type, the panel of the
 * selected type, and OK (enabled while the current type's model is valid) and Cancel.
 */
@SuppressWarnings("serial")
public class SecurityConfigurationView extends JFrame
{
    private final SecurityConfigurationPresenter presenter;
    private final JComboBox<SecurityConfigType> typeSelector = new JComboBox<>(SecurityConfigType.values());
    private final JPanel typePanels = new JPanel(new CardLayout());
    private final JButton btnOk = new JButton("OK");

    /**
     * @param workingDirectory the security folder of the workspace
     */
    public SecurityConfigurationView(String workingDirectory)
    {
        super("Security Configuration");
        presenter = new SecurityConfigurationPresenter(workingDirectory, this);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setLayout(new MigLayout("fill", "[grow]", "[][grow][]"));

        add(new JLabel("Credentials store"), "split 2");
        add(typeSelector, "wrap");
        typePanels.add(new ADPanel(presenter.getModel(SecurityConfigType.ACTIVEDIRECTORY)), SecurityConfigType.ACTIVEDIRECTORY.name());
        typePanels.add(new GenericLDAPPanel(presenter.getModel(SecurityConfigType.LDAP)), SecurityConfigType.LDAP.name());
        typePanels.add(new NativePanel(presenter.getModel(SecurityConfigType.FILE)), SecurityConfigType.FILE.name());
        typePanels.add(new NonePanel(presenter.getModel(SecurityConfigType.NONE)), SecurityConfigType.NONE.name());
        add(typePanels, "grow, wrap");

        // setSelectedType selects the type the presenter already holds, so that change goes no further.
        typeSelector.addActionListener(e -> {
            SecurityConfigType type = (SecurityConfigType) typeSelector.getSelectedItem();
            if (type != presenter.getCurrentType())
            {
                presenter.setCurrentType(type);
            }
        });
        btnOk.addActionListener(e -> {
            presenter.writeConfig((SecurityConfigType) typeSelector.getSelectedItem());
            dispose();
        });
        JButton btnCancel = new JButton("Cancel");
        btnCancel.addActionListener(e -> dispose());
        add(btnOk, "split 2, alignx right, tag ok");
        add(btnCancel, "tag cancel");
        setSize(760, 640);
        setLocationRelativeTo(null);
    }

    public void setSelectedType(SecurityConfigType type)
    {
        typeSelector.setSelectedItem(type);
        ((CardLayout) typePanels.getLayout()).show(typePanels, type.name());
    }

    public void setConfigValid(boolean valid)
    {
        btnOk.setEnabled(valid);
    }

    /**
     * Opens the tool on the workspace folder given as the argument.
     */
    public static void main(final String[] args)
    {
        SwingUtilities.invokeLater(() -> new SecurityConfigurationView(new File(args[0], "security").getPath()).presenter.init());
    }
}
