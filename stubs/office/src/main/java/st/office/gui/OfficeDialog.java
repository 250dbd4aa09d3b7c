// Stand-in for the company's Swing toolkit (st.office): a small plain-Swing replacement.
package st.office.gui;

import java.awt.Frame;
import java.awt.Window;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JFrame;

/** Dialog of the toolkit: a JDialog whose icon becomes the window icon. */
public class OfficeDialog extends JDialog {

	public OfficeDialog(String title, ImageIcon icon, boolean modal) {
		super((Frame) null, title, modal);
		if (icon != null) {
			setIconImage(icon.getImage());
		}
	}

	public OfficeDialog(Window owner, String title, ImageIcon icon, boolean modal) {
		super(owner, title, modal ? ModalityType.APPLICATION_MODAL : ModalityType.MODELESS);
		if (icon != null) {
			setIconImage(icon.getImage());
		}
	}

	public OfficeDialog(String title, ImageIcon icon, JFrame owner, boolean modal) {
		this(owner, title, icon, modal);
	}
}
