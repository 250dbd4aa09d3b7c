package st61850.icd.dnd;

import java.awt.GraphicsEnvironment;
import java.awt.datatransfer.Transferable;

import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.TransferHandler;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * Tree of an imported SCL file that lets its TransferableTreeNode nodes be dragged (copied) as
 * strings; other nodes do not start a drag.
 */
@SuppressWarnings("serial")
public class DraggableTree extends JTree {

	public DraggableTree(DefaultMutableTreeNode root) {
		super(root);
		if (!GraphicsEnvironment.isHeadless()) // drags need a display; without one the import panel still builds
			setDragEnabled(true);
		// The handler is set headless too; only the drag gesture needs a display.
		setTransferHandler(new TransferHandler() {
			@Override
			public int getSourceActions(JComponent c) {
				// Drags only copy, so the imported tree is never changed by them.
				return COPY;
			}

			@Override
			protected Transferable createTransferable(JComponent c) {
				TreePath p = getSelectionPath();
				Object node = p != null ? p.getLastPathComponent() : null;
				// No selection or a node that is not Transferable gives null, and no drag starts.
				return node instanceof Transferable ? (Transferable) node : null;
			}
		});
	}
}
