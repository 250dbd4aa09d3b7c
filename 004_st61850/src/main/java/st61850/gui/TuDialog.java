/*
 * Shows a dialog with one row of on and off buttons per control channel, radio buttons for the
 * signal mode, and a close button. The dialog itself listens to every button. Channel buttons
 * encode the action and the zero-based channel index in their action command. actionPerformed
 * parses that command, combines it with the chosen mode through getMode, and passes the result to
 * the TuDialogListener given at construction.
 */
package st61850.gui;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Action;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SpringLayout;
import javax.swing.border.EmptyBorder;

import st.office.gui.OfficeCommandButton;
import st.office.gui.OfficeDialog;
import st.office.gui.OfficePanel;
import st.office.gui.OfficeRadioButton;
import st.office.utils.OfficeUtils;
import st.office.utils.SpringUtilities;

import st61850.utils.ST61850Utils;

public class TuDialog extends OfficeDialog implements ActionListener {

	private static final String ACT_CANCEL="cancel";

	private final Action actionCancel = OfficeUtils.createAction("Закрыть", ST61850Utils.getCloseIcon(),
				ACT_CANCEL, null, this);
	private final OfficeCommandButton cmdCancel = new OfficeCommandButton(actionCancel);

	private final int tuCount;
	private final TuDialogListener listener;
	/**
	 * The array order matters, because each radio's position becomes the mode code in getMode; the
	 * first radio starts selected.
	 */
	private final OfficeRadioButton[] rbMode = new OfficeRadioButton[]{
		new OfficeRadioButton("Короткий импульс", true),
		new OfficeRadioButton("Длинный импульс", false),
		new OfficeRadioButton("Постоянный сигнал", false)
	};

	public TuDialog(int tuCount, TuDialogListener listener) {
		super("Телеуправление", ST61850Utils.getIcon("Switch.png"), true);
		this.listener = listener;
		this.tuCount = tuCount;
		createComponents();
		OfficeUtils.center(this);
	}

	private void createComponents() {
		OfficePanel p = new OfficePanel(new SpringLayout());
		// Labels number channels from 1, while commands carry the zero-based index: the row
		// labelled 3 sends "I2" and "O2".
		for (int i = 0; i < tuCount; i++) {			
			p.add(new JLabel("Канал №" + (i + 1) + ":"));
			OfficeCommandButton b = new OfficeCommandButton(" Включить ", null);
			b.setActionCommand("I" + i);
			b.addActionListener(this);
			p.add(b);
			b = new OfficeCommandButton(" Выключить ", null);
			b.setActionCommand("O" + i);
			b.addActionListener(this);
			p.add(b);
		}
		// The grid shape must match the loop: tuCount rows of exactly three components each.
		SpringUtilities.makeCompactGrid(p, tuCount, 3, 2, 2, 2, 2);

		OfficePanel p1 = new OfficePanel(new BorderLayout(2, 2));

		p1.add(p, BorderLayout.CENTER);

		OfficePanel p2 = new OfficePanel(new BorderLayout(2, 2));

		OfficePanel p3 = new OfficePanel(new GridLayout(3, 1, 2, 2));
		// The button group keeps at most one mode selected at a time.
		ButtonGroup bg = new ButtonGroup();
		for (int i = 0; i < rbMode.length; i++) {
			p3.add(rbMode[i]);
			bg.add(rbMode[i]);
		}
		p2.add(p3, BorderLayout.CENTER);

		p2.add(createCommands(), BorderLayout.SOUTH);
		
		
		p1.setBorder(new EmptyBorder(10, 4, 4, 4));		
		p1.add(p2, BorderLayout.SOUTH);

		setContentPane(p1);
		pack();
	}

	/**
	 * Bit 0 holds on or off, and the selected radio's position plus one is shifted left by two.
	 * For example, on with the second radio gives 1 | (2 << 2) = 9, and off with the third gives 3
	 * << 2 = 12. With no radio selected, only bit 0 remains.
	 */
	private int getMode(boolean on) {
		int mode = on ? 1 : 0;
		for (int i = 0; i < rbMode.length; i++) {
			if (rbMode[i].isSelected()) {
				mode |= ((i + 1) << 2);
				break;
			}
		}
		return mode;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		String cmd = e.getActionCommand();
		switch (cmd) {
			case ACT_CANCEL:
				dispose();
			break;
			default:
				if (cmd.startsWith("I")) {
					// The characters after the one-letter prefix are parsed as the channel index.
					int idx = Integer.valueOf(cmd.substring(1));
					listener.switchTu(idx, getMode(true));
				} else if (cmd.startsWith("O")) {
					int idx = Integer.valueOf(cmd.substring(1));
					// Off sends the selected pulse mode with bit 0 cleared.
					listener.switchTu(idx, getMode(false));
				}
			break;
		}
	}

	private JComponent createCommands() {
		Box box = Box.createHorizontalBox();
		box.add(Box.createHorizontalGlue());
		box.add(cmdCancel);
		return box;
	}
}
