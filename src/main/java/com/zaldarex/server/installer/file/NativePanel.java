/*
 * Builds the Swing form for entering the administration user and pushes edits into a NativeModel.
 * The username field writes through on each document change. Both password fields share one
 * listener, which sends the password to the model only while the two fields match and otherwise
 * clears it and shows a message. When the model reports an existing setup, every input and label
 * is disabled and the heading says so.
 */
package com.zaldarex.server.installer.file;

import com.zaldarex.server.installer.TypePanel;
import com.zaldarex.server.installer.util.DocumentChangeListener;

import java.util.Arrays;

import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.border.EtchedBorder;
import javax.swing.event.DocumentEvent;

import net.miginfocom.swing.MigLayout;

public class NativePanel extends TypePanel<NativeConfig,NativeModel> {
	private final JTextField textUsername;
	private final JPasswordField password1;
	private final JPasswordField password2;
	private final JTextField textMessage ;

	/**
	 * Create the panel.
	 */
	public NativePanel(final NativeModel model) {
		super(model);
		setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
		// Two columns, a label then a growing field; 'wrap' starts each pair on a new row, and the
		// last row takes up any spare height.
		setLayout(new MigLayout("wrap, fill", "[][grow]", "[34px][][][][grow]"));
		
		JLabel lblHeading = new JLabel();
		lblHeading.setText(model.isAlreadyConfigured()?"Rational Test Control Panel built-in security has already been set up.":"Set up the administration user");
		// Spans three columns in the first row so the heading sits above both the label column and
		// the field column.
		add(lblHeading, "cell 0 0 3 1,alignx left,aligny center");
		
		JLabel lblAdminUsername = new JLabel("Admin username");
		add(lblAdminUsername, "alignx right,aligny center");
		lblAdminUsername.setEnabled(!model.isAlreadyConfigured());
		
		textUsername = new JTextField();
		add(textUsername, "growx,aligny center");
		textUsername.setColumns(10);
		textUsername.getDocument().addDocumentListener(new DocumentChangeListener() {
			@Override
			public void changedUpdate(DocumentEvent e) {
				model.setUsername(textUsername.getText());
			}
		});
		textUsername.setEnabled(!model.isAlreadyConfigured());
		
		JLabel lblAdminPassword = new JLabel("Admin password");
		add(lblAdminPassword, "alignx right,aligny center");
		lblAdminPassword.setEnabled(!model.isAlreadyConfigured());
		
		password1 = new JPasswordField();
		add(password1, "growx,aligny center");
		DocumentChangeListener passwordListener = new DocumentChangeListener() {
			@Override
			public void changedUpdate(DocumentEvent e) {
				// Two empty fields also compare equal, so in that case the model receives an empty
				// string rather than null.
				if(Arrays.equals(password2.getPassword(), password1.getPassword())) {
					// Only a matching pair reaches the model; while the fields differ, the model
					// has no password, so it is not valid.
					model.setPassword(new String(password1.getPassword())); ;
					textMessage.setText("");
				} else {
					model.setPassword(null);
					textMessage.setText("Password fields must match");
				}
			}
		};
		password1.getDocument().addDocumentListener(passwordListener);
		password1.setEnabled(!model.isAlreadyConfigured());
		
		JLabel lblReenterPassword = new JLabel("Re-enter password");
		add(lblReenterPassword, "alignx right,aligny center");
		lblReenterPassword.setEnabled(!model.isAlreadyConfigured());
		
		password2 = new JPasswordField();
		add(password2, "growx,aligny center");
		
		password2.setEnabled(!model.isAlreadyConfigured());
		
		textMessage = new JTextField();
		// With no border, no editing and the label background, the field reads as a message line
		// rather than an input.
		textMessage.setBackground(new JLabel().getBackground());
		textMessage.setBorder(null);
		textMessage.setColumns(10);
		// 'skip' leaves the label column empty so the message lines up under the fields.
		add(textMessage, "gap top 10,skip,growx,aligny top");
		textMessage.setEditable(false);
		// The same listener is added here, so an edit in either field runs the match check.
		password2.getDocument().addDocumentListener(passwordListener);					
	}
}
