// Stand-in for the company's Swing toolkit (st.office): a small plain-Swing replacement.
package st.office.gui;

import javax.swing.JTree;
import javax.swing.tree.TreeNode;

/** Tree of the toolkit: a plain JTree. */
public class OfficeTree extends JTree {

	public OfficeTree(TreeNode root) {
		super(root);
	}
}
