// Stand-in for the company's Swing toolkit (st.office): a small plain-Swing replacement.
package st.office.gui;

import java.awt.BorderLayout;
import java.awt.Insets;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;

import st.office.utils.OfficePreviewParams;

/**
 * Ribbon group: the content above a caption, a line on the right. With preview parameters a
 * small button beside the caption opens the preview action; its tooltip is the preview html.
 */
public class OfficeMenuPanel extends JPanel {

	public OfficeMenuPanel(String title, JComponent content, OfficePreviewParams preview) {
		super(new BorderLayout());
		JLabel caption = new JLabel(title, JLabel.CENTER);
		caption.setForeground(UIManager.getColor("Label.disabledForeground"));
		JPanel bottom = new JPanel(new BorderLayout());
		bottom.setOpaque(false);
		bottom.add(caption, BorderLayout.CENTER);
		if (preview != null) {
			JButton b = new JButton(preview);
			b.setText("\u2198");
			b.setMargin(new Insets(0, 2, 0, 2));
			b.setFocusable(false);
			b.setToolTipText((String) preview.getValue(Action.SHORT_DESCRIPTION));
			bottom.add(b, BorderLayout.EAST);
		}
		add(content, BorderLayout.CENTER);
		add(bottom, BorderLayout.SOUTH);
		setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createMatteBorder(0, 0, 0, 1, UIManager.getColor("Separator.foreground")),
				BorderFactory.createEmptyBorder(2, 4, 1, 4)));
	}

	/** The flag has no visible meaning in the callers and is not used. */
	public OfficeMenuPanel(String title, JComponent content, boolean b) {
		this(title, content, (OfficePreviewParams) null);
	}
}
