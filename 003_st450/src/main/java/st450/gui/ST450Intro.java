package st450.gui;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

import st.office.gui.OfficePanel;

/**
 * View the configuration panel shows while no settings block is open; start() is called each time
 * it is shown and puts its text up.
 */
public class ST450Intro extends OfficePanel {

	private static final long serialVersionUID = -2384402927440183622L;

	/**
	 * The label stays empty until start() is called.
	 */
	private final JLabel label = new JLabel("", SwingConstants.CENTER);
	private final String text;

	public ST450Intro(String text) {
		super(new BorderLayout());
		// The text is only stored here; start() shows it.
		this.text = text;
		setBorder(new EmptyBorder(16, 16, 16, 16));
		add(label, BorderLayout.CENTER);
	}

	public void start() {
		// Calling start() again just puts the same text back.
		label.setText(text);
	}
}
