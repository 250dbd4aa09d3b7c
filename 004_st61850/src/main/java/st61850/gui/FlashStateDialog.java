/*
 * Modal dialog that compares the flash state of two MemoryStateResult snapshots, showing earlier
 * and later values side by side with an arrow icon between them. The grid puts labels in column 0,
 * old values in column 1, the arrow in column 2 and new values in column 3. Address and size come
 * only from the old state and span columns 1 to 3. A single Close button disposes the dialog, and
 * main shows it with two default-constructed results.
 */
package st61850.gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Action;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

import st.office.gui.OfficeCommandButton;
import st.office.gui.OfficeDialog;
import st.office.gui.OfficePanel;
import st.office.gui.OfficeSeparator;
import st.office.utils.OfficeUtils;
import st.utils.common.STUtilities;

import st61850.protocol.data.MemoryState;
import st61850.protocol.data.MemoryStateResult;
import st61850.utils.ST61850Utils;

public class FlashStateDialog extends OfficeDialog implements ActionListener {
	private static final String ACT_CANCEL = "cancel";
	private final Action actionCancel = OfficeUtils.createAction("Закрыть", ST61850Utils.getCloseIcon(), ACT_CANCEL, null,
			this);

	/**
	 * Monospaced so digits in the old and new columns line up character for character.
	 */
	private static final Font MONO = new Font(Font.MONOSPACED, Font.PLAIN, 12);
	private final OfficeCommandButton cmdCancel = new OfficeCommandButton(actionCancel);

	/**
	 * Loaded once and shared by every arrow label in every instance.
	 */
	private static final ImageIcon arrow = ST61850Utils.getIcon("61850/add.png");

	public static void main(final String... args) {
		STUtilities.setLookAndFeel();
		new FlashStateDialog(new MemoryStateResult(), new MemoryStateResult(), ST61850Utils.getIcon("61850/pack.png"))
				.setVisible(true);
		// Exits as soon as setVisible returns, so the demo ends when the dialog is closed.
		System.exit(0);
	}

	public FlashStateDialog(final MemoryStateResult msrOld, final MemoryStateResult msrNew, final ImageIcon icon) {
		super("Состояние flash памяти", icon, true);
		createComponents(msrOld, msrNew);
		OfficeUtils.center(this);
	}

	private void createComponents(final MemoryStateResult msrOld, final MemoryStateResult msrNew) {
		OfficePanel cont = new OfficePanel(new BorderLayout(4, 4));
		cont.setBorder(new EmptyBorder(6, 4, 4, 4));

		// Only the flash state of each result is used. Both results, and the states they return,
		// must be non-null, since getters are called on them directly.
		cont.add(createView(msrOld.getFlashState(), msrNew.getFlashState()), BorderLayout.CENTER);
		cont.add(createCommands(), BorderLayout.SOUTH);

		setContentPane(cont);

		pack();
	}

	private Component createView(final MemoryState msrOld, final MemoryState msrNew) {
		OfficePanel p = new OfficePanel();
		p.setLayout(new GridBagLayout());

		GridBagConstraints gbc = new GridBagConstraints();
		gbc.insets = new Insets(4, 4, 4, 4);
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.ipady = 4;
		gbc.ipadx = 4;
		gbc.fill = GridBagConstraints.BOTH;

		int y = 0;
		p.add(new JLabel("Адрес:"), OfficeUtils.bc(gbc, 0, y, 1, 1, 0.0, 0.0));
		// Address and size are read from the old state only and span three columns; no new value
		// is shown for them.
		p.add(ctf(String.format("0x%4X", msrOld.getAddress())), OfficeUtils.bc(gbc, 1, y++, 3, 1, 1.0, 0.0));
		p.add(new JLabel("Размер памяти, кБт:"), OfficeUtils.bc(gbc, 0, y, 1, 1, 0.0, 0.0));
		p.add(ctf("" + msrOld.getSize()), OfficeUtils.bc(gbc, 1, y++, 3, 1, 1.0, 0.0));

		p.add(new JLabel("Занято памяти, кБт:"), OfficeUtils.bc(gbc, 0, y, 1, 1, 0.0, 0.0));
		// From this row on, the old value goes in column 1 and the new one in column 3. y is
		// advanced only after the new value is placed.
		p.add(ctf("" + msrOld.getAllocated()), OfficeUtils.bc(gbc, 1, y , 1, 1, 1.0, 0.0));
		p.add(new JLabel(arrow), OfficeUtils.bc(gbc, 2, y, 1, 1, 0.0, 0.0));
		p.add(ctf("" + msrNew.getAllocated()), OfficeUtils.bc(gbc, 3, y++, 1, 1, 1.0, 0.0));

		p.add(new JLabel("Флаг состояния:"), OfficeUtils.bc(gbc, 0, y , 1, 1, 0.0, 0.0));
		p.add(ctf(Integer.toBinaryString(msrOld.getFlags())), OfficeUtils.bc(gbc, 1, y , 1, 1, 1.0, 0.0));
		p.add(new JLabel(arrow), OfficeUtils.bc(gbc, 2, y, 1, 1, 0.0, 0.0));
		p.add(ctf(Integer.toBinaryString(msrNew.getFlags())), OfficeUtils.bc(gbc, 3, y++, 1, 1, 1.0, 0.0));

		p.add(new JLabel("Неиспользуемых объектов:"), OfficeUtils.bc(gbc, 0, y , 1, 1, 0.0, 0.0));
		// Count and index are merged with toVal, the same byte-shift combination the Flash panel
		// uses.
		p.add(ctf("" + toVal(msrOld.getBadCount(), msrOld.getBadIndex())), OfficeUtils.bc(gbc, 1, y , 1, 1, 1.0, 0.0));
		p.add(new JLabel(arrow), OfficeUtils.bc(gbc, 2, y, 1, 1, 0.0, 0.0));
		p.add(ctf("" + toVal(msrNew.getBadCount(), msrNew.getBadIndex())), OfficeUtils.bc(gbc, 3, y++, 1, 1, 1.0, 0.0));

		p.add(new JLabel("Используемых объектов:"), OfficeUtils.bc(gbc, 0, y , 1, 1, 0.0, 0.0));
		p.add(ctf("" + msrOld.getObjectCount()), OfficeUtils.bc(gbc, 1, y , 1, 1, 1.0, 0.0));
		p.add(new JLabel(arrow), OfficeUtils.bc(gbc, 2, y, 1, 1, 0.0, 0.0));
		p.add(ctf("" + msrNew.getObjectCount()), OfficeUtils.bc(gbc, 3, y++, 1, 1, 1.0, 0.0));

		// The glue spans all four columns and absorbs extra height, keeping the rows at the top
		// above the separator.
		p.add(Box.createVerticalGlue(), OfficeUtils.bc(gbc, 0, y++, 4, 1, 1.0, 1.0));
		p.add(new OfficeSeparator(SwingConstants.HORIZONTAL), OfficeUtils.bc(gbc, 0, y++, 4, 1, 1.0, 0.0));

		return p;
	}

	@Override
	public void actionPerformed(final ActionEvent e) {
		final String cmd = e.getActionCommand();
		// Only the Close action is handled; any other command is ignored.
		switch (cmd) {
		case ACT_CANCEL:
			dispose();
			break;
		}
	}

	private JComponent createCommands() {
		Box box = Box.createHorizontalBox();
		box.add(Box.createHorizontalGlue());
		box.add(cmdCancel);
		return box;
	}

	private static JTextField ctf(final String txt) {
		// Eight columns set the preferred width. The field is read-only and right-aligned, so
		// numbers of different lengths end flush.
		JTextField t = new JTextField(8);
		t.setHorizontalAlignment(SwingConstants.RIGHT);
		t.setEditable(false);
		t.setText(txt);
		t.setFont(MONO);
		return t;
	}

	// Combines two values into one: high part shifted by a byte, low part in the lowest byte.
	private static int toVal(final int high, final int low) {
		// Example: high 1 and low 0xFF give 0x1FF, i.e. 511.
		return (high << 8) | low;
	}
}
