/*
 * Read-only panel that shows one MemoryState as six labelled text fields in a two-column grid. The
 * constructor lays out the grid and then calls setMemoryState to fill the fields. setMemoryState
 * can be called again later to replace the shown values, and getMemoryState returns the last state
 * given.
 */
package st61850.gui;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

import st.office.gui.OfficePanel;
import st.office.utils.OfficeUtils;

import st61850.protocol.data.MemoryState;

public class Flash extends OfficePanel {

	private final JTextField txtAddress = Utils61850.createTextField();
	private final JTextField txtSize = Utils61850.createTextField();
	private final JTextField txtAllocated = Utils61850.createTextField();
	private final JTextField txtFlags = Utils61850.createTextField();
	private final JTextField txtBadCount = Utils61850.createTextField();
	private final JTextField txtObjectCount = Utils61850.createTextField();

	private MemoryState ms;

	public Flash(final MemoryState ms) {
		init(ms);
	}

	private void init(final MemoryState ms) {
		setLayout(new GridBagLayout());
		setBorder(new EmptyBorder(4, 4, 4, 4));

		GridBagConstraints gbc;
		gbc = new GridBagConstraints();
		gbc.insets = new Insets(4, 4, 4, 4);
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.ipady = 4;
		gbc.ipadx = 4;
		gbc.fill = GridBagConstraints.BOTH;

		int y = 0;
		add(new JLabel("Адрес в памяти:"), OfficeUtils.bc(gbc, 0, y, 1, 1, 0.0, 0.0));
		add(txtAddress, OfficeUtils.bc(gbc, 1, y++, 1, 1, 1.0, 0.0));
		add(new JLabel("Размер памяти, kBt:"), OfficeUtils.bc(gbc, 0, y, 1, 1, 0.0, 0.0));
		add(txtSize, OfficeUtils.bc(gbc, 1, y++, 1, 1, 1.0, 0.0));
		add(new JLabel("Занято памяти, kBt:"), OfficeUtils.bc(gbc, 0, y, 1, 1, 0.0, 0.0));
		add(txtAllocated, OfficeUtils.bc(gbc, 1, y++, 1, 1, 1.0, 0.0));
		add(new JLabel("Флаг состояния памяти:"), OfficeUtils.bc(gbc, 0, y, 1, 1, 0.0, 0.0));
		add(txtFlags, OfficeUtils.bc(gbc, 1, y++, 1, 1, 1.0, 0.0));

		add(new JLabel("Количество неиспользуемых объектов:"), OfficeUtils.bc(gbc, 0, y, 1, 1, 0.0, 0.0));
		add(txtBadCount, OfficeUtils.bc(gbc, 1, y++, 1, 1, 1.0, 0.0));
		add(new JLabel("Количество используемых объектов:"), OfficeUtils.bc(gbc, 0, y, 1, 1, 0.0, 0.0));
		add(txtObjectCount, OfficeUtils.bc(gbc, 1, y++, 1, 1, 1.0, 0.0));

		// Glue with weighty 1.0 takes all spare vertical space, so the rows stay packed at the
		// top.
		add(Box.createVerticalGlue(), OfficeUtils.bc(gbc, 0, y++, 2, 1, 1.0, 1.0));

		setMemoryState(ms);
	}

	public MemoryState getMemoryState() {
		return ms;
	}

	/**
	 * ms must not be null, since each getter is called on it without a check.
	 */
	public void setMemoryState(final MemoryState ms) {
		this.ms = ms;
		// The width 4 pads with spaces, not zeros: an address of 0x1A shows as "0x  1A", and
		// values above 0xFFFF print all their digits.
		txtAddress.setText(String.format("0x%4X", ms.getAddress()));
		txtSize.setText("" + ms.getSize());
		txtAllocated.setText("" + ms.getAllocated());
		// Binary without leading zeros, e.g. flags 5 show as "101".
		txtFlags.setText(Integer.toBinaryString(ms.getFlags()));
		txtBadCount.setText("" + toVal(ms.getBadCount(), ms.getBadIndex()));
		txtObjectCount.setText("" + ms.getObjectCount());
	}

	// Combines two values into one: high part shifted by a byte, low part in the lowest byte.
	private static int toVal(final int high, final int low) {
		// Example: high 2 and low 5 give 0x205, i.e. 517. Low is OR-ed in unmasked, so it is
		// expected to lie in 0..255.
		return (high << 8) | low;
	}
}
