/*
 * Edits an IEC-101 configuration in a panel of labelled controls. setPacket accepts a packet only
 * if its data is an Iec101Config and passes it to setData, which copies the fields into the
 * controls. getData writes the controls back into that same config object and returns it. The TU
 * and temperature controls are enabled only when the module options report those features.
 */
package st450.gui;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.Box;
import javax.swing.JLabel;

import st.office.gui.OfficeCheckBox;
import st.office.gui.OfficeComboBox;
import st.office.gui.OfficePanel;
import st.office.utils.OfficeUtils;

import st450.controls.LabeledSpinner;
import st450.module.ST450Module;
import st450.protocol.ST450Packet;
import st450.protocol.ST450PacketData;
import st450.protocol.data.Iec101Config;
import st450.utils.Common;

public class ST450Iec101CfgPanel extends CfgPanel {
    /**
     * Indices into iecControls; they must follow the order in which the array is built.
     */
    private final static int FLD_ADDR = 0,
                            FLD_TS_BASE = 1,
                            FLD_TU_BASE = 2,
                            FLD_TM_BASE = 3,
                            FLD_BBT     = 4;
    /**
     * Each spinner is bounded: bus address 0..254, channel bases 0..65535, inter-byte interval
     * 0..255 ms.
     */
    private final LabeledSpinner[] iecControls = {
            new LabeledSpinner("Адрес на шине:", 0L, 254L, 1L),
            new LabeledSpinner("Базовый адрес каналов ТС:", 0L, 65535L, 1L),
            new LabeledSpinner("Базовый адрес каналов ТУ:", 0L, 65535L, 1L),
            new LabeledSpinner("Базовый адрес каналов ТИ:", 0L, 65535L, 1L),
            new LabeledSpinner("Допустимый интервал времени между байтами в пакете, мсек:", 0L, 255L, 1L)
    };
    private final OfficeComboBox cmbBrate = new OfficeComboBox(Common.getBaudrateList());
    private final JLabel lbBrate = new JLabel("Скорость обмена, бит/сек:");
    private final OfficeCheckBox chEnCh = new OfficeCheckBox("Разрешить управление каналом", false);
    private final OfficeCheckBox chEnTu = new OfficeCheckBox("Разрешить телеуправление", false);
    private Iec101Config config;


    public ST450Iec101CfgPanel() {
        super("Параметры МЭК-101");
        _createComponents();
        setData(null);
    }

    @Override
    public void setPacket(ST450Packet packet) {
        // A missing packet, missing data or any other data type clears the panel instead of
        // failing on the cast.
        if (packet == null || packet.getData() == null || !(packet.getData() instanceof Iec101Config)) {
            setData(null);
            return;
        }
        setData((ST450PacketData) packet.getData());
    }

    @Override
    public ST450PacketData getData() {
        // config is null after clear, so the method returns null until setData supplies a config.
        if (config != null) {
            // Combo index 0 stands for rate 1, the reverse of the rate - 1 mapping in setData.
            config.setRate(cmbBrate.getSelectedIndex() + 1);
            config.setAddr((int) iecControls[FLD_ADDR].getValue());
            config.setTsBase((int) iecControls[FLD_TS_BASE].getValue());
            config.setTuBase((int) iecControls[FLD_TU_BASE].getValue());
            config.setTmBase((int) iecControls[FLD_TM_BASE].getValue());
            // enA 3 means remote control is allowed and 1 means it is not; a disabled channel
            // (enA 0) stays 0. setData reads the checkbox back the same way, as enA == 3.
            config.setEnA(config.getEnA() == 0 ? 0 : (chEnTu.isSelected() ? 3 : 1));
            config.setByteToByteTimeout((int) iecControls[FLD_BBT].getValue());
        }
        return config;
    }

    @Override
    public void clear() {
        // Dropping config makes getData return null, and every spinner is reset to 0.
        super.clear();
        config = null;
        for (LabeledSpinner iecControl : iecControls)
            iecControl.setValue(0L);
    }

    @Override
    public void setData(ST450PacketData packet) {
        if (packet == null) {
            clear();
            return;
        }
        updateTitle();
        config = (Iec101Config) packet;
        // Example: rate 3 selects index 2. Rate 1 gives br 0, and rate 0 or a rate past the list
        // also falls to index 0, which getData later writes back as rate 1.
        int br = config.getRate() - 1;
        cmbBrate.setSelectedIndex((br > 0 && br < cmbBrate.getModel().getSize()) ? br : 0);
        iecControls[FLD_ADDR].setValue(config.getAddr());
        iecControls[FLD_BBT].setValue(config.getByteToByteTimeout());
        iecControls[FLD_TS_BASE].setValue(config.getTsBase());
        iecControls[FLD_TS_BASE].setEnabled(true);
        // Without the TU option the TU spinner and checkbox are only disabled, so they keep
        // whatever they held before, and getData still copies the spinner value into tuBase.
        if (ST450Module.hasTu(config.getOptions())) {
            iecControls[FLD_TU_BASE].setValue(config.getTuBase());
            iecControls[FLD_TU_BASE].setEnabled(true);
            chEnTu.setSelected(config.getEnA() == 3);
            chEnTu.setEnabled(true);
        } else {
            chEnTu.setEnabled(false);
            iecControls[FLD_TU_BASE].setEnabled(false);
        }
        if (ST450Module.hasTemperature(config.getOptions())) {
            iecControls[FLD_TM_BASE].setValue(config.getTmBase());
            iecControls[FLD_TM_BASE].setEnabled( true);
        } else iecControls[FLD_TM_BASE].setEnabled(false);
        // chEnCh only displays whether the channel is enabled (enA > 0), since _createComponents
        // disables it and nothing shown enables it again.
        chEnCh.setSelected(config.getEnA() > 0);
    }


    /*
     * *************************************************************************
     * * Методы закрытые
     * ************************************************************************
     */
    private void _createComponents() {
        OfficePanel p = new OfficePanel();
        p.setLayout(new GridBagLayout());
        p.setOpaque(false);
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.insets = new Insets(4, 4, 4, 4);
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.ipady = 4;
        gbc.ipadx = 4;
        gbc.fill = GridBagConstraints.BOTH;
        int row = 0;
        // This disabled checkbox is set only by setData and is never read in getData.
        chEnCh.setEnabled(false);
        p.add(chEnCh, OfficeUtils.bc(gbc, 0, row++, 2, 1, 1.0, 0.0));
        p.add(chEnTu, OfficeUtils.bc(gbc, 0, row++, 2, 1, 1.0, 0.0));

        p.add(lbBrate, OfficeUtils.bc(gbc, 0, row, 1, 1, 0.0, 0.0));
        p.add(cmbBrate, OfficeUtils.bc(gbc, 1, row++, 1, 1, 0.0, 0.0));
        cmbBrate.setEditable(false);

        // Each spinner takes one row, with its label in column 0 and its control in column 1, in
        // FLD_* order.
        for (LabeledSpinner iecControl : iecControls) {
            p.add(iecControl.getLabel(), OfficeUtils.bc(gbc, 0, row, 1, 1, 0.0, 0.0));
            p.add(iecControl.getSpinner(), OfficeUtils.bc(gbc, 1, row++, 1, 1, 0.0, 0.0));
        }
        // The glue takes all the vertical weight, keeping the rows packed at the top.
        p.add(Box.createVerticalGlue(), OfficeUtils.bc(gbc, 0, row++, 2, 1, 0d, 1d));
        setLayout(new GridBagLayout());
        add(p);
    }

}
