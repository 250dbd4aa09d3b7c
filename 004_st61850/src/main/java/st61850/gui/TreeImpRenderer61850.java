/*
 * Renders each cell of a tree whose nodes are DefaultMutableTreeNode wrappers around model
 * objects. It picks an icon from the wrapped object's type and paints the label red when that
 * object reports itself invalid or, for data set members, absent. Icons come from the static
 * constants of TreeRenderer61850, so both renderers show the same image for the same kind of
 * element. The same component instance is reconfigured and returned for every cell.
 */
package st61850.gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

import st61850.gui.nodes.RootNode;
import st61850.gui.nodes.imp.DeviceNodeImp;
import st61850.gui.nodes.imp.DsMemberNodeImp;
import st61850.gui.nodes.imp.DsNodeImp;
import st61850.gui.nodes.imp.GooseNodeImp;
import st61850.gui.nodes.imp.GroupNodeImp;
import st61850.gui.nodes.imp.RptNodeImp;
import st61850.protocol.ModelNodeType;

public class TreeImpRenderer61850 extends DefaultTreeCellRenderer {

	public TreeImpRenderer61850() {
		init();
	}

	private void init() {
		setFont(new Font("Sans Serif", Font.PLAIN, 11));
	}

	@Override
	public Component getTreeCellRendererComponent(JTree tree, Object value,
			boolean sel, boolean expanded, boolean leaf, int row,
			boolean hasFocus) {
		// The superclass call first sets the text, the default icon and the selection-dependent
		// colours. fg captures that colour, so valid nodes keep their normal selected or
		// unselected look.
		super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf,
				row, hasFocus);
		Color fg = getForeground();
		if (value != null) {
			Object userObject = ((DefaultMutableTreeNode) value)
					.getUserObject();
			// The type checks run in order, and only the first matching branch applies.
			if (userObject instanceof GroupNodeImp) {
				GroupNodeImp gn = (GroupNodeImp) userObject;
				// A group type outside these four cases keeps the icon chosen by the superclass.
				switch (gn.getGroupType()) {
				case GroupNodeImp.GROUP_OF_DATASETS:
					setIcon(TreeRenderer61850.DS);
					break;
				case GroupNodeImp.GROUP_OF_BREPORTS:
					setIcon(TreeRenderer61850.BR);
					break;
				case GroupNodeImp.GROUP_OF_UREPORTS:
					setIcon(TreeRenderer61850.RP);
					break;
				case GroupNodeImp.GROUP_OF_GOOSE:
					setIcon(TreeRenderer61850.GOPUB);
					break;
				}
			} else if (userObject instanceof RptNodeImp) {
				RptNodeImp rpn = (RptNodeImp) userObject;
				if (!rpn.isValid()) {
					fg = Color.red;
				}
				setIcon(rpn.isBuffered() ? TreeRenderer61850.BR : TreeRenderer61850.RP);
			} else if (userObject instanceof GooseNodeImp) {
				GooseNodeImp gop = (GooseNodeImp) userObject;
				if (!gop.isValid()) {
					fg = Color.red;
				}
				setIcon(TreeRenderer61850.GOPUB);
			} else if (userObject instanceof DsNodeImp) {
				DsNodeImp dmn = (DsNodeImp) userObject;
				if (!dmn.isValid()) {
					fg = Color.red;
				}
				setIcon(TreeRenderer61850.DS);
			} else if (userObject instanceof RootNode) {
				setIcon(TreeRenderer61850.RO);
			} else if (userObject instanceof DeviceNodeImp) {
				setIcon(TreeRenderer61850.LD);
			} else if (userObject instanceof DsMemberNodeImp) {
				DsMemberNodeImp dmn = (DsMemberNodeImp) userObject;
				if (!dmn.isExists()) {
					fg = Color.red;
				}
				// Members typed as data attributes get the DA icon; every other model type gets
				// DO.
				setIcon(dmn.getModelNodeType() == ModelNodeType.DataAttributeModelType ? TreeRenderer61850.DA
						: TreeRenderer61850.DO);
			} else {
				setIcon(TreeRenderer61850.VAR);
			}
			setForeground(fg);
		}
		return this;
	}
}
