/*
 * Shows a GroupMappingsModel as two trees side by side, each with a hidden root: groups with their
 * roles on the left, and roles with their groups on the right. Link adds a mapping between a group
 * selected on the left and a role selected on the right. Unlink removes the mapping under a
 * selected child node in either tree. Selection listeners enable the buttons and keep a child
 * selection to one tree, and each model change rebuilds both trees from fresh maps and expands all
 * rows.
 */
package com.zaldarex.server.installer.groupmappings;

import java.awt.Component;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collections;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import net.miginfocom.swing.MigLayout;

@SuppressWarnings("serial")
public class GroupRoleMappingPanel extends JPanel {
	/**
	 * With no known roles, this model accepts no links.
	 */
	GroupRoleMappingPanel() {
		this(new GroupMappingsModel(Collections.<String>emptySet()));
	}

	public GroupRoleMappingPanel(GroupMappingsModel model) {
		setLayout(new MigLayout("", "0[40%:max,grow][fill][40%:min,grow]", "[][grow][grow]"));

		JLabel lblGroups = new JLabel("Directory Groups");
		add(lblGroups, "cell 0 0");

		JLabel lblRoles = new JLabel("Rational Test Control Panel Roles");
		add(lblRoles, "cell 2 0");

		// The tree models work on snapshots and stay current only through the model listener added
		// at the end.
		final MappingTreeModel groupModel = new MappingTreeModel("Groups", model.getGroupMappings(), false);

		JScrollPane scrollPane = new JScrollPane();
		add(scrollPane, "cell 0 1 1 2,grow");
		scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);


		TreeCellRenderer renderer = new DefaultTreeCellRenderer() { 
			final Icon groupIcon = new ImageIcon(Toolkit.getDefaultToolkit().getImage(GroupRoleMappingPanel.class.getResource("/images/group.png")));
			final Icon roleIcon  = new ImageIcon(Toolkit.getDefaultToolkit().getImage(GroupRoleMappingPanel.class.getResource("/images/role.png")));

			public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
				super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
				// Icons are swapped only while the tree is enabled; otherwise the default renderer
				// icon stays. The cast holds because both trees use MappingTreeModel nodes.
				if (tree.isEnabled())
					setIcon(((MappingTreeModel.MappingNode)value).isRole()?roleIcon:groupIcon);
				return this;
			}};

			final JTree treeGroups = new JTree();
			scrollPane.setViewportView(treeGroups);
			treeGroups.setModel(groupModel);
			treeGroups.setRootVisible(false);
			final TreeSelectionModel groupSelectionModel = treeGroups.getSelectionModel();
			// Single selection lets the button actions read exactly one path from each tree.
			groupSelectionModel.setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
			treeGroups.setCellRenderer(renderer);
			treeGroups.setCellRenderer(renderer);

			final JButton btnLink = new JButton("<-+->");
			btnLink.setEnabled(false);
			btnLink.setToolTipText("Link");
			add(btnLink, "flowx,cell 1 1,alignx center,aligny bottom");


			final MappingTreeModel roleModel = new MappingTreeModel("Roles", model.getRoleMappings(), true);

			JScrollPane scrollPane_1 = new JScrollPane();
			add(scrollPane_1, "cell 2 1 1 2,grow");

			JTree treeRoles = new JTree();
			scrollPane_1.setViewportView(treeRoles);
			treeRoles.setModel(roleModel );

			treeRoles.setRootVisible(false);
			final TreeSelectionModel roleSelectionModel = treeRoles.getSelectionModel();
			roleSelectionModel.setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
			// One renderer instance serves both trees, because each call sets it up again before
			// painting.
			treeRoles.setCellRenderer(renderer);

			final JButton btnUnlink = new JButton("<-/->");
			btnUnlink.setEnabled(false);;
			btnUnlink.setToolTipText("unlink");
			add(btnUnlink, "cell 1 2,alignx center,aligny top");

			btnLink.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// Link is enabled only when the changed path is not a child and both trees
					// have a selection, so these are normally top-level names; toString gives the
					// node's user object.
					String group = treeGroups.getSelectionPath().getLastPathComponent().toString();
					String role = treeRoles.getSelectionPath().getLastPathComponent().toString();
					model.addGroupMapping(group, role); 
				}});

			btnUnlink.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					TreePath selectionPath = getSelectedPath();
					// Unlink is enabled only for a child path (count 3), so the parent is a
					// top-level node.
					TreePath parentPath = selectionPath.getParentPath();
					String group = parentPath.getLastPathComponent().toString();
					String role = selectionPath.getLastPathComponent().toString();

					// In the left tree the parent is the group and the child is a role; in the
					// right tree they are reversed, so the arguments swap.
					if (treeGroups.getSelectionCount()>0) {
						model.removeGroupMapping(group, role); 
					} else { 
						model.removeGroupMapping(role, group); 
					}
				}

				private TreePath getSelectedPath() {
					if (treeGroups.getSelectionCount()>0) {
						return treeGroups.getSelectionPath();
					} else {
						return treeRoles.getSelectionPath();
					}
				}});


			TreeSelectionListener selectionListener = new TreeSelectionListener() {
				@Override
				public void valueChanged(TreeSelectionEvent e) {
					boolean bothSelected = treeGroups.getSelectionCount() > 0 && treeRoles.getSelectionCount() > 0;
					// With the root hidden, a count of 2 is a top-level node and a count of 3 is a
					// child.
					boolean leafSelected = e.getPath().getPathCount() > 2 ;

					btnLink.setEnabled(bothSelected && !leafSelected);
					// Added paths set Unlink; a removal disables it only once both trees are
					// empty, so the filter clearing the other tree does not disable it.
					if (e.isAddedPath())
						btnUnlink.setEnabled(leafSelected);
					else if (treeGroups.getSelectionCount() == 0 && treeRoles.getSelectionCount() == 0)
						btnUnlink.setEnabled(false);
				}
			};

			// When a child is added in one tree, or the other tree holds a child, this clears the
			// other tree, so a child selection never coexists with a selection in the other tree.
			class SelectionFilter implements TreeSelectionListener {
				final TreeSelectionModel primary ;
				final TreeSelectionModel other ;

				SelectionFilter(TreeSelectionModel primary,TreeSelectionModel other) {
					this.primary = primary ;
					this.other = other ;
				}

				@Override
				public void valueChanged(TreeSelectionEvent e) {
					TreePath otherSelection = other.getSelectionPath();
					if (e.isAddedPath() && (e.getPath().getPathCount() > 2 || (otherSelection!=null && otherSelection.getPathCount() > 2))) {
						other.clearSelection() ;
					}
				}
			}

			// Filter and enabler are added to both selection models; clearing one tree fires its
			// own removal event into the enabler.
			groupSelectionModel.addTreeSelectionListener(new SelectionFilter(groupSelectionModel,roleSelectionModel));
			groupSelectionModel.addTreeSelectionListener(selectionListener );
			roleSelectionModel.addTreeSelectionListener(selectionListener );
			roleSelectionModel.addTreeSelectionListener(new SelectionFilter(roleSelectionModel,groupSelectionModel));

			model.addListener(new PropertyChangeListener() {
				@Override
				public void propertyChange(PropertyChangeEvent evt) {
					// refresh both trees from the model
					groupModel.setMappings(model.getGroupMappings()) ;
					roleModel.setMappings(model.getRoleMappings()) ;
					expandTree(treeGroups) ;
					expandTree(treeRoles) ;
				}

				protected void expandTree(JTree tree) {
					// getRowCount is read again on each pass, so rows revealed by expanding
					// earlier ones are expanded too.
					for (int i=0;i<tree.getRowCount();i++) {
						tree.expandRow(i);
					}
				}
			});

	}

}
