/*
 * Panel for the no-security choice. It shows a single text field reading "Disable Security",
 * centered and given the background of a label, that stretches over the whole panel.
 */
package com.zaldarex.server.installer.none;

import com.zaldarex.server.installer.TypePanel;

import java.awt.Font;

import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

import net.miginfocom.swing.MigLayout;

public class NonePanel extends TypePanel<NoneConfig, NoneModel> {

    public NonePanel(NoneModel model) {
        super(model);
        // One growing column and one growing row under "fill" let the single component, added with
        // "grow", take all the space.
        setLayout(new MigLayout("fill", "[grow]", "[grow]"));
        
        JTextField txtZaldaRexServer = new JTextField();
        txtZaldaRexServer.setHorizontalAlignment(SwingConstants.CENTER);
        txtZaldaRexServer.setFont(new Font("Segoe UI", Font.PLAIN, 18));
        // Taking the label background makes the field look like a caption rather than an input.
        txtZaldaRexServer.setBackground(UIManager.getColor("Label.background"));
        txtZaldaRexServer.setText("Disable Security");
        add(txtZaldaRexServer, "grow");
        // Ten columns only sets a preferred width; "grow" in the layout still widens the field.
        txtZaldaRexServer.setColumns(10);
    }

}
