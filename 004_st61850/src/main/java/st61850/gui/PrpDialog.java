/*
 * Modal editor for a controller's PRP settings: device name, password, PRP and TU flags, sliding
 * window sizes, one TuPanel per TU channel, and a select timeout. The constructor builds the
 * layout from config.getTuNum() and then fills the controls from the same config. "Готово" checks
 * the input, writes every control back into that config object, and closes. "Закрыть" closes
 * without writing anything. setVisible() shows the dialog and returns the config if it was
 * accepted, or null otherwise.
 */
package st61850.gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import st.office.gui.OfficeCheckBox;
import st.office.gui.OfficeCommandButton;
import st.office.gui.OfficeDialog;
import st.office.gui.OfficePanel;
import st.office.gui.OfficeRadioButton;
import st.office.gui.OfficeScrollPane;
import st.office.gui.OfficeSeparator;
import st.office.utils.OfficeUtils;
import st.utils.common.STUtilities;

import st61850.protocol.data.PrpConfig;

public class PrpDialog extends OfficeDialog {

  private final OfficeCommandButton cmdClose = new OfficeCommandButton(" Закрыть ");
  private final OfficeCommandButton cmdChange = new OfficeCommandButton(" Готово ");
  private final OfficeCheckBox chGooseFlag = new OfficeCheckBox("PRP Enabled for GOOSE", true);
  private final OfficeCheckBox chMmsFlag = new OfficeCheckBox("PRP Enabled for MMS", true);
  private final OfficeCheckBox chTuOverGooseFlag = new OfficeCheckBox("TU over GOOSE enabled", true);
  private final OfficeCheckBox chTuOver61850Flag = new OfficeCheckBox("TU over 61850 enabled", true);
  private final OfficeCheckBox chGoosePubFlag = new OfficeCheckBox("GOOSE distribution enabled", true);
  private final OfficeCheckBox chPrpCrtSysObjEnabledFlag = new OfficeCheckBox("Create system data objects, data sets, logs, reports enabled", true);
  private final OfficeCheckBox chPrpWriteDataForSpSvCfDcEnabled = new OfficeCheckBox("Writable data model for elements - SP, SV, CF, DC enabled", true);
  /**
   * Select timeout in ms, 0 to 60000 in steps of 10, default 15000; it and its label are enabled
   * only when the config has at least one TU.
   */
  private final JSpinner spSlTimeout = new JSpinner(new SpinnerNumberModel(15000, 0, 60000, 10));
  private final JLabel lbSlTimeout = new JLabel("Select timeout, ms:");
  private final JSpinner spSlideWindowSizeGoose = new JSpinner(new SpinnerNumberModel(1, 1, 32768, 1));
  private final JSpinner spSlideWindowSizeMms = new JSpinner(new SpinnerNumberModel(1, 1, 10, 1));
  private final JTextField txtDeviceName = new JTextField(31);
  private final JTextField txtPassword = new JTextField(31);
  /**
   * One panel per TU channel, sized from config.getTuNum() and filled by createComponents; it
   * stays empty when there are no TUs.
   */
  private final TuPanel tup[];
  private final PrpConfig config;
  /**
   * Set to true only after "Готово" succeeds and to false by "Закрыть"; setVisible() reads it to
   * choose its return value.
   */
  private boolean changed = false;

  /**
   * The order matters: tup must be allocated before createComponents fills it, and fill runs last
   * because it loops over tup and sets the spinners it loads.
   */
  public PrpDialog(PrpConfig config, ImageIcon icon) {
    super("PRP настройки контроллера", STUtilities.getIcon32(icon), true);
    this.config = config;
    tup = new TuPanel[config.getTuNum()];
    createComponents(config.getTuNum());
    OfficeUtils.center(this);
    fill(config);
  }

  /**
   * Resets the checkboxes, window sizes and text fields and disables every TU panel and the
   * timeout; the timeout spinner's value is left as it is.
   */
  public void clear() {
    chGooseFlag.setSelected(false);
    chMmsFlag.setSelected(false);
    chTuOverGooseFlag.setSelected(false);
    chTuOver61850Flag.setSelected(false);
    chGoosePubFlag.setSelected(false);
    chPrpCrtSysObjEnabledFlag.setSelected(false);
    chPrpWriteDataForSpSvCfDcEnabled.setSelected(false);
    spSlideWindowSizeGoose.setValue(1);
    spSlideWindowSizeMms.setValue(1);
    txtDeviceName.setText("");
    txtPassword.setText("");
    for (TuPanel t : tup) {
      t.setEnabled(false);
    }
    spSlTimeout.setEnabled(false);
    lbSlTimeout.setEnabled(false);
  }

  /**
   * Loads the controls from the config; with null it applies the same defaults as clear(). TU
   * panels and the timeout are enabled only when the config reports more than zero TUs.
   */
  private void fill(PrpConfig prpConfig) {
    boolean tu = false;
    if (prpConfig != null) {
      txtDeviceName.setText(prpConfig.getDeviceName());
      txtPassword.setText(prpConfig.getPassword());
      chGooseFlag.setSelected(prpConfig.isPrpForGooseEnabled());
      chMmsFlag.setSelected(prpConfig.isPrpForMmsEnabled());
      spSlideWindowSizeGoose.setValue(prpConfig.getSlideWindowSizeGoose());
      spSlideWindowSizeMms.setValue(prpConfig.getSlideWindowSizeMms());
      chTuOverGooseFlag.setSelected(prpConfig.isTuOverGooseEnabled());
      chTuOver61850Flag.setSelected(prpConfig.isTuOver61850Enabled());
      chGoosePubFlag.setSelected(prpConfig.isGoosePubEnabled());
      chPrpCrtSysObjEnabledFlag.setSelected(prpConfig.isCreateSystemObjectsEnabled());
      chPrpWriteDataForSpSvCfDcEnabled.setSelected(prpConfig.isWriteDataForSpSvCfDcEanbled());
      // The TU count also sets the enabled state further down, so a config with no TUs leaves the
      // timeout spinner at its default of 15000.
      tu = prpConfig.getTuNum() > 0;
      if (tu) {
        for (TuPanel t : tup) {
          t.setParam(prpConfig);
        }
        spSlTimeout.setValue(prpConfig.getSelTimeout());
      }
    } else {
      txtPassword.setText("");
      txtDeviceName.setText("");
      chGooseFlag.setSelected(false);
      chMmsFlag.setSelected(false);
      chTuOverGooseFlag.setSelected(false);
      chTuOver61850Flag.setSelected(false);
      chGoosePubFlag.setSelected(false);
      chPrpCrtSysObjEnabledFlag.setSelected(false);
      chPrpWriteDataForSpSvCfDcEnabled.setSelected(false);
      spSlideWindowSizeGoose.setValue(1);
      spSlideWindowSizeMms.setValue(1);
    }
    // This loop runs in both branches, so with a null config any existing TU panels end up
    // disabled.
    for (TuPanel t : tup) {
      t.setEnabled(tu);
    }
    spSlTimeout.setEnabled(tu);
    lbSlTimeout.setEnabled(tu);
  }

  /**
   * Returns the same instance passed to the constructor; changePrpConfig edits this object in
   * place.
   */
  public PrpConfig getPrpConfig() {
    return config;
  }

  /**
   * After setVisible(true) returns, which for a modal dialog is once it is disposed, returns the
   * config if "Готово" succeeded and null for "Закрыть".
   */
  public PrpConfig setVisible() {
    setVisible(true);
    return changed ? config : null;
  }

  /**
   * Lays out the general settings in a two-column GridBagLayout on the west side; TU panels go in
   * a scroll pane in the centre, and the buttons go along the bottom.
   */
  private void createComponents(int tuNum) {
    OfficePanel cont = new OfficePanel(new BorderLayout(4, 4));
    OfficePanel home = new OfficePanel(new GridBagLayout());
    GridBagConstraints gbc = new GridBagConstraints();

    gbc.insets = new Insets(4, 4, 4, 4);
    gbc.anchor = GridBagConstraints.NORTHWEST;
    gbc.ipady = 4;
    gbc.ipadx = 4;
    gbc.fill = GridBagConstraints.BOTH;
    int y = 0;
    // y is the current grid row; a label and its field share a row, and only the second add moves
    // y on.
    home.add(new JLabel("Device name:"), OfficeUtils.bc(gbc, 0, y, 1, 1, .0, .0));
    home.add(txtDeviceName, OfficeUtils.bc(gbc, 1, y++, 1, 1, 1., .0));
    home.add(new JLabel("Device password:"), OfficeUtils.bc(gbc, 0, y, 1, 1, .0, .0));
    home.add(txtPassword, OfficeUtils.bc(gbc, 1, y++, 1, 1, 1., .0));

    home.add(new OfficeSeparator(SwingConstants.HORIZONTAL), OfficeUtils.bc(gbc, 0, y++, 2, 1, 1., .0));
    home.add(chGooseFlag, OfficeUtils.bc(gbc, 0, y++, 2, 1, 1., .0));
    home.add(new JLabel("Slide window size (GOOSE):"), OfficeUtils.bc(gbc, 0, y, 1, 1, .0, .0));
    home.add(spSlideWindowSizeGoose, OfficeUtils.bc(gbc, 1, y++, 1, 1, .0, .0));

    home.add(new OfficeSeparator(SwingConstants.HORIZONTAL), OfficeUtils.bc(gbc, 0, y++, 2, 1, .0, .0));
    home.add(chMmsFlag, OfficeUtils.bc(gbc, 0, y++, 2, 1, 1., .0));
    home.add(new JLabel("Slide window size (MMS):"), OfficeUtils.bc(gbc, 0, y, 1, 1, .0, .0));
    home.add(spSlideWindowSizeMms, OfficeUtils.bc(gbc, 1, y++, 1, 1, .0, .0));

    home.add(chTuOverGooseFlag, OfficeUtils.bc(gbc, 0, y++, 2, 1, 1., .0));
    home.add(chTuOver61850Flag, OfficeUtils.bc(gbc, 0, y++, 2, 1, 1., .0));
    home.add(chGoosePubFlag, OfficeUtils.bc(gbc, 0, y++, 2, 1, 1., .0));
    home.add(chPrpCrtSysObjEnabledFlag, OfficeUtils.bc(gbc, 0, y++, 2, 1, 1., .0));
    home.add(chPrpWriteDataForSpSvCfDcEnabled, OfficeUtils.bc(gbc, 0, y++, 2, 1, 1., .0));
    home.add(new OfficeSeparator(SwingConstants.HORIZONTAL), OfficeUtils.bc(gbc, 0, y++, 2, 1, 1., .0));

    // With zero TUs there is no scroll pane and no timeout row, and tup stays empty.
    if (tuNum > 0) {
      OfficePanel tu = new OfficePanel(new GridLayout(tuNum, 1, 2, 2));
      for (int i = 0; i < tuNum; i++) {
        // The tu panel uses a GridLayout, which ignores the constraint object passed here; panels
        // are stacked one per row in the order they are added.
        tu.add(tup[i] = new TuPanel(i), OfficeUtils.bc(gbc, 0, y++, 2, 1, 1., .0));
      }
      OfficeScrollPane jsp = new OfficeScrollPane(tu);
      // The scroll viewport is two panels tall and 40 pixels wider than one panel, so with three
      // or more TUs the rest scroll.
      Dimension d = tup[0].getPreferredSize();
      d.height *= 2;
      d.width += 40;
      jsp.setPreferredSize(d);
      jsp.setBorder(new EmptyBorder(0, 0, 0, 0));
      cont.add(jsp, BorderLayout.CENTER);
      home.add(lbSlTimeout, OfficeUtils.bc(gbc, 0, y, 1, 1, .0, .0));
      home.add(spSlTimeout, OfficeUtils.bc(gbc, 1, y++, 1, 1, 1., .0));
    }
    // Weight y 1.0 on this final separator takes the leftover vertical space, which keeps the rows
    // above packed at the top.
    home.add(new OfficeSeparator(SwingConstants.HORIZONTAL), OfficeUtils.bc(gbc, 0, y++, 2, 1, 1., 1.));

    cont.setBorder(new EmptyBorder(8, 4, 4, 4));
    cont.add(home, BorderLayout.WEST);
    cont.add(createCommands(), BorderLayout.SOUTH);
    setContentPane(cont);
    pack();
    // The MMS checkbox still shows its loaded state and is still written back by changePrpConfig,
    // but the user cannot toggle it.
    chMmsFlag.setEnabled(false);
  }

  protected boolean isChanged() {
    return changed;
  }

  private JComponent createCommands() {
    Box box = Box.createHorizontalBox();
    box.add(Box.createHorizontalGlue());
    box.add(cmdChange);
    box.add(Box.createHorizontalStrut(4));
    box.add(cmdClose);
    // Closing clears changed, so setVisible() returns null and the config is left untouched.
    cmdClose.addActionListener(e -> {
        changed = false;
        dispose();
    });
    cmdChange.addActionListener(e -> {
        // On a validation failure the dialog stays open; checkInput has already shown the warning.
        if (changePrpConfig()) {
            changed = true;
            dispose();
        }
    });
    return box;
  }

  /**
   * Requires a device name of 1 to 59 characters and a password no longer than
   * PrpConfig.PASSWORD_MAX_LENGTH, showing a warning and returning false at the first failure.
   */
  private boolean checkInput() {
    String foo = txtDeviceName.getText();
    if ( foo == null || foo.isEmpty()) {
      JOptionPane.showMessageDialog(this, "Необходимо задать имя устройства!", "Error", JOptionPane.WARNING_MESSAGE);
      return false;
    }
    else if ( foo.length() > 59 ) {
      JOptionPane.showMessageDialog(this, "Имя устройства не должно превышать 59 символов!", "Error", JOptionPane.WARNING_MESSAGE);
      return false;
    }
    foo = txtPassword.getText();
    if ( foo.length() > PrpConfig.PASSWORD_MAX_LENGTH ) {
      JOptionPane.showMessageDialog(this, "Пароль устройства не должно превышать 15 символов!", "Error", JOptionPane.WARNING_MESSAGE);
      return false;
    }
    return true;
  }

  /**
   * Writes every control into the shared config only if the input is valid; the select timeout is
   * written even when there are no TUs and its spinner is disabled.
   */
  public boolean changePrpConfig() {
    if ( checkInput() ) {
      config.setDeviceName( txtDeviceName.getText());
      config.setPassword(txtPassword.getText());
      // The spinner models hold integer values, so the unboxing cast is exact.
      config.setSlideWindowSizeMms((int) spSlideWindowSizeMms.getValue());
      config.setSlideWindowSizeGoose((int) spSlideWindowSizeGoose.getValue());
      config.setPrpForGooseEnabled(chGooseFlag.isSelected());
      config.setPrpForMmsEnabled(chMmsFlag.isSelected());
      config.setTuOverGooseEnabled(chTuOverGooseFlag.isSelected());
      config.setTuOver61850Enabled(chTuOver61850Flag.isSelected());
      config.setGoosePubEnabled( chGoosePubFlag.isSelected());
      config.setSelTimeout((int) spSlTimeout.getValue());
      config.setWriteDataForSpSvCfDcEanbled(chPrpWriteDataForSpSvCfDcEnabled.isSelected());
      config.setCreateSystemObjectsEnabled(chPrpCrtSysObjEnabledFlag.isSelected());
      // Each panel writes its own settings into the config at its own index.
      if (tup.length > 0) {
        for (TuPanel t : tup) {
          t.changeParams(config);
        }
      }
      return true;
    }
    return false;
  }


  /**
   * Editor for one TU channel, identified by its zero-based index, that reads and writes that
   * channel's mode, cancel and time-activated flags, pulse mode and pulse duration.
   */
  class TuPanel extends OfficePanel implements ChangeListener {

    /**
     * The array position plus one is the TU mode number stored in the config: Direct normal = 1
     * through SBO enhanced = 4.
     */
    private final OfficeRadioButton rbTu[] = new OfficeRadioButton[]{
      new OfficeRadioButton("Direct normal", true),
      new OfficeRadioButton("SBO normal", false),
      new OfficeRadioButton("Direct enhanced", false),
      new OfficeRadioButton("SBO enhanced", false)};
    /**
     * Likewise the pulse mode number is the position plus one: Short = 1, Long = 2, Persistent =
     * 3.
     */
    private final OfficeRadioButton rbPulse[] = new OfficeRadioButton[]{
      new OfficeRadioButton("Short impulse", true),
      new OfficeRadioButton("Long impulse", false),
      new OfficeRadioButton("Persistent impulse", false)};
    private final OfficeCheckBox chTuHasCancel = new OfficeCheckBox("Has cancel", true);
    private final OfficeCheckBox chTuTimeActivated = new OfficeCheckBox("Time Activated", true);
    private final JSpinner spPulseDuration = new JSpinner(new SpinnerNumberModel(0, 0, 60000, 10));
    private final JLabel lbPulseDuration = new JLabel("Duration, ms:");
    private final int index;

    public TuPanel(int index) {
      super(new BorderLayout(2, 2));
      this.index = index;
      init();
    }

    private void init() {
      // The title shows the index plus one, so panel 0 reads "TU №1".
      setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "TU №" + (index + 1)));
      add(createTuMode(), BorderLayout.WEST);
      add(createPulseMode(), BorderLayout.CENTER);
    }

    public void setParam(PrpConfig prpConfig) {
      // The config's modes are 1-based, so they must lie in 1..4 and 1..3; any other value throws
      // ArrayIndexOutOfBoundsException here.
      rbTu[prpConfig.getTuMode(index) - 1].setSelected(true);
      rbPulse[prpConfig.getPulseMode(index) - 1].setSelected(true);
      chTuHasCancel.setSelected(prpConfig.isTuHasCancel(index));
      chTuTimeActivated.setSelected(prpConfig.isTuTimeActivated(index));
      spPulseDuration.setValue(prpConfig.getPulseDuration(index));
      // The duration is enabled only for short or long pulses: a pulse mode of 3 (persistent)
      // gives index 2, and 2 <= 1 is false, so it is disabled.
      spPulseDuration.setEnabled((prpConfig.getPulseMode(index) - 1) <= 1);
      lbPulseDuration.setEnabled(spPulseDuration.isEnabled());
    }

    /**
     * Returns the 1-based position of the selected radio button, for example 2 for "SBO normal",
     * or 0 if none is selected.
     */
    private int getSelectedTuModeValue() {
      int idx = 1;
      for (OfficeRadioButton r : rbTu) {
        if (r.isSelected()) {
          return idx;
        }
        idx++;
      }
      return 0;
    }

    private int getSelectedPulseModeValue() {
      int idx = 1;
      for (OfficeRadioButton r : rbPulse) {
        if (r.isSelected()) {
          return idx;
        }
        idx++;
      }
      return 0;
    }

    /**
     * The TU mode and both flags go into a single setter call; the duration is stored even when
     * its spinner is disabled.
     */
    public void changeParams(PrpConfig c) {
      c.setTuMode(getSelectedTuModeValue(),
        chTuHasCancel.isSelected(),
        chTuTimeActivated.isSelected(),
        index);
      c.setPulseMode(getSelectedPulseModeValue(), index);
      c.setPulseDuration((int) spPulseDuration.getValue(), index);
    }

    private Component createPulseMode() {
      GridBagConstraints gbc = new GridBagConstraints();
      gbc.insets = new Insets(2, 2, 2, 2);
      gbc.anchor = GridBagConstraints.NORTHWEST;
      gbc.ipady = 2;
      gbc.ipadx = 2;
      gbc.fill = GridBagConstraints.BOTH;
      int y = 0;
      OfficePanel p = new OfficePanel(new GridBagLayout());
      ButtonGroup bg = new ButtonGroup();
      p.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Pulse Mode"));
      for (OfficeRadioButton r : rbPulse) {
          bg.add(r);
          p.add(r, OfficeUtils.bc(gbc, 0, y++, 1, 1, 1., .0));
          // The panel listens to every pulse button, so the duration's enabled state follows any
          // change in the group.
          r.addChangeListener( this );
      }
      // The glue in row 3 takes the spare height; y is then reset so the duration label and
      // spinner sit in column 1 of rows 0 and 1, beside the first two buttons.
      p.add(Box.createVerticalGlue(), OfficeUtils.bc(gbc, 0, y++, 2, 1, 1., 1.)); 
      y = 0;
      p.add(lbPulseDuration, OfficeUtils.bc(gbc, 1, y++, 1, 1, 1., 0.));
      p.add(spPulseDuration, OfficeUtils.bc(gbc, 1, y++, 1, 1, 1., 0.));
      return p;
    }

    private Component createTuMode() {
      GridBagConstraints gbc = new GridBagConstraints();
      gbc.insets = new Insets(2, 2, 2, 2);
      gbc.anchor = GridBagConstraints.NORTHWEST;
      gbc.ipady = 2;
      gbc.ipadx = 2;
      gbc.fill = GridBagConstraints.BOTH;
      int y = 0;
      OfficePanel p = new OfficePanel(new GridBagLayout());
      ButtonGroup bg = new ButtonGroup();
      p.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "TU Mode"));
      for (OfficeRadioButton r : rbTu) {
        bg.add(r);
        p.add(r, OfficeUtils.bc(gbc, 0, y++, 1, 1, 1., .0));
      }
      p.add(chTuHasCancel, OfficeUtils.bc(gbc, 0, y++, 1, 1, 1., .0));
      p.add(chTuTimeActivated, OfficeUtils.bc(gbc, 0, y++, 1, 1, 1., .0));
        p.add(Box.createVerticalGlue(), OfficeUtils.bc(gbc, 0, y++, 1, 1, 1., 1.));
      return p;
    }

    /**
     * Recomputes from the current selection rather than from the event source, so repeated or
     * intermediate events leave the same result.
     */
    @Override
    public void stateChanged(ChangeEvent e) {
      OfficeRadioButton r = (OfficeRadioButton) e.getSource();
      // duration applies only to short and long impulses
      for (int i=0; i<rbPulse.length; i++ ) {
          // Positions 0 and 1 are short and long impulses; if neither is selected, the loop
          // finishes and the duration is disabled.
          if (rbPulse[i].isSelected() && ( i == 0 || i == 1 )) {
              spPulseDuration.setEnabled( true );
              lbPulseDuration.setEnabled( true );
              return;
          }
      }
      spPulseDuration.setEnabled( false );
      lbPulseDuration.setEnabled( false );
    }

  }
}
