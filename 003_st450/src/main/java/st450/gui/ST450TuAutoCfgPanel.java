/*
 * Edits the telecontrol (TU) blocking settings of a TuAutoConfig packet: an enable flag, and for
 * each TU channel up to twelve, the number of the TS input that blocks it. setPacket and setData
 * load a config into the controls and keep a reference to it. getData writes the controls back
 * into that same object and returns it, or returns null when nothing is loaded. checkActivity
 * works out which controls are enabled from the two check boxes. It runs at the end of every
 * setData call and whenever either box is toggled.
 */
package st450.gui;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.Box;
import javax.swing.JFrame;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import st.office.gui.OfficeCheckBox;
import st.office.gui.OfficePanel;
import st.office.utils.OfficeUtils;

import st450.controls.LabeledSpinner;
import st450.protocol.ST450Packet;
import st450.protocol.ST450PacketData;
import st450.protocol.data.TuAutoConfig;

public class ST450TuAutoCfgPanel extends CfgPanel {

	/**
	 * Fixes how many per-channel spinner rows are built; rows past the loaded tuCount are shown as
	 * 0 and disabled.
	 */
	private static final int MAX_TU_COUNT = 12;

	private final LabeledSpinner spBind[] = new LabeledSpinner[MAX_TU_COUNT];
	private final JSpinner spAll = new JSpinner(new SpinnerNumberModel(1, 1, 32, 1));
	private final OfficeCheckBox chEn = new OfficeCheckBox("Разрешить блокировку ТУ с помощью ТС", true);
	private final OfficeCheckBox chAll = new OfficeCheckBox("Для блокировки всех ТУ использовать ТС:", false);
	private TuAutoConfig config;
	/**
	 * Starts at MAX_TU_COUNT, so all twelve rows take part in checkActivity until a config
	 * supplies its own count.
	 */
	private int tuCount = MAX_TU_COUNT;
	private int tsCount;

	public ST450TuAutoCfgPanel() {
		super("Параметры блокировки ТУ");
		_createComponents();
		setData(null);
		checkActivity();
	}

	@Override
	public void setPacket(ST450Packet packet) {
		if (packet != null && packet.getData() != null && packet.getData() instanceof TuAutoConfig) {
			setData((ST450PacketData) packet.getData());
		} else {
			setData(null);
		}
	}

	@Override
	public ST450PacketData getData() {
		if (config != null) {
			// Writes 3 (bits 0 and 1) or 0, matching setData, which treats the feature as on only
			// when both bits are set.
			config.setEnableTu(chEn.isSelected() ? 3 : 0);
			// With zero channels the config's existing binding array is left untouched.
			if (tuCount > 0) {
				final int[] bnd = new int[tuCount];
				for (int i = 0; i < tuCount; ++i) {
					// The array is tuCount long, not twelve. With the common option and spAll at
					// 5, three channels give {5, 5, 5}; otherwise each row's own spinner value is
					// used.
					bnd[i] = chAll.isSelected() ? (Integer) spAll.getValue() : (int) spBind[i].getValue();
				}
				config.setTsBind(bnd);
			}
		}
		return config;
	}

	@Override
	public void clear() {
		super.clear();
		config = null;
	}

	@Override
	public void setData(ST450PacketData packet) {
		if (packet == null) {
			clear();
		} else {
			updateTitle();
			config = (TuAutoConfig) packet;
			tuCount = config.getTuCount();
			tsCount = config.getTsCount();
			boolean eq = true;
			int pbnd = 0;
			// An enableTu of 1 or 2 leaves the box unchecked; it needs both bits and at least one
			// TU and one TS.
			chEn.setSelected((config.getEnableTu() & 1) != 0 && (config.getEnableTu() & 2) != 0 && tuCount > 0 && tsCount > 0);
			chEn.setEnabled(tuCount > 0 && tsCount > 0);
			chAll.setEnabled(tuCount > 0 && tsCount > 0);
			spAll.setEnabled(tuCount > 0 && tsCount > 0);
			if (tuCount > 0 && tsCount > 0) {
				final int[] bnd = config.getTsBind();
				// Each active channel's binding is compared with the first one. For bnd {4, 4, 4}
				// eq stays true, so chAll is ticked and spAll shows 4; for {4, 7} the rows stay
				// individual.
				for (int i = 0; i < spBind.length; ++i) {
					if (i == 0) {
						pbnd = bnd[i];
					}
					if (i < tuCount) {
						spBind[i].setValue(bnd[i]);
						if (bnd[i] != pbnd && eq == true) {
							eq = false;
						}
						spBind[i].setEnabled(true);
					} else {
						spBind[i].setValue(0L);
						spBind[i].setEnabled(false);
					}
				}
				if (eq) {
					spAll.setValue(pbnd);
				}
				chAll.setSelected(eq);
			} else {
				for (LabeledSpinner spBind1 : spBind) {
					spBind1.setValue(0L);
					spBind1.setEnabled(false);
				}
			}
		}
		// This overrides the enabled states set above with the ones derived from the current check
		// box selection.
		checkActivity();
	}

	private void _createComponents() {
		final Box pall = Box.createHorizontalBox();
		final OfficePanel p = new OfficePanel();
		setLayout(new GridBagLayout());
		add(p);
		p.setLayout(new GridBagLayout());
		final GridBagConstraints gbc = new GridBagConstraints();
		gbc.insets = new Insets(4, 4, 4, 4);
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.ipady = 4;
		gbc.ipadx = 4;
		gbc.fill = GridBagConstraints.BOTH;
		int y = 0;
		p.add(chEn, OfficeUtils.bc(gbc, 0, y++, 2, 1, 1.0, 0.0));
		p.add(pall, OfficeUtils.bc(gbc, 0, y++, 2, 1, 1.0, 0.0));
		pall.add(chAll);
		pall.add(spAll);
		int i = 0;
		while (i < spBind.length) {
			// Each row accepts 0 to 32 in steps of 1, and its label carries the 1-based channel
			// number.
			spBind[i] = new LabeledSpinner("Номер ТС блокирующего ТУ №" + (i + 1) + ":", 0L, 32L, 1L);
			p.add(spBind[i].getLabel(), OfficeUtils.bc(gbc, 0, y, 1, 1, 0.0, 0.0));
			p.add(spBind[i].getSpinner(), OfficeUtils.bc(gbc, 1, y, 1, 1, 1.0, 0.0));
			++i;
			++y;
		}
		chEn.addActionListener(e -> {
			checkActivity();
		});
		chAll.addActionListener(e -> {
			checkActivity();
		});
		// Moving the common spinner copies its value into the first tuCount rows, so they show
		// what getData will store.
		spAll.addChangeListener(e -> {
			for (int i1 = 0; i1 < spBind.length; ++i1) {
				if (i1 < tuCount) {
					spBind[i1].setValue((Integer) spAll.getValue());
				}
			}
		});
		// Glue with vertical weight 1 takes up spare height, keeping the rows at the top.
		p.add(Box.createVerticalGlue(), OfficeUtils.bc(gbc, 0, y, 2, 1, 1.0, 1.0));
	}

	/**
	 * chAll is usable only while chEn is checked. The rows are usable only while chEn is checked
	 * and chAll is not. spAll is usable only while chAll is both checked and enabled.
	 */
	public void checkActivity() {
		boolean b = chEn.isSelected();
		chAll.setEnabled(b);
		b = !chAll.isSelected() && b;
		spAll.setEnabled(chAll.isSelected() && chAll.isEnabled());
		for (int i = 0; i < spBind.length; ++i) {
			if (i < tuCount) {
				spBind[i].setEnabled(b);
				if (chAll.isSelected()) {
					// With the common option selected, they mirror the common value so the form shows what
					// getData will write.
					spBind[i].setValue((Integer) spAll.getValue());
				}
			}
		}
	}

	public static void main(String... args) {
		// Used only for testing purposes
		final JFrame f = new JFrame("Demo");
		f.setContentPane(new ST450TuAutoCfgPanel());
		f.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		f.pack();
		f.setVisible(true);
	}

}
