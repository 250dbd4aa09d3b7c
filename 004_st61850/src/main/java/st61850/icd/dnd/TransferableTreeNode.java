package st61850.icd.dnd;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Tree node that can be dragged out of a DraggableTree: it hands over its label as a string.
 */
@SuppressWarnings("serial")
public class TransferableTreeNode extends DefaultMutableTreeNode implements Transferable {

	public TransferableTreeNode(Object userObject) {
		super(userObject);
	}

	@Override
	public DataFlavor[] getTransferDataFlavors() {
		// Only plain strings are offered.
		return new DataFlavor[] { DataFlavor.stringFlavor };
	}

	@Override
	public boolean isDataFlavorSupported(DataFlavor flavor) {
		return DataFlavor.stringFlavor.equals(flavor);
	}

	@Override
	public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
		if (!isDataFlavorSupported(flavor)) {
			// Other flavours are refused, as the Transferable contract requires.
			throw new UnsupportedFlavorException(flavor);
		}
		// The node's label: its user object's toString, or null when it has no user object.
		return toString();
	}
}
