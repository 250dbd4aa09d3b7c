/*
 * Shows a modal dialog that compares a module's clocks with the PC clock: the RTC value from the
 * module's last packet, the module's last packet time, the local time, and their difference in
 * milliseconds. fill reads these from the module and sets the labels, and the constructor calls it
 * once before packing. A refresh is requested through config.readRtc(), either from the Update
 * button or from a Swing timer. That timer runs only while the checkbox is ticked, and its period
 * comes from the slider. The timer is created lazily and shared by the checkbox handler, the Close
 * button and the window listener, each of which can stop it.
 */
package st450.gui;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Date;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JSlider;
import javax.swing.Timer;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.log4j.Logger;

import st.office.gui.OfficeCheckBox;
import st.office.gui.OfficeCommandButton;
import st.office.gui.OfficeDialog;
import st.office.gui.OfficePanel;
import st.office.gui.OfficeSeparator;
import st.office.utils.OfficeUtils;
import st.utils.common.TimeUtils;

import st450.ST450Config;
import st450.module.ST450Module;
import st450.protocol.data.Rtc;

public class ST450RtcDialog extends OfficeDialog {
	private final static Logger logger = Logger.getLogger(ST450RtcDialog.class);

	private final OfficeCommandButton cmdClose = new OfficeCommandButton(" Закрыть ");
	private final OfficeCommandButton cmdUpdate = new OfficeCommandButton(" Обновить ");

	/**
	 * The pattern text stays visible until fill replaces it, and fill does so only when a module
	 * is given.
	 */
	private final JLabel lbModuleTime = new JLabel("dd-MM-YYYY HH-mm-ss.SSS");
	private final JLabel lbPcTime = new JLabel("dd-MM-YYYY HH-mm-ss.SSS");
	private final JLabel lbRtcTime = new JLabel("dd-MM-YYYY HH-mm-ss.SSS");
	private final JLabel lbDiff = new JLabel("");
	private final OfficeCheckBox chTime = new OfficeCheckBox("Автоматический опрос: 1 сек.", false);
	/**
	 * Polling period in seconds, from 1 to 10, starting at 1.
	 */
	private final JSlider slTime = new JSlider(1, 10, 1);

	private ST450Module module = null;
	private long diff = 0L;
	private Timer timer = null;
	private ST450Config config = null;

	public ST450RtcDialog(ST450Config config, ST450Module module, ImageIcon icon) {
		// Without a module the title shows 0 in place of the serial string.
		super("ST450 №" + (module != null ? module.getSerialString() : 0), icon, true);
		this.module = module;
		this.config = config;
		createComponents();
		// Stops polling when the window closes, so the timer does not keep firing for a dialog
		// that is gone.
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				if (timer != null) {
					timer.stop();
				}
			}

			public void windowClosed(WindowEvent e) {
				if (timer != null) {
					timer.stop();
				}
			}
		});
		fill(module);
		pack();
		OfficeUtils.center(this);
	}

	public final void fill(final ST450Module module) {
		// With a null module every label keeps its current text and diff stays unchanged.
		if (module != null) {
			final Date dt = new Date();
			// The packet payload is cast to Rtc, so a packet carrying any other data type throws
			// ClassCastException here.
			final Rtc tm = (Rtc) module.getPacket().getData();
			lbModuleTime.setText(TimeUtils.formatTimeInMsecSince2000(this.module.getLastPacketTime(), this.module.getLastPacketTimeMsec()));
			lbRtcTime.setText(tm.toString());
			lbPcTime.setText(TimeUtils.formatTime(dt, false));
			// device time minus local PC time, in milliseconds
			diff = TimeUtils.cvtMsecondsSince2000ToDate(this.module.getLastPacketTime(), this.module.getLastPacketTimeMsec()).getTime() - dt.getTime();
			lbDiff.setText("" + this.diff);
			logger.info("Текущая разница во времени ~: " + this.diff);
			logger.info("Время контроллера: " + lbModuleTime.getText() + ", локальное: " + lbPcTime.getText() + ", changed="
			        + module.isModuleAtLastPacketTimeChanged() + ", total=" + module.getModuleTotalPacketCount());
		}
	}

	private void createComponents() {
		final OfficePanel cont = new OfficePanel(new BorderLayout(4, 4));
		final OfficePanel home = new OfficePanel(new GridBagLayout());
		int y = 0;
		final GridBagConstraints gbc = new GridBagConstraints();
		gbc.insets = new Insets(4, 4, 4, 4);
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.ipady = 4;
		gbc.ipadx = 4;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		home.add(new JLabel("Текущее время RTC:"), OfficeUtils.bc(gbc, 0, y, 1, 1, 1, 0));
		home.add(lbRtcTime, OfficeUtils.bc(gbc, 1, y++, 1, 1, 1, 0));
		home.add(new OfficeSeparator(0), OfficeUtils.bc(gbc, 0, y++, 2, 1, 1, 0));
		home.add(new JLabel("Текущее время устройства:"), OfficeUtils.bc(gbc, 0, y, 1, 1, 1, 0));
		home.add(lbModuleTime, OfficeUtils.bc(gbc, 1, y++, 1, 1, 1, 0));
		home.add(new JLabel("Текущее время компьютера:"), OfficeUtils.bc(gbc, 0, y, 1, 1, 1, 0));
		home.add(lbPcTime, OfficeUtils.bc(gbc, 1, y++, 1, 1, 1, 0));
		home.add(new OfficeSeparator(0), OfficeUtils.bc(gbc, 0, y++, 2, 1, 1, 0));
		home.add(new JLabel("Текущее разница во времени (~):"), OfficeUtils.bc(gbc, 0, y, 1, 1, 1, 0));
		home.add(lbDiff, OfficeUtils.bc(gbc, 1, y++, 1, 1, 1, 0));
		home.add(new OfficeSeparator(0), OfficeUtils.bc(gbc, 0, y++, 2, 1, 1, 0));
		home.add(chTime, OfficeUtils.bc(gbc, 0, y++, 2, 1, 1, 0));
		home.add(slTime, OfficeUtils.bc(gbc, 0, y++, 2, 1, 1, 0));
		// Snapping with a major tick spacing of 1 keeps the value a whole number of seconds.
		slTime.setSnapToTicks(true);
		slTime.setPaintLabels(true);
		slTime.setPaintTicks(true);
		slTime.setPaintTrack(true);
		slTime.setOpaque(false);
		slTime.setMajorTickSpacing(1);
		// Only the checkbox label changes here, because the timer's period is read only when
		// polling is switched on.
		slTime.addChangeListener(new ChangeListener() {
			public void stateChanged(final ChangeEvent e) {
				chTime.setText("Автоматический опрос: " + slTime.getValue() + " сек.");
			}
		});
		chTime.addActionListener(e -> {
			if (chTime.isSelected()) {
				// The timer is built once and reused. Turning polling on again resets both delays
				// from the slider, so a value of 3 gives a 3000 ms period and a first tick after 3
				// seconds.
				if (timer == null) {
					timer = new Timer(slTime.getValue() * 1000, e1 -> update());
				} else {
					timer.setDelay(slTime.getValue() * 1000);
					timer.setInitialDelay(slTime.getValue() * 1000);
				}
				chTime.setText("Автоматический опрос: " + slTime.getValue() + " сек.");
				timer.start();
				// Manual refresh and the slider stay disabled while polling runs, so the period
				// cannot change under a running timer.
				cmdUpdate.setEnabled(false);
				slTime.setEnabled(false);
			} else {
				timer.stop();
				cmdUpdate.setEnabled(true);
				slTime.setEnabled(true);
			}
		});
		cont.setBorder(new EmptyBorder(8, 4, 4, 4));
		cont.add(home, BorderLayout.CENTER);
		cont.add(createCommands(), BorderLayout.SOUTH);
		setContentPane(cont);
		setResizable(false);
	}

	private JComponent createCommands() {
		final Box box = Box.createHorizontalBox();
		box.add(Box.createHorizontalGlue());
		box.add(this.cmdUpdate);
		box.add(Box.createHorizontalStrut(4));
		box.add(this.cmdClose);
		this.cmdUpdate.addActionListener(e -> update());
		// Clearing the field means windowClosed, which dispose triggers, finds no timer to stop.
		this.cmdClose.addActionListener(e -> {
			if (ST450RtcDialog.this.timer != null) {
				ST450RtcDialog.this.timer.stop();
				ST450RtcDialog.this.timer = null;
			}
			dispose();
		});
		return box;
	}

	/**
	 * Only requests a read through the config and does not call fill, so the labels do not change
	 * here. Without a module nothing is requested.
	 */
	private void update() {
		if (module != null) {
			config.readRtc();
		}
	}
}
