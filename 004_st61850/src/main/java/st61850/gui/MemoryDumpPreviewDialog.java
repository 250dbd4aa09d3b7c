/*
 * A dialog for previewing a memory dump before upload. It shows a header with the dump date,
 * device model and serial, plus one tab per memory page; each tab lists that page's state fields
 * and a hex listing of its bytes. The constructor builds every component once from the
 * MemoryDumpTotal. Pages out of sector size and a wrong model are shown in red. showMemory returns
 * the flag set by the button handler, so its result is only meaningful when setVisible blocks
 * until dispose is called.
 */
package st61850.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.SimpleDateFormat;

import javax.swing.Action;
import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

import st.office.gui.OfficeCommandButton;
import st.office.gui.OfficeDialog;
import st.office.gui.OfficePanel;
import st.office.gui.OfficeScrollPane;
import st.office.gui.OfficeSimpleTabbedPane;
import st.office.utils.OfficeUtils;
import st.utils.common.STUtilities;

import st61850.protocol.STProtocol61850;
import st61850.protocol.data.MemoryDump;
import st61850.protocol.data.MemoryDumpTotal;
import st61850.utils.ST61850Utils;

public class MemoryDumpPreviewDialog extends OfficeDialog implements ActionListener, STProtocol61850 {
	private final MemoryDumpTotal dumpTotal;

	private static final String ACT_OK = "upload";
	private static final String ACT_CANCEL = "cancel";
	private final Action actionUpload = OfficeUtils.createAction("Загрузить", ST61850Utils.getChangeIcon(), ACT_OK, this);
	private final Action actionCancel = OfficeUtils.createAction("Закрыть", ST61850Utils.getCloseIcon(), ACT_CANCEL, this);
	private final OfficeSimpleTabbedPane tabber = new OfficeSimpleTabbedPane();

	private final OfficeCommandButton cmdCancel = new OfficeCommandButton(actionCancel);
	private final OfficeCommandButton cmdUpload = new OfficeCommandButton(actionUpload);
	/**
	 * Slot i holds the panel for page i and is also tab index i, which createComponents relies on
	 * when it calls setForegroundAt(i).
	 */
	private final MSP[] msp = new MSP[MemoryDumpTotal.getMemoryDumpPagesCount()];
	/**
	 * Only actionPerformed sets this to true, on Upload. If the window is closed any other way it
	 * stays false.
	 */
	private boolean accepted = false;

	/**
	 * Demo entry point with sample model and serial values. System.exit runs once setVisible
	 * returns.
	 */
	public static void main(final String... args) {
		STUtilities.setLookAndFeel();
		new MemoryDumpPreviewDialog(new MemoryDumpTotal("model", "444")).setVisible(true);
		System.exit(0);
	}

	public MemoryDumpPreviewDialog(final MemoryDumpTotal dumpTotal) {
		super("Содержимое памяти", ST61850Utils.getIcon("Download.png"), true);
		this.dumpTotal = dumpTotal;
		createComponents();
		OfficeUtils.center(this);
	}

	public boolean showMemory() {
		// Resets the flag so that a second call does not return the result of an earlier Upload.
		accepted = false;
		setVisible(true);
		return accepted;
	}

	private void createComponents() {
		final OfficePanel cont = new OfficePanel(new BorderLayout(4, 4));
		cont.setBorder(new EmptyBorder(6, 4, 4, 4));

		for (int i = 0; i < msp.length; i++) {
			msp[i] = new MemoryDumpPreviewDialog.MSP(dumpTotal.getMemoryDumpForPage(i));
			tabber.addTab(MemoryDumpTotal.getMemoryDumpPageName(i), msp[i]);
			// Both the tab title and the panel's size and content fields turn red. The tab must
			// already be added at index i before setForegroundAt(i) is called.
			if (dumpTotal.isOutOfSectorSize(i)) {
				msp[i].setForeground(Color.red);
				tabber.setForegroundAt(i, Color.red);
			}
		}

		cont.add(createInfo(), BorderLayout.NORTH);
		cont.add(tabber, BorderLayout.CENTER);
		cont.add(createCommands(), BorderLayout.SOUTH);

		setContentPane(cont);
		// pack runs after the content pane is set, so the dialog is sized to the complete layout.
		pack();
	}

	@Override
	public void actionPerformed(final ActionEvent e) {
		final String cmd = e.getActionCommand();
		// Any command other than the two constants is ignored and leaves the dialog open.
		switch (cmd) {
		case ACT_OK:
			accepted = true;
			dispose();
			break;
		case ACT_CANCEL:
			accepted = false;
			dispose();
			break;
		}
	}

	private JComponent createCommands() {
		final Box box = Box.createHorizontalBox();
		box.add(Box.createHorizontalGlue());
		box.add(cmdUpload);
		box.add(Box.createHorizontalStrut(4));
		box.add(cmdCancel);
		return box;
	}

	private JComponent createInfo() {
		final OfficePanel p = new OfficePanel(new GridBagLayout());

		final GridBagConstraints gbc = new GridBagConstraints();
		gbc.insets = new Insets(4, 4, 4, 4);
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.ipady = 4;
		gbc.ipadx = 4;
		gbc.fill = GridBagConstraints.BOTH;
		int y = 0;

		p.add(new JLabel("Дата записи:"), OfficeUtils.bc(gbc, 0, y, 1, 1, 0, 0));
		JTextField t;
		// The month is written in full in the default locale. The field is made read-only just
		// after it is added.
		p.add(t = new JTextField(new SimpleDateFormat("dd MMMM yyyy в HH:mm").format(dumpTotal.getDateOfDump())),
				OfficeUtils.bc(gbc, 1, y++, 1, 1, 1, 0));
		t.setEditable(false);

		JLabel l;
		p.add(l = new JLabel("Модель устройства:"), OfficeUtils.bc(gbc, 0, y, 1, 1, 0, 0));
		p.add(t = new JTextField(dumpTotal.getDeviceModel()), OfficeUtils.bc(gbc, 1, y++, 1, 1, 1, 0));
		// The label and the value both turn red, so a wrong model stands out in the header.
		if (dumpTotal.isWrongModel()) {
			l.setForeground(Color.red);
			t.setForeground(Color.red);
		}
		t.setEditable(false);

		p.add(new JLabel("Серийный номер:"), OfficeUtils.bc(gbc, 0, y, 1, 1, 0, 0));
		// Concatenating with an empty string turns the serial into text, whatever its type.
		p.add(t = new JTextField("" + dumpTotal.getDeviceSerial()), OfficeUtils.bc(gbc, 1, y++, 1, 1, 1, 0));
		t.setEditable(false);

		return p;
	}

	/**
	 * Panel for one memory page. It holds the current MemoryDump and read-only monospaced fields
	 * that are filled by setMemoryDump.
	 */
	static class MSP extends OfficePanel {
		private final JTextField txtAddress = ctf();
		private final JTextField txtSize = ctf();
		private final JTextField txtAllocated = ctf();
		private final JTextField txtFlags = ctf();
		private final JTextField txtBadIndex = ctf();
		private final JTextField txtBadCount = ctf();
		private final JTextField txtObjectCount = ctf();
		private final JTextArea txtContent = ctfa();
		private MemoryDump ms;

		MSP(final MemoryDump ms) {
			init(ms);
		}

		// May be called from the superclass constructor, before the fields are initialized
		@Override
		public void setForeground(final Color color) {
			// Only the size field and the content area change colour; the other fields keep their
			// default foreground.
			if (txtSize != null)
				txtSize.setForeground(color);
			if (txtContent != null)
				txtContent.setForeground(color);
		}

		private void init(final MemoryDump ms) {
			setLayout(new GridBagLayout());
			setBorder(new EmptyBorder(4, 4, 4, 4));

			final GridBagConstraints gbc = new GridBagConstraints();
			gbc.insets = new Insets(4, 4, 4, 4);
			gbc.anchor = GridBagConstraints.NORTHWEST;
			gbc.ipady = 4;
			gbc.ipadx = 4;
			gbc.fill = GridBagConstraints.BOTH;
			int y = 0;

			add(new JLabel("Адрес в памяти:"), OfficeUtils.bc(gbc, 0, y, 1, 1, 0, 0));
			add(txtAddress, OfficeUtils.bc(gbc, 1, y++, 1, 1, 1, 0));

			add(new JLabel("Размер памяти:"), OfficeUtils.bc(gbc, 0, y, 1, 1, 0, 0));
			add(txtSize, OfficeUtils.bc(gbc, 1, y++, 1, 1, 1, 0));

			add(new JLabel("Занято памяти:"), OfficeUtils.bc(gbc, 0, y, 1, 1, 0, 0));
			add(txtAllocated, OfficeUtils.bc(gbc, 1, y++, 1, 1, 1, 0));

			add(new JLabel("Флаг состояния памяти:"), OfficeUtils.bc(gbc, 0, y, 1, 1, 0, 0));
			add(txtFlags, OfficeUtils.bc(gbc, 1, y++, 1, 1, 1, 0));

			add(new JLabel("Индекс объекта с ошибкой:"), OfficeUtils.bc(gbc, 0, y, 1, 1, 0, 0));
			add(txtBadIndex, OfficeUtils.bc(gbc, 1, y++, 1, 1, 1, 0));

			add(new JLabel("Количество объектов с ошибками:"), OfficeUtils.bc(gbc, 0, y, 1, 1, 0, 0));
			add(txtBadCount, OfficeUtils.bc(gbc, 1, y++, 1, 1, 1, 0));

			add(new JLabel("Количество объектов:"), OfficeUtils.bc(gbc, 0, y, 1, 1, 0, 0));
			add(txtObjectCount, OfficeUtils.bc(gbc, 1, y++, 1, 1, 1, 0));

			// The label and the scroll pane span both columns. Only the scroll pane has weighty 1,
			// so it takes all extra vertical space.
			add(new JLabel("Содержимое памяти:"), OfficeUtils.bc(gbc, 0, y++, 2, 1, 1, 0));
			OfficeScrollPane jsp;
			add(jsp = new OfficeScrollPane(txtContent), OfficeUtils.bc(gbc, 0, y++, 2, 1, 1, 1));

			setMemoryDump(ms);
		}

		/**
		 * The instance fields call ctf() when each panel is built, which happens after class
		 * initialisation. By then this static font is already set.
		 */
		private static final Font MONO = new Font(Font.MONOSPACED, Font.PLAIN, 12);

		private static JTextField ctf() {
			final JTextField t = new JTextField(24);
			t.setHorizontalAlignment(SwingConstants.RIGHT);
			t.setEditable(false);
			t.setFont(MONO);
			return t;
		}

		private static JTextArea ctfa() {
			final JTextArea t = new JTextArea(10, 80);
			t.setEditable(false);
			t.setFont(MONO);
			return t;
		}

		public MemoryDump getMemoryDump() {
			return ms;
		}

		public void setMemoryDump(final MemoryDump ms) {
			this.ms = ms;
			if (ms != null) {
				// %4X pads with spaces, not zeros, to a width of 4. For example, address 0x1A
				// becomes "0x  1A" and 0x1234 becomes "0x1234".
				txtAddress.setText(String.format("0x%4X", ms.getMemoryState().getAddress()));
				txtSize.setText("" + ms.getMemoryState().getSize());
				txtAllocated.setText("" + ms.getMemoryState().getAllocated());
				// Flags are shown in binary without leading zeros, so 5 shows as "101".
				txtFlags.setText(Integer.toBinaryString(ms.getMemoryState().getFlags()));
				txtBadIndex.setText("" + ms.getMemoryState().getBadIndex());
				txtBadCount.setText("" + ms.getMemoryState().getBadCount());
				txtObjectCount.setText("" + ms.getMemoryState().getObjectCount());
				txtContent.setText(toHex(ms.getContent()));
			} else {
				// A null dump resets every field to zero, so no values from the previous dump
				// remain on screen.
				txtAddress.setText("0x0");
				txtSize.setText("0");
				txtAllocated.setText("0");
				txtFlags.setText("0");
				txtBadIndex.setText("0");
				txtBadCount.setText("0");
				txtObjectCount.setText("0");
				txtContent.setText("0x0");
			}
		}

		/**
		 * Null and empty input both give an empty string. Otherwise each byte is written as "0xNN
		 * " and a line break follows every sixteenth byte.
		 */
		private String toHex(final byte[] b) {
			if ((b == null) || (b.length == 0))
				return "";
			final StringBuilder sb = new StringBuilder();
			for (int i = 0; i < b.length; i++) {
				// For a Byte argument, the formatter treats a negative value as unsigned, so -1
				// prints as "0xFF".
				sb.append(String.format("0x%02X ", Byte.valueOf(b[i])));
				// Here 0x10 is 16, so the break comes after bytes 16, 32 and so on. With 20 bytes,
				// the first line holds 16 entries and the second holds 4, with no trailing break.
				if (((i + 1) % 0x10) == 0)
					sb.append("\n");
			}
			return sb.toString();
		}
	}
}
