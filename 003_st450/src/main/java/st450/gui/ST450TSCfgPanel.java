/*
 * Shows and edits a TSConfig packet for the controller in a Swing form, and writes the edited
 * values back into the same object. setPacket and setData take in a packet, keep the result of
 * packetData.copy() as config, and spread its fields into spinners, radio buttons, check boxes and
 * float editors. Each group is enabled or disabled by the option bits that ST450Module reports for
 * TU, TS and temperature. getData copies the widget values back into config and returns it, or
 * returns null after clear(). _createComponents must build every widget before the first setData
 * or clear call, because both loop over the control arrays.
 */
package st450.gui;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JLabel;

import st.office.gui.OfficeCheckBox;
import st.office.gui.OfficeFloatTextEditor;
import st.office.gui.OfficePanel;
import st.office.gui.OfficeRadioButton;
import st.office.utils.OfficeUtils;

import st450.controls.LabeledSpinner;
import st450.module.ST450Module;
import st450.protocol.ST450Packet;
import st450.protocol.ST450PacketData;
import st450.protocol.data.TSConfig;

/**
 * Panel for a TSConfig packet, with fields for both directions: packet to widgets in setData,
 * widgets to packet in getData.
 */
public class ST450TSCfgPanel extends CfgPanel
{
    /* Индексы режимов работы каналов ТУ */
    private static final int FLD_DIS_TU = 0;
    /**
     * Indices into rbEnTu, in the same order as the buttons are declared; FLD_DIS_TU is index 0.
     */
    private static final int FLD_SHORT_TU = 1;
    private static final int FLD_LONG_TU = 2;
    private static final int FLD_CONST_TU = 3;
   /** Массив компонентов для задания постоянной времени фильтрации для всех каналов */
    private LabeledSpinner tfControls[];
    /** Компоненты ввода параметров RandomDriftTime */
    private LabeledSpinner rdtControls[];
    
    /** Поля ввода параметров конфигурации каналов температуры */
    private final OfficeFloatTextEditor tmAper[][] = new OfficeFloatTextEditor[2][5];
    /** Спиннер длительности короткого импульса ТУ */
    private final LabeledSpinner tsShort = new LabeledSpinner("Длительность короткого импульса, мс", 0, 10000, 1);
    /** Спиннер длительности длинного импульса ТУ */
    private final LabeledSpinner tsLong = new LabeledSpinner("Длительность длинного импульса, мс", 0, 10000, 1);
    /** Спиннер времени запрета повторного включения */
    private final LabeledSpinner tsDis = new LabeledSpinner("Длительность интервала запрета переключения, мс:", 0, 10000, 1);
    /** Спиннер периода передачи ТС */
    private final LabeledSpinner tsCycle = new LabeledSpinner("Период передачи ТС, мс:", 0, 10000, 1);
    /** Массив компонентов для задания режимов работы каналов ТУ */
    private final OfficeRadioButton rbEnTu[] = new OfficeRadioButton[]
    {
        new OfficeRadioButton("Блокировка ТУ", true), 
        new OfficeRadioButton("Короткий импульс", false), 
        new OfficeRadioButton("Длинный импульс", false), 
        new OfficeRadioButton("Постоянный сигнал", false)
    };
    /** Признак предварительного выбора */
    private final OfficeCheckBox chEnTuSelect = new OfficeCheckBox("С предварительным выбором", true);
    /** Флаг альтернативной конфигурации каналов ТУ */
    private final OfficeCheckBox chAltMode = new OfficeCheckBox("Альтернативная конфигурация каналов ТУ", true);
    
    /** Пакет конфигурации контроллера ТСиТУ */
    private TSConfig config;
    
    /**
     * Конструктор по умолчанию.
     */
    public ST450TSCfgPanel()
    {
        // _createComponents fills tfControls, rdtControls and the tmAper editors, which start out
        // null. setData(null) runs clear(), which loops over all of them, so these two calls
        // cannot be swapped.
        super("Параметры контроллера");
        _createComponents();
        setData(null);
    }
    
    @Override
    public void setPacket(ST450Packet packet)
    {
        // A missing packet, missing data, or data of any other type than TSConfig empties the
        // panel instead of failing on the cast in setData.
        if (packet == null || packet.getData() == null || !(packet.getData() instanceof TSConfig))
        {
            setData(null);
        }
        else 
        {
            setData((ST450PacketData)packet.getData());
        }
    }
    
    /**
     * Выдать данные пакета.
     * @return Пакет данных.
     * @see ST450PacketData
     */
    @Override
    public ST450PacketData getData()
    {
        // After clear() config is null, so nothing is written and null is returned; callers must
        // handle a null result.
        if (config != null)
        {
            config.setTuShortPulse((int)tsShort.getValue());
            config.setTuLongPulse((int)tsLong.getValue());
            config.setTuDisabled((int)tsDis.getValue());
            config.setTCycle((int)tsCycle.getValue());
            config.setTuAltMode(chAltMode.isSelected() ? 1 : 0);

            // Values are written into the array returned by getTf. Only the first tf.length
            // spinners are read; spinners past that length are ignored.
            int tf[] = config.getTf();
            for (int i = 0; i < tfControls.length; i++)
            {
                if (i < tf.length)
                    tfControls[i].setEnabled(true);
                
                if (i < tf.length)
                    tf[i] = (int)tfControls[i].getValue();
            }
            // The same pattern is used for the random drift times: only indices below the array
            // length are copied from the spinners.
            int randomDriftTime[] = config.getRandomDriftTime();
            for (int i = 0; i < rdtControls.length; i++)
            {
                if (i < randomDriftTime.length)
                    rdtControls[i].setEnabled(true);
                
                if (i < randomDriftTime.length)
                    randomDriftTime[i] = (int)rdtControls[i].getValue();
            }
            // Encodes the TU mode as a bit set. "Disabled" gives 0. Short gives 1, long gives 3
            // and constant gives 5, so bit 0 marks any enabled mode. Bit 4 (value 16) is added for
            // preselection. Example: long pulse with preselection gives 3 + 16 = 19.
            int x = 0;
            if (rbEnTu[FLD_DIS_TU].isSelected() == false)
            {
                if (rbEnTu[FLD_SHORT_TU].isSelected())
                    x = 1;
                else if (rbEnTu[FLD_LONG_TU].isSelected())
                    x = 3;
                else if (rbEnTu[FLD_CONST_TU].isSelected())
                    x = 5;

                // The preselection flag is only encoded when some mode other than "disabled" is
                // chosen; a disabled TU always gives 0, whatever the check box shows.
                if (chEnTuSelect.isSelected())
                    x += (1 << 4);
            }
            config.setEnTU(x);
            // Each TmConfig entry i is filled from row i of tmAper. Columns 0 to 4 hold low limit,
            // high limit, gate, aperture and scale, the same order that _createTemp builds and
            // setData fills.
            if (config.getTmCount() > 0)
            {
                TSConfig.TmConfig[] tmc = config.getTmConfig();
                for (int i = 0; i < tmc.length; i++)
                {
                    tmc[i].setTmLow(tmAper[i][0].getValue());
                    tmc[i].setTmHigh(tmAper[i][1].getValue());
                    tmc[i].setTmGate(tmAper[i][2].getValue());
                    tmc[i].setTmAper(tmAper[i][3].getValue());
                    tmc[i].setTmScale(tmAper[i][4].getValue());
                }
            }
        }
        return config;
    }

    /**
     * Очистка панели индикации
     */
    @Override
    public void clear()
    {
        // Dropping config makes getData return null until setData is given a packet again.
        super.clear();
        config = null;

        tsShort.setValue(0L);
        tsLong.setValue(0L);
        tsDis.setValue(0L);
        tsCycle.setValue(0L);
        chAltMode.setSelected(false);

        for (LabeledSpinner tfControl : tfControls) {
            tfControl.setEnabled(false);
            tfControl.setValue(0L);
        }
        for (LabeledSpinner rdtControl : rdtControls) {
            rdtControl.setEnabled(false);
            rdtControl.setValue(0L);
        }
        for (OfficeFloatTextEditor[] tmAperi : tmAper) {
            for (OfficeFloatTextEditor editor : tmAperi) {
                editor.setEnabled(false);
                editor.setValue(0.0F);
            }
        }
        // Resets to the same defaults as the field initialisers: TU disabled, with preselection
        // ticked.
        rbEnTu[FLD_DIS_TU].setSelected(true);
        chEnTuSelect.setSelected(true);
    }
    
    /**
     * final because the constructor calls it, so a subclass override cannot run on a half-built
     * object.
     */
    @Override
    public final void setData(ST450PacketData packetData)
    {
        if (packetData == null)
            clear();
        else
        {
            // The panel keeps packetData.copy() rather than packetData itself, and getData later
            // writes into that kept object.
            updateTitle();
            
            config = (TSConfig)packetData.copy();
            
            // The three flags come from the packet's options and decide which groups are loaded
            // and enabled. When hasTu is false, the TU widgets are only disabled and keep their
            // previous values.
            boolean hasTu = ST450Module.hasTu(config.getOptions());
            boolean hasTs = ST450Module.hasTs(config.getOptions());
            boolean hasTm = ST450Module.hasTemperature(config.getOptions());
            
            if (hasTu)
            {
                tsShort.setValue(config.getTuShortPulse());
                tsLong.setValue(config.getTuLongPulse());
                tsDis.setValue(config.getTuDisabled());
                chAltMode.setSelected(config.getTuAltMode() == 1);

                int x = config.getEnTU();

                // Decodes the bits written by getData. If bit 0 is clear, the mode is "disabled".
                // Otherwise short is selected first, then long if bit 1 is set, then constant if
                // bit 2 is set. The ButtonGroup keeps only the last one selected. Example: 19 has
                // bits 0, 1 and 4, so it selects short and then long, giving long with
                // preselection; 5 ends on constant.
                if ((x & (1 << 0)) == 0)
                    rbEnTu[FLD_DIS_TU].setSelected(true);
                else
                {
                    if ((x & (1 << 0)) != 0)
                        rbEnTu[FLD_SHORT_TU].setSelected(true);
                    if ((x & (1 << 1)) != 0)
                        rbEnTu[FLD_LONG_TU].setSelected(true);
                    if ((x & (1 << 2)) != 0)
                        rbEnTu[FLD_CONST_TU].setSelected(true);
                }

                // Bit 4 sets the preselection box even when bit 0 is clear, unlike getData, which
                // drops it for a disabled mode.
                chEnTuSelect.setSelected((x & (1 << 4)) != 0);
            }
            tsShort.setEnabled(hasTu);
            tsLong.setEnabled(hasTu);
            tsDis.setEnabled(hasTu);
            chAltMode.setEnabled(hasTu);
            rbEnTu[FLD_DIS_TU].setEnabled(hasTu);
            rbEnTu[FLD_SHORT_TU].setEnabled(hasTu);
            rbEnTu[FLD_LONG_TU].setEnabled(hasTu);
            rbEnTu[FLD_CONST_TU].setEnabled(hasTu);
            chEnTuSelect.setEnabled(hasTu);
            if (hasTs)
            {
                tsCycle.setValue(config.getTCycle());
                // Shows one spinner per tf entry, up to 32. Spinners past the array length are
                // zeroed and disabled, so a shorter packet leaves no stale values visible.
                int tf[] = config.getTf();
                for (int i = 0; i < tfControls.length; i++)
                {
                    if (i < tf.length)
                    {
                        tfControls[i].setEnabled(true);
                        tfControls[i].setValue(tf[i]);
                    }
                    else
                    {
                        tfControls[i].setEnabled(false);
                        tfControls[i].setValue(0L);
                    }
                }
                int randomDriftTime[] = config.getRandomDriftTime();
                for (int i = 0; i < rdtControls.length; i++)
                {
                    if (i < randomDriftTime.length)
                    {
                        rdtControls[i].setEnabled(true);
                        rdtControls[i].setValue(randomDriftTime[i]);
                    }
                    else
                    {
                        rdtControls[i].setEnabled(false);
                        rdtControls[i].setValue(0L);
                    }
                }
            }
            else
            {
                // Without TS, all filter and drift spinners are zeroed and disabled. tsCycle is
                // not reset here; it is only disabled below.
                for (LabeledSpinner tfControl : tfControls) {
                    tfControl.setEnabled(false);
                    tfControl.setValue(0L);
                }
                for (LabeledSpinner rdtControl : rdtControls) {
                    rdtControl.setEnabled(false);
                    rdtControl.setValue(0L);
                }
            }
            if (hasTm)
            { //температура
                TSConfig.TmConfig tmc[] = config.getTmConfig();
                // Fills up to two rows of editors from the TmConfig entries. A row with no
                // matching entry is zeroed and disabled. Example: a single entry enables row 0 and
                // blanks row 1.
                for (int i = 0; i < tmAper.length; i++)
                {
                    if (i < tmc.length)
                    {
                        tmAper[i][0].setValue(tmc[i].getTmLow());
                        tmAper[i][1].setValue(tmc[i].getTmHigh());
                        tmAper[i][2].setValue(tmc[i].getTmGate());
                        tmAper[i][3].setValue(tmc[i].getTmAper());
                        tmAper[i][4].setValue(tmc[i].getTmScale());
                    }
                    else
                    {
                        tmAper[i][0].setValue(0.0F);
                        tmAper[i][1].setValue(0.0F);
                        tmAper[i][2].setValue(0.0F);
                        tmAper[i][3].setValue(0.0F);
                        tmAper[i][4].setValue(0.0F);
                    }
                    tmAper[i][0].setEnabled(i < tmc.length);
                    tmAper[i][1].setEnabled(i < tmc.length);
                    tmAper[i][2].setEnabled(i < tmc.length);
                    tmAper[i][3].setEnabled(i < tmc.length);
                    tmAper[i][4].setEnabled(i < tmc.length);
                }
            }
            else
            {
                for (OfficeFloatTextEditor[] tmAperi : tmAper) {
                    for (OfficeFloatTextEditor editor : tmAperi) {
                        editor.setEnabled(false);
                        editor.setValue(0.0F);
                    }
                }
            }
            // Done last, after both branches, so tsCycle's enabled state always follows hasTs,
            // even though its value is only loaded when hasTs is true.
            tsCycle.setEnabled(hasTs);
        }
    }
    
    /**
     * Создание панели с редактируемыми веремеными параметрами импульсов
     */
    private JComponent _createTimePanel()
    {
        OfficePanel p = new OfficePanel(new GridBagLayout());
        p.setBorder(createBorder("Длительность выходного сигнала"));

        GridBagConstraints gbc = new GridBagConstraints();
        gbc.insets = new Insets(2, 2, 2, 2);
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.ipady = 2;
        gbc.ipadx = 2;
        gbc.fill = GridBagConstraints.BOTH;

        int y = 0;
        int x = 0;

        // Each row puts a label in column x and its spinner in column x + 1. The y++ in the second
        // call moves the next pair down one row.
        p.add(tsShort.getLabel(), OfficeUtils.bc(gbc, x, y, 1, 1, 0, 0));
        p.add(tsShort.getSpinner(), OfficeUtils.bc(gbc, x + 1, y++, 1, 1, 1, 0));
        p.add(tsLong.getLabel(), OfficeUtils.bc(gbc, x, y, 1, 1, 0, 0));
        p.add(tsLong.getSpinner(), OfficeUtils.bc(gbc, x + 1, y++, 1, 1, 1, 0));
        p.add(tsDis.getLabel(), OfficeUtils.bc(gbc, x, y, 1, 1, 0, 0));
        p.add(tsDis.getSpinner(), OfficeUtils.bc(gbc, x + 1, y++, 1, 1, 1, 0));

        return p;
    }
    
    /**
     * Создать панель с режимами работы каналов ТУ
     */
    private JComponent _createRegimTuPanel()
    {
        OfficePanel p = new OfficePanel(new GridBagLayout());
        p.setBorder(createBorder("Режим каналов ТУ"));
        
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.insets = new Insets(2, 2, 2, 2);
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.ipady = 2;
        gbc.ipadx = 2;
        gbc.fill = GridBagConstraints.BOTH;
        int row = 0;
        
        // The ButtonGroup makes the four mode buttons mutually exclusive. setData relies on this,
        // because it may call setSelected on several of them in a row.
        ButtonGroup bg = new ButtonGroup();
        for (OfficeRadioButton rb : rbEnTu) {
            p.add(rb, OfficeUtils.bc(gbc, 0, row++, 1, 1, 1, 0));
            bg.add(rb);
        }
        
        // The preselection box goes below the four radio buttons, in row 4.
        p.add(chEnTuSelect, OfficeUtils.bc(gbc, 0, row++, 1, 1, 1, 0));
        return p;
    }

    /**
     * Cоздание окна ввода констант времени
     */
    private JComponent _createTf()
    {
        OfficePanel p = new OfficePanel(new GridBagLayout());
        p.setBorder(createBorder("Время фильтрации \"дребезга\" контактов, мс"));
        
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.insets = new Insets(2,2,2,2);
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.ipady = 2;
        gbc.ipadx = 2;
        gbc.fill = GridBagConstraints.BOTH;
        int row = 0;

        // Builds 32 spinners, four label and spinner pairs per row, each pair taking two grid
        // columns. The result is 8 rows by 8 columns. This array size is the upper limit on how
        // many tf values setData and getData can show.
        tfControls = new LabeledSpinner[32];
        int col = 0;
        for (int i = 0; i < tfControls.length; i++)
        {
            tfControls[i] = new LabeledSpinner("№" + (i + 1), 0, 255, 1);

            p.add(tfControls[i].getLabel(), OfficeUtils.bc(gbc, col, row, 1, 1, 0, 0));
            p.add(tfControls[i].getSpinner(), OfficeUtils.bc(gbc, col + 1, row, 1, 1, 1, 0));

            // After every fourth spinner the layout starts a new row at column 0. Example: i = 3
            // ends row 0, and i = 5 lands in row 1 at columns 2 and 3.
            if ((i + 1) % 4 != 0)
                col += 2;
            else
            {
                row++;
                col = 0;
            }
        }
        return p;
    }
    /**
     * Создать панель для задания констранты времения обработки помех
     */
    private JComponent _createRdt()
    {
        OfficePanel p = new OfficePanel(new GridBagLayout());
        p.setBorder(createBorder("Время отстройки от случайных помех, мс"));
        
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.insets = new Insets(2, 2, 2, 2);
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.ipady = 2;
        gbc.ipadx = 2;
        gbc.fill = GridBagConstraints.BOTH;
        int row = 0;

        // Same 32-spinner, four-per-row grid as _createTf, here for the random drift times.
        rdtControls = new LabeledSpinner[32];
        int col = 0;
        for (int i = 0; i < rdtControls.length; i++)
        {
            rdtControls[i] = new LabeledSpinner("№" + (i + 1), 0, 255, 1);

            p.add(rdtControls[i].getLabel(), OfficeUtils.bc(gbc, col, row, 1, 1, 0, 0));
            p.add(rdtControls[i].getSpinner(), OfficeUtils.bc(gbc, col + 1, row, 1, 1, 1, 0));

            if ((i + 1) % 4 != 0)
                col += 2;
            else
            {
                row++;
                col = 0;
            }
        }
        return p;
    }
    /** Панель ввода настроек контроллера температуры */
    private JComponent _createTemp(int index)
    {
        // index is 1-based and picks row index - 1 of tmAper, so only 1 and 2 fit its two rows.
        // The number is also shown in the border title.
        OfficePanel p = new OfficePanel(new GridBagLayout());
        p.setOpaque(false);
        p.setBorder(createBorder("Контроль температуры (канал №" + index + ")"));

        GridBagConstraints gbc = new GridBagConstraints();
        gbc.insets = new Insets(2, 2, 2, 2);
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.ipady = 2;
        gbc.ipadx = 2;
        gbc.fill = GridBagConstraints.BOTH;

        int x = 0;
        int y = 0;
        int j = 0;

        // The editors are stored straight into the shared tmAper row. Column j goes from 0 to 4 in
        // the order low, high, gate, aperture and scale, which getData and setData index by
        // position.
        OfficeFloatTextEditor tmAper1[] = tmAper[index - 1];

        JLabel label;

        tmAper1[j] = new OfficeFloatTextEditor(0.0F);
        p.add(label = new JLabel("Нижний предел температуры, С°:"), OfficeUtils.bc(gbc, x, y, 1, 1, 0, 0));
        p.add(tmAper1[j], OfficeUtils.bc(gbc, x + 1, y++, 1, 1, 1, 0));
        j++;
        tmAper1[j] = new OfficeFloatTextEditor(0.0F);
        p.add(label = new JLabel("Верхний предел температуры, С°:"), OfficeUtils.bc(gbc, x, y, 1, 1, 0, 0));
        p.add(tmAper1[j], OfficeUtils.bc(gbc, x + 1, y++, 1, 1, 1, 0));
        j++;
        tmAper1[j] = new OfficeFloatTextEditor(0.0F);
        p.add(label = new JLabel("Щелевой контроль, С°:"), OfficeUtils.bc(gbc, x, y, 1, 1, 0, 0));
        p.add(tmAper1[j], OfficeUtils.bc(gbc, x + 1, y++, 1, 1, 1, 0));
        j++;
        tmAper1[j] = new OfficeFloatTextEditor(0.0F);
        p.add(label = new JLabel("Апертура контроля, С°:"), OfficeUtils.bc(gbc, x, y, 1, 1, 0, 0));
        p.add(tmAper1[j], OfficeUtils.bc(gbc, x + 1, y++, 1, 1, 1, 0));
        j++;
        tmAper1[j] = new OfficeFloatTextEditor(0.0F);
        p.add(label = new JLabel("Коэффициент преобразования:"), OfficeUtils.bc(gbc, x, y, 1, 1, 0, 0));
        p.add(tmAper1[j], OfficeUtils.bc(gbc, x + 1, y++, 1, 1, 1, 0));

        return p;
    }
    
    /** Создать панель с опциями */
    private JComponent _createOptions()
    {
        OfficePanel p = new OfficePanel(new GridBagLayout());
        p.setOpaque(false);

        GridBagConstraints gbc = new GridBagConstraints();
        gbc.insets = new Insets(4, 4, 4, 4);
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.ipady = 4;
        gbc.ipadx = 4;
        gbc.fill = GridBagConstraints.BOTH;
        int row = 0;

        // The alternate-mode box spans both columns of row 0. The tsCycle label and spinner share
        // row 1.
        p.add(chAltMode, OfficeUtils.bc(gbc, 0, row++, 2, 1, 0, 0));
        p.add(tsCycle.getLabel(), OfficeUtils.bc(gbc, 0, row, 1, 1, 0, 0));
        p.add(tsCycle.getSpinner(), OfficeUtils.bc(gbc, 1, row++, 1, 1, 0, 0));
        // Gives the check box the same colour and font as the spinner labels, so it matches them.
        chAltMode.setForeground(LabeledSpinner.LABEL_COLOR);
        chAltMode.setFont(LabeledSpinner.LABEL_FONT);
        chAltMode.setOpaque(false);
        // This glue sits in column 2 across both rows and takes the extra width, which keeps the
        // options packed at the left.
        p.add(Box.createHorizontalGlue(), OfficeUtils.bc(gbc, 2, 0, 1, 2, 1, 1));
        
        return p;
    }
    
    /** Создать компоненты панели */
    private void _createComponents()
    {
        // The inner panel holds all the groups in a single column, stacked in the order they are
        // added.
        OfficePanel p = new OfficePanel();
        setLayout(new GridBagLayout());
        add(p);
        
        p.setLayout(new GridBagLayout());
        
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.insets = new Insets(4, 4, 4, 4);
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.ipady = 4;
        gbc.ipadx = 4;
        gbc.fill = GridBagConstraints.BOTH;
        
        int row = 0;
        
        // The order of these calls sets the on-screen order from top to bottom. Each call also
        // creates the widgets that the rest of the class reads, so all of them must run before
        // setData.
        p.add(_createOptions(), OfficeUtils.bc(gbc, 0, row++, 1, 1, 1.0, 0));
        p.add(_createRegimTuPanel(), OfficeUtils.bc(gbc, 0, row++, 1, 1, 1.0, 0));
        p.add(_createTimePanel(), OfficeUtils.bc(gbc, 0, row++, 1, 1, 1.0, 0));
        p.add(_createTf(), OfficeUtils.bc(gbc, 0, row++, 1, 1, 1.0, 0));
        p.add(_createRdt(), OfficeUtils.bc(gbc, 0, row++, 1, 1, 1.0, 0));
        p.add(_createTemp(1), OfficeUtils.bc(gbc, 0, row++, 1, 1, 1.0, 0));
        p.add(_createTemp(2), OfficeUtils.bc(gbc, 0, row++, 1, 1, 1.0, 0));
        // The vertical glue in the last row takes the extra height, keeping the groups at the top.
        p.add(Box.createVerticalGlue(), OfficeUtils.bc(gbc, 0, row, 1, 1, 0, 1));
    }
}
